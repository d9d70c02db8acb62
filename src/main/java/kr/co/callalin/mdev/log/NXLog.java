/*
 * Writes messages to logcat under the single tag "NXLog"; String.valueOf turns a null message into
 * "null" instead of failing.
 */
package kr.co.callalin.mdev.log;

import android.util.Log;

public class NXLog {

    private static final String TAG = "NXLog";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
