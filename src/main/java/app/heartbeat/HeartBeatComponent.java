package app.heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Records today's heartbeat. HeartBeatController implements it.
 */
public interface HeartBeatComponent {
    Task<Void> flushHeartbeats();
}
