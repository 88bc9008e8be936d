/*
 * Supplies the heartbeat header string as an asynchronous Task.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatHeaderSource {
    Task<String> getHeartbeatHeader();
}
