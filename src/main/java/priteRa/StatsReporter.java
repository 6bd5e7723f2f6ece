/*
 * Builds a "buoyBindService" analytics event from the app info and a bind time, then sends it
 * through SdkDelegate.reportData through the shared singleton instance.
 */
package priteRa;

import android.content.Context;

import com.huawei.appmarket.component.buoycircle.a.a;

import java.util.LinkedHashMap;

/** Reports the buoy's statistics as analytics events (SdkDelegate). */
public final class StatsReporter {
    public static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void reportBindTime(Context context, a appInfo, long millis) {
        // LinkedHashMap keeps insertion order, so the fields are reported as package, appId, then
        // bindTime.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("package", appInfo.d());
        data.put("appId", appInfo.b());
        // The milliseconds go in as decimal text, e.g. 250 becomes "250".
        data.put("bindTime", String.valueOf(millis));
        SdkDelegate.reportData(1, "buoyBindService", data);
    }
}
