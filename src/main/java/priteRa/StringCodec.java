/*
 * Static pass-throughs that encode and decode a string with a seed through StringCipher.
 */
package priteRa;

public abstract class StringCodec extends BaseUtil {
    public static String encodeString(String content, String seed) {
        return StringCipher.encode(content, seed);
    }

    public static String decodeString(String content, String seed) {
        return StringCipher.decode(content, seed);
    }
}
