/*
 * Wraps android.util.Log: every public method funnels into println with a priority, an optional
 * Throwable and a printf-style format. println drops a message whose tag matches suppressedTag
 * ignoring case, and applies String.format only when arguments are given. For a Throwable it
 * appends the stack trace after a newline, using the throwable's message when there is no format.
 */
package com.fenvidor.media.gifmaker.util;

import android.util.Log;

import com.fenvidor.media.gifmaker.GifApp;

public final class Logger {

    /**
     * Tag whose messages are dropped; null suppresses nothing.
     */
    private static String suppressedTag = "uninitialized";
    private static boolean debugEnabled = GifApp.debugLogging;

    public static void logDebug(String tag, String format, Object... args) {
        println(Log.DEBUG, tag, null, format, args);
    }

    public static void logInfo(String tag, String format, Object... args) {
        println(Log.INFO, tag, null, format, args);
    }

    public static void logWarn(String tag, String format, Object... args) {
        println(Log.WARN, tag, null, format, args);
    }

    public static void logException(String tag, Throwable exception) {
        println(Log.ERROR, tag, exception, null, new Object[0]);
    }

    public static void logError(String tag, String format, Object... args) {
        println(Log.ERROR, tag, null, format, args);
    }

    public static void logErrorWithCause(String tag, Throwable exception, String format,
                                         Object... args) {
        println(Log.ERROR, tag, exception, format, args);
    }

    private static void println(int priority, String tag, Throwable t, String format,
                                Object... args) {
        if (suppressedTag != null && suppressedTag.equalsIgnoreCase(tag)) {
            return;
        }

        String message;
        // Without arguments the format is logged as is, so a literal % needs no escaping.
        if (args.length > 0) {
            message = String.format(format, args);
        } else {
            message = format;
        }

        if (t != null) {
            if (message == null) {
                message = t.getMessage();
            }
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(t));
        }
        Log.println(priority, tag, message);
    }
}
