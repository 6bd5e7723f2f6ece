package priteRa;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** What the SDK side hands back to the game: its log, the end of the game, server texts. */
public final class NativeBridge {
    public static void log(String msg) {
        LogUtil.info("NativeBridge", msg);
    }

    /** The SDK has exited: the game's activity ends. */
    public static void onExit() {
        if (GameActivity.instance != null) {
            GameActivity.instance.exit();
        }
    }

    /**
     * A server's message as the player reads it: plain-text answers carry it URL-encoded (UTF-8),
     * so that it cannot break the answer's own separators.
     */
    public static String toDisplayText(String msg) {
        try {
            return URLDecoder.decode(msg, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return msg;
        }
    }
}
