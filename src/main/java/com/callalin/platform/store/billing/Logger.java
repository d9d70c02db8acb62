package com.callalin.platform.store.billing;

import android.util.Log;

public class Logger {

    /** Logs at debug level; tags may be longer than 23 characters, so isLoggable is not asked. */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
