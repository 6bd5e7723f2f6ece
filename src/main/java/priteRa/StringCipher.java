package priteRa;

/**
 * The reversible keyed text encoding of the pages' data: the text's UTF-8 bytes XOR the seed's
 * UTF-8 bytes (repeated), written as hex; decode undoes it with the same seed.
 */
public final class StringCipher {

    public static String encode(String content, String seed) {
        return HexUtil.bytesToHex(mix(TextCodec.encode(content), seed));
    }

    public static String decode(String content, String seed) {
        return TextCodec.decode(mix(HexUtil.hexToBytes(content), seed));
    }

    static byte[] mix(byte[] data, String seed) {
        byte[] key = TextCodec.encode(seed);
        if (key.length > 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= key[i % key.length];
            }
        }
        return data;
    }
}
