package app.work;

import android.content.Context;

import java.util.UUID;

/**
 * Same shape as WorkEnqueuer but takes a built request instead of a spec.
 */
public interface WorkRequestEnqueuer {
    i4.d_2<Void> enqueueRequest(Context context, UUID uuid, androidx.work.b_2 workRequest);
}
