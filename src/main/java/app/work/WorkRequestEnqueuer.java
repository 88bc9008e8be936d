/*
 * Takes an androidx WorkRequest instead of a WorkSpec, under a UUID, reporting the outcome through
 * a ListenableFuture.
 */
package app.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkRequestEnqueuer {
    ListenableFuture<Void> enqueueRequest(Context context, UUID uuid, androidx.work.WorkRequest workRequest);
}
