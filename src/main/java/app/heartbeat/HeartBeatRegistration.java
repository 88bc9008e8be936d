package app.heartbeat;

/**
 * Marks a registered heartbeat user; flushHeartbeats records nothing while there is none.
 */
public interface HeartBeatRegistration {
}
