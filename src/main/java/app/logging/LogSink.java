package app.logging;

/**
 * Destination for the project's own log lines.
 */
public interface LogSink {
    void write(String tag, String message);
}
