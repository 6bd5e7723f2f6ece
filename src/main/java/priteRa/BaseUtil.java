package priteRa;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The pages' BaseUtil natives (BridgeDispatch): number and text helpers, array copies, field
 * tests, screen size, time, md5, URL coding, printing, and SMS, browser and exit through the host.
 */
public class BaseUtil {

    /** sendSms's outcome: 0 none yet, 1 handed to the messaging app, 2 no app took it. */
    public static byte smsResult = 0;

    /** True for a non-empty text of digits 0-9 only. */
    public static boolean isDigital(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** True for a non-empty text of digits and English letters only. */
    public static boolean isDigitalOrEn(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return true;
    }

    /** The decimal number in s (spaces around it allowed); 0 when s is no number. */
    public static int intValue(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long longValue(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** The hexadecimal number in s (no prefix); 0 when s is no number. */
    public static int int16Value(String s) {
        try {
            return (int) Long.parseLong(s.trim(), 16);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void arraycopy(short[] src, int srcPos, short[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static void arraycopy(String[] src, int srcPos, String[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static void arraycopy(long[] src, int srcPos, long[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static void arraycopy(int[] src, int srcPos, int[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /** How rectangle 1 lies against rectangle 2: the engine's overlap code (ThreadUtil). */
    public static int inField(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return ThreadUtil.intersectCode(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /** Whether the point (px, py) lies in the field (x, y, w, h), edges included. */
    public static boolean inField(int px, int py, int x, int y, int w, int h) {
        return ThreadUtil.isDragInRect(px, py, x, y, w, h);
    }

    /** Bit number field (0 = lowest) of the flags value, as 1 or 0. */
    public static int getField(long value, int field) {
        return (int) ((value >>> field) & 1L);
    }

    /** The index of s among the candidates, -1 when it is none of them. */
    public static int isConstain(String s, String[] candidates) {
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] != null && candidates[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the messaging app with the text for the number; the user sends it. mode is the
     * page's own tag of the message and travels with it as an extra.
     */
    public static void sendSms(String number, String content, int mode) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", content);
        intent.putExtra("mode", mode);
        smsResult = start(intent) ? (byte) 1 : (byte) 2;
    }

    public static byte getSmsResult() {
        return smsResult;
    }

    public static void browseURL(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static boolean start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            GameActivity.context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void exit() {
        GameActivity.instance.exit();
    }

    /** Width of the screen the pages draw on. */
    public static int getScreenW() {
        return GlSupport.getMode() == 0 ? Viewport.width : ScreenSize.viewWidth;
    }

    public static int getScreenH() {
        return GlSupport.getMode() == 0 ? Viewport.height : ScreenSize.viewHeight;
    }

    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    public static String md5(String s) {
        return new Hasher().hash(s, 0);
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static void print(String s) {
        System.out.print(s);
    }

    public static void println(String s) {
        System.out.println(s);
    }

    public static String toString(byte[] data) {
        return TextCodec.decode(data);
    }

    /** s with the character at index replaced by replacement. */
    public static String replace(String s, int index, String replacement) {
        return s.substring(0, index) + replacement + s.substring(index + 1);
    }
}
