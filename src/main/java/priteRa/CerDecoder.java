package priteRa;

import android.util.Base64;

/**
 * Decodes the Base64 text of a certificate (as the server sends it) to its bytes. Line breaks and
 * PEM armour lines are allowed.
 */
public class CerDecoder {

    public byte[] decode(String text) {
        return Base64.decode(text.replaceAll("-----[^-]*-----", ""), Base64.DEFAULT);
    }
}
