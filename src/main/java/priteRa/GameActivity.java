package priteRa;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

/**
 * The launcher: it holds the statics the engine reads (the activity, its context, the screen
 * orientation) and hosts the game's view.
 */
public class GameActivity extends Activity {
    public static GameActivity instance;
    public static Context context;
    /** 0 forces landscape; orientation and screenMode carry the same setting. */
    public static int orientation = 0;
    public static int screenMode = 0;
    /** Keeps the screen on from the start; SdkManager.retryInit releases it when GL never comes. */
    public static PowerManager.WakeLock helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        screenMode = orientation;
        helper = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "priteRa:game");
        helper.setReferenceCounted(false);
        helper.acquire();
    }

    /** Ends the game's activity (the GL view calls it when its context is lost). */
    public void exit() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
