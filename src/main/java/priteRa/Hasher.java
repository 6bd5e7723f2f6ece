package priteRa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of text (request signatures, BaseUtil.md5) as lower-case hex.
 */
public class Hasher {

    /** Mode 0 (the one in use): the MD5 digest of the text's UTF-8 bytes. */
    public String hash(String data, int mode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexUtil.bytesToHex(digest.digest(TextCodec.encode(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
