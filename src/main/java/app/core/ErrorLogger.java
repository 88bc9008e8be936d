/*
 * Builds one-line error reports from a code, optional info text and an optional exception, and
 * appends the current stack trace text. Every public method funnels into writeLog, so the formats
 * differ only in which segments are joined. The line goes to the shared Log sink, or to standard
 * output when no sink is set.
 */
package app.core;

import app.util.TextUtils;
import app.logging.Log;
import app.logging.LogSink;

public class ErrorLogger {
	
	private ErrorLogger() {}

	public static void logCode(final String code) {
		writeLog(ErrorLogger.class.getName(), "Error - Code: " + code);
	}
	
	public static void logCodeInfo(final String code, final String info) {
		writeLog(ErrorLogger.class.getName(), "Error - Code: " + code + "  ///  Info:  " + info);
	}
	
	/**
	 * A null exception still yields a complete line, with "(NULL)" in place of both the type and
	 * the message.
	 */
	public static void logCodeInfoException(final String code, final String info, final Throwable exception) {
		String excType;
		String excMessage;
		if (exception == null) {
			excType = "(NULL)";
			excMessage = "(NULL)";
		} else {
			excType = exception.getClass().getName();
			excMessage = exception.getMessage();
		}
		
		writeLog(ErrorLogger.class.getName(), "Error - Code: " + code + "  ///  Info:  " + info + "  ///  Except: " + excType + " / " + excMessage);
	}
	
	public static void logCodeException(final String code, final Throwable exception) {
		String excType;
		String excMessage;
		if (exception == null) {
			excType = "(NULL)";
			excMessage = "(NULL)";
		} else {
			excType = exception.getClass().getName();
			excMessage = exception.getMessage();
		}
		
		writeLog(ErrorLogger.class.getName(), "Error - Code: " + code + "  ///  Except: " + excType + " / " + excMessage);
	}
	
	/**
	 * If building the stack text throws, the report is still written without it, so the error line
	 * is never lost.
	 */
	private static void writeLog(String prefix, String mainLine) {
		String stack;
		try {
			stack = TextUtils.stackTraceChain();
		} catch (Exception e) {
			e.printStackTrace();
			stack = "";
		}
		
		// The sink is read once into a local, so the null check and the write use the same
		// instance.
		LogSink sink = Log.sink;
		if (sink != null) {
			sink.write(prefix, mainLine + stack);
		} else {
			System.out.println(prefix + " : " + mainLine + stack);
		}
	}
}
