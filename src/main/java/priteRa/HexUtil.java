/*
 * Converts between byte arrays and lowercase hex strings, and draws random keys from SecureRandom.
 * bytesToHex writes two HEX_DIGITS characters per byte, high nibble first; hexToBytes uppercases
 * its input and maps each character pair back through hexCharToByte. randomHex passes fresh random
 * bytes through bytesToHex, while randomKey16 returns the 16 raw bytes.
 */
package priteRa;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 字节数组转16进制字符串或者16进制字符串转字节数组的工具类。并提供生成指定长度随机16进制密钥的静态方法。
 */
public abstract class HexUtil {
    public static final char[] HEX_DIGITS = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static byte hexCharToByte(char ch) {
        // Looks the character up in uppercase digits only, so lowercase input must be uppercased
        // first; any character outside 0-9 and A-F gives indexOf's -1, which becomes byte -1.
        return (byte) ("0123456789ABCDEF").indexOf(ch);
    }

    /**
     * 随机生成一个16进制的密钥
     *
     * @param count 生成密钥的字节数
     * @return 密钥hex形式字符串
     */
    public static String randomHex(int count) {
        SecureRandom random = new SecureRandom();
        // A negative count throws NegativeArraySizeException; zero yields an empty string through
        // bytesToHex.
        byte[] array = new byte[count];
        random.nextBytes(array);
        return bytesToHex(array);
    }

    /**
     * 字节数组转16进制字符串的方法
     *
     * @param array 待转换的字节数组
     * @return result 转换后的16进制字符串
     */
    public static String bytesToHex(byte[] array) {
        if (array == null || array.length == 0) {
            LogUtil.warn("HexUtil", "byteArray is empty");
            return "";
        }

        StringBuilder result = new StringBuilder(array.length * 2);

        for (byte b : array) {
            // Masking before the shift keeps negative bytes in 0..15: b = -1 gives 0xf0, shifted
            // to 15, so 'f'.
            result.append(HEX_DIGITS[(b & 0xf0) >> 4]); // 取高4位换算成hex
            result.append(HEX_DIGITS[b & 0x0f]); // 取低4位换算成hex
        }
        return result.toString();
    }

    /**
     * 生成随机16字节的密钥
     *
     * @return 随机密钥
     */
    public static byte[] randomKey16() {
        SecureRandom random = new SecureRandom();
        byte[] array = new byte[16];
        random.nextBytes(array);
        return array;
    }

    /**
     * 16进制字符串转字节数组的方法
     *
     * @param hexString 待转换的16进制字符串
     * @return result 转换后的字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return new byte[0];
        }
        String hex = hexString.toUpperCase(Locale.ENGLISH);
        // An odd-length string drops its last character: "abc" yields the single byte 0xAB.
        int len = hex.length() / 2; // hex相邻两个字符为一个字节
        char[] chars = hex.toCharArray();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // For "1F": 1 << 4 = 16, OR 15 gives 31.
            int header = hexCharToByte(chars[2 * i]) << 4;
            result[i] = (byte) (header | hexCharToByte(chars[2 * i + 1]));
        }
        return result;
    }
}
