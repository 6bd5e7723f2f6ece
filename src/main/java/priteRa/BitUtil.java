package priteRa;

public final class BitUtil {
    /** The number of one bits in value. */
    public static int countBits(int value) {
        return Integer.bitCount(value);
    }
}
