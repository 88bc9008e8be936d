/*
 * Checks where ErrorLogger's output lands. A LogSink set in Log.sink receives the tag and the
 * message; otherwise a line goes to System.out as tag, colon, message. Both global hooks are saved
 * and put back after each test.
 */
package app.core;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import app.api.MatchRecord;
import app.api.ResponseEnvelope;
import app.logging.Log;
import app.logging.LogSink;
import app.main.AppContext;

/** Job 9: errors are logged through ErrorLogger, to Log.sink when set, else to standard output. */
public class ErrorLoggerTest {
    private final LogSink sink = Log.sink;
    private final PrintStream out = System.out;

    @After public void restore() { Log.sink = sink; System.setOut(out); }

    /**
     * A response callback that ignores every outcome, so the test observes only what gets logged.
     */
    private static final MatchRecord IGNORE = new MatchRecord() {
        public void onFailedNoInternet() {}
        public void onCommException(Throwable ex) {}
        public void onResponseOK(ResponseEnvelope response) {}
        public void onResponseNOK(String reason, ResponseEnvelope response) {}
    };

    @Test public void errorsGoToTheSinkWhenSet() {
        List<String> lines = new ArrayList<>();
        Log.sink = (tag, message) -> lines.add(tag + " | " + message);
        // the program's own error path: an empty server answer
        new ApiClient(new AppContext()).handleResponse("", 200, IGNORE);
        // A null exception must not throw; the expected line shows how it is rendered.
        ErrorLogger.logCodeException("D", null);
        assertEquals(List.of(
                "app.core.ErrorLogger | Error - Code: API_NULL_RESPONSE",
                "app.core.ErrorLogger | Error - Code: D  ///  Except: (NULL) / (NULL)"), lines);
    }

    @Test public void withoutASinkErrorsGoToStandardOutput() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        Log.sink = null;
        ErrorLogger.logCodeInfo("E", "status 500");
        // Restored before asserting, so a failure report goes to the real output and not into the
        // captured bytes.
        System.setOut(out);
        assertEquals("app.core.ErrorLogger : Error - Code: E  ///  Info:  status 500" + System.lineSeparator(), bytes.toString());
    }
}
