package app.heartbeat;

import java.util.List;

/**
 * One user agent and the dates it sent heartbeats on.
 */
class HeartBeatRecord {
    private final String userAgent;
    private final List<String> dates;

    HeartBeatRecord(String userAgent, List<String> dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    String getUserAgent() {
        return userAgent;
    }

    List<String> getDates() {
        return dates;
    }
}
