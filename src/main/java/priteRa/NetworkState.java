package priteRa;

/**
 * Whether the device has a network connection (wifi or mobile).
 */
public class NetworkState {

    public static boolean isConnected() {
        return TextUtils2.getNetworkType() != 2;
    }
}
