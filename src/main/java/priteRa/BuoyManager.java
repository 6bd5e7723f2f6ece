package priteRa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.appmarket.component.buoycircle.a.a;
import com.huawei.hms.jos.games.Games;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's buoy (HMS's floating window): shows or hides it, sends the player to the AppMarket
 * update, and names the app (package and the APP_ID of the Huawei properties).
 */
public class BuoyManager {
    public static final BuoyManager instance = new BuoyManager();
    /** The buoy floats over other apps too (a system overlay) rather than inside the game only. */
    public boolean globalMode;
    private String appId;

    public static BuoyManager getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            Games.getBuoyClient(null).showFloatWindow();
        } else {
            Games.getBuoyClient(null).hideFloatWindow();
        }
    }

    public void showUpdate(Activity activity, int orientation) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.huawei.appmarket"));
        intent.putExtra("orientation", orientation);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warn("BuoyManager", "no app store for the AppMarket update");
        }
    }

    public boolean isGlobalMode() {
        return globalMode;
    }

    public synchronized String getAppId() {
        if (appId == null) {
            Properties p = new Properties();
            try (InputStream in = ResourceUtils.context().getAssets().open("config/telrolia_huawei.properties")) {
                p.load(in);
            } catch (Exception e) {
                LogUtil.error("BuoyManager", "huawei properties: " + e);
            }
            appId = p.getProperty("APP_ID", "");
        }
        return appId;
    }

    public a getAppInfo() {
        Context context = ResourceUtils.context();
        return new a.b().a(getAppId()).c(context.getPackageName()).a();
    }
}
