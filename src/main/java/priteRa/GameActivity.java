package priteRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.telrolia.sdk.TelroliaSDK;

/**
 * The launcher: it sets the statics the engine reads (the activity, its context, the screen
 * orientation), picks the drawing mode, shows GameHost's view (which starts the game's pages) and
 * hands the lifecycle to GameHost and to the SDK's controller.
 */
public class GameActivity extends Activity {
    public static GameActivity instance;
    public static Context context;
    /** 0 forces landscape; orientation and screenMode carry the same setting. */
    public static int orientation = 0;
    public static int screenMode = 0;
    /** Keeps the screen on from the start; SdkManager.retryInit releases it when GL never comes. */
    public static PowerManager.WakeLock wakeLock;
    public GameHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        screenMode = orientation;
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "priteRa:game");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        GlSupport.pickMode(this);
        host = new GameHost(this);
        host.initView();
        // keys reach the page only through the focused game view
        View view = host.getView();
        view.setFocusableInTouchMode(true);
        setContentView(view);
        view.requestFocus();
        if (savedInstanceState != null) {
            host.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(host.saveState());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        host.onHostResume();
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        host.pauseView();
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().onNewIntent(intent);
        }
    }

    /** Ends the game's activity (the GL view calls it when its context is lost). */
    public void exit() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        host.destroyView();
        if (TelroliaSDK.getController() != null) {
            TelroliaSDK.getController().onDestroy();
        }
    }
}
