/*
 * Builds an intent for a fixed action, limited to config's package and carrying appId, title,
 * version code and SDK version as extras. It then starts that intent for a result under
 * requestCode, so any answer returns to the activity's onActivityResult.
 */
package priteRa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts the AppMarket's game-service entry for a result, with the buoy's config.
 */
public final class BuoyLauncher {
    public static void launch(Activity activity, int requestCode, BuoyConfig config) {
        // config must not be null; it is read only after the activity check.
        if (activity == null || !config.enabled) {
            return;
        }
        Intent intent = new Intent("com.huawei.gamebox.transferactivity");
        intent.setPackage(config.packageName);
        intent.putExtra("appId", config.appId);
        intent.putExtra("title", config.title);
        intent.putExtra("versionCode", config.versionCode);
        intent.putExtra("sdkVersionCode", config.sdkVersion);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // A missing target is only logged; the caller gets no signal.
            LogUtil.warn("BuoyLauncher", "no " + config.packageName + ": " + e);
        }
    }
}
