/*
 * Static helpers that pass a tag and a message to the Android log at debug, info, warn or error
 * level.
 */
package priteRa;

import android.util.Log;

/**
 * Tagged logging to the Android log.
 */
public final class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
