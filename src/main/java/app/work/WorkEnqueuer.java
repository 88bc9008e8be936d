/*
 * Enqueues a WorkSpec under a UUID, reporting the outcome through a ListenableFuture.
 */
package app.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public interface WorkEnqueuer {
    ListenableFuture<Void> enqueue(Context context, UUID uuid, WorkSpec workSpec);
}
