package com.bradavik.detection;

import android.util.Log;

/**
 * Wraps android.util.Log. Verbose and debug lines are written only when SEBuildConfig.DEBUG is
 * set; error lines are always written. A null message, as e.getMessage() can give, is logged as
 * "null".
 */
public class SELog {

    public static void v(String tag, String message) {
        if (SEBuildConfig.DEBUG) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        if (SEBuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
