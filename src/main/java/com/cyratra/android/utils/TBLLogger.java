package com.cyratra.android.utils;

import android.util.Log;

/**
 * The SDK's log. Only messages at or above the log level (an android.util.Log level) are written.
 */
public class TBLLogger {
    private static int sLogLevel = Log.ERROR;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String tag, String message) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, message);
        }
    }
}
