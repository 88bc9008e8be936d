package app.logging;

/**
 * Holds the project's log sink. It is never null: by default lines go to standard output.
 */
public final class Log {

    public static LogSink sink = (tag, message) -> System.out.println(tag + " : " + message);

    private Log() {}
}
