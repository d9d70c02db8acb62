package com.lanlevel.nxsignal.logging;

import android.util.Log;

/**
 * SDK log. Messages are formatted only when arguments are given, so a '%' in plain text is kept.
 * verbose, info and warn reach the console only when console logging is on; error and fatal
 * always do.
 */
public class NxLogger {

    private static boolean isOutputLoggingToConsole = false;

    public static void setIsOutputLoggingToConsole(boolean isOutputLoggingToConsole) {
        NxLogger.isOutputLoggingToConsole = isOutputLoggingToConsole;
    }

    public static void verbose(String tag, String fmt, Object... args) {
        if (isOutputLoggingToConsole) {
            Log.v(tag, format(fmt, args));
        }
    }

    public static void info(String tag, String fmt, Object... args) {
        if (isOutputLoggingToConsole) {
            Log.i(tag, format(fmt, args));
        }
    }

    public static void warn(String tag, String fmt, Object... args) {
        if (isOutputLoggingToConsole) {
            Log.w(tag, format(fmt, args));
        }
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void fatal(String tag, String fmt, Object... args) {
        Log.wtf(tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
