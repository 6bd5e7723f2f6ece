/*
 * Callback interface for receiving a text message through onMessage.
 */
package priteRa;

public interface MessageListener {
    void onMessage(String message);
}
