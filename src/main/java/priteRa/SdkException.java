/*
 * A checked exception carrying only a message string.
 */
package priteRa;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
