/*
 * Declares keyed string encryption and decryption, plus encoding of a header with a byte body.
 */
package priteRa;

public interface Codec {

    String encrypt(String data, String key);

    String encryptBytes(String header, byte[] body);

    String decrypt(String data, String key);
}
