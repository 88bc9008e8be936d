package app.work;

import android.content.Context;

import java.util.UUID;

/**
 * Enqueues the spec under the given id; the result is typed Void.
 */
public interface WorkEnqueuer {
    i4.d_2<Void> enqueue(Context context, UUID uuid, WorkSpec workSpec);
}
