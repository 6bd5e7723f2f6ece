/*
 * ViewOpener sends the params string to the buoy service package's transfer activity. A null
 * context does nothing, and a failed start is only logged.
 */
package priteRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens the view that the AppMarket's buoy service asks for, through its entry activity. */
public class ViewOpener {
    private final Context context;

    public ViewOpener(Context context) {
        this.context = context;
    }

    public void open(String params) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.huawei.gamebox.transferactivity");
        intent.setPackage(BuoyServiceClient.getInstance().getPackageName());
        intent.putExtra("params", params);
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from an Application or Service
        // context fails.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("ViewOpener", "open view failed: " + e);
        }
    }
}
