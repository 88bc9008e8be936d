/* Stand-in for the analytics and update-check services: a log line each, nothing is sent. */
package app.host;

import app.logging.Log;

public class Analytics {

    private void write(String message) {
        Log.sink.write("Analytics", message);
    }

    public void logEvent(String name) {
        write("event " + name);
    }

    public void logScreen(String name) {
        write("screen " + name);
    }

    public void recordFlag(String key, boolean value) {
        write("flag " + key + "=" + value);
    }

    public void logException(Throwable e) {
        write("exception " + e);
    }

    public void recordAbandon() {
        write("event abandon");
    }

    /** Applies the consent flags to the trackers. */
    public void apply() {
        write("consent applied");
    }

    /** The update check: no updates are offered here. */
    public void refresh() {
        write("update check");
    }
}
