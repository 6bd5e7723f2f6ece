package priteRa;

import android.util.Log;

/**
 * The engine's log switch: DebugLog writes only while enabled is set.
 */
public final class LogConfig {
    public static boolean enabled = false;

    public static void log(String msg) {
        Log.i("priteRa", msg);
    }
}
