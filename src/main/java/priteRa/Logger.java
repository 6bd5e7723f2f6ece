package priteRa;

/**
 * The engine's debug text goes to DebugLog, tagged messages to LogUtil.
 */
public final class Logger {
    public static void logDebug(String msg) {
        DebugLog.logDebug(msg);
    }

    public static void info(String tag, String msg) {
        LogUtil.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogUtil.warn(tag, msg);
    }
}
