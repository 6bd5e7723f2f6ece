package priteRa;

/** Where the buoy's host leaves what to run when the AppMarket opens a view or disconnects. */
public final class CallbackHub {
    public static final CallbackHub instance = new CallbackHub();
    public Callback openViewCallback;
    public Callback disconnectCallback;

    public static CallbackHub getInstance() {
        return instance;
    }

    public Callback getOpenViewCallback() {
        return openViewCallback;
    }

    public Callback getDisconnectCallback() {
        return disconnectCallback;
    }
}
