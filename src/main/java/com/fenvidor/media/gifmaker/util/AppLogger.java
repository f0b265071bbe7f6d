/*
 * Sends every public logging call through the private log method, tagging it with an
 * android.util.Log priority constant and a module name. Only the two error methods pass a
 * throwable, and error passes it with no format text.
 */
package com.fenvidor.media.gifmaker.util;

import android.util.Log;

import com.fenvidor.media.gifmaker.GifApp;

public final class AppLogger {
    /**
     * Copied once when the class loads, so later changes to GifApp.debugLogging are not seen here.
     */
    private static boolean loggingEnabled = GifApp.debugLogging;
    private static String tag = "uninitialized";

    private static void log(int logLevel, String modName, Throwable th, String fmt, Object... args) {
    }

    public static void debug(final String modName, String fmt, Object ... args) {
        log(Log.DEBUG, modName, null, fmt, args);
    }

    public static void error(final String modName, Throwable th) {
        // The null fills fmt, and args arrives as an empty array.
        log(Log.ERROR, modName, th, null);
    }

    public static void errorWithCause(final String modName, Throwable th, String fmt, Object ... args) {
        log(Log.ERROR, modName, th, fmt, args);
    }

    public static void info(final String modName, String fmt, Object ... args) {
        log(Log.INFO, modName, null, fmt, args);
    }

    public static void warn(final String modName, String fmt, Object ... args) {
        log(Log.WARN, modName, null, fmt, args);
    }

    public static void verbose(final String modName, String fmt, Object ... args) {
        log(Log.VERBOSE, modName, null, fmt, args);
    }
}
