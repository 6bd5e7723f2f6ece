package priteRa;

import android.util.Base64;

/**
 * Bytes to Base64 text on one line.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
