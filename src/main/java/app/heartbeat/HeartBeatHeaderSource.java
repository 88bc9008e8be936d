package app.heartbeat;

/**
 * Supplies the heartbeat header string asynchronously. HeartBeatController implements it.
 */
public interface HeartBeatHeaderSource {
    d4.j_2<String> getHeartbeatHeader();
}
