/*
 * Keeps an in-memory record of buoy hide events per app. Each entry is a JSON string holding the
 * pid read at save time and a hide mode, stored under the key from buildHideKey. saveHideBuoyEvent
 * writes an entry, removeHideBuoyEvent deletes it, and the queries read it. getHideMode checks
 * isAppRelaunch first, so it returns a mode only while the current pid matches the stored one.
 */
package priteRa;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.appmarket.component.buoycircle.a.a;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuoyHideCache {
    private static final String TAG = "BuoyHideCacheManager";

    public static BuoyHideCache instance;

    // Hide events keyed by package name followed by app id
    public Map<String, String> hideEvents = new HashMap();

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call; locking on the class stops two threads from each creating one.
     */
    public static synchronized BuoyHideCache getInstance() {
        BuoyHideCache buoyHideCache;
        synchronized (BuoyHideCache.class) {
            if (instance == null) {
                instance = new BuoyHideCache();
            }
            buoyHideCache = instance;
        }
        return buoyHideCache;
    }

    public boolean isBuoyHidden(Context context, a appInfo) {
        String key = buildHideKey(appInfo);
        // A null argument, an empty key or an empty map means no hide state is known, so the
        // answer is false.
        if (appInfo == null || context == null || TextUtils.isEmpty(key) || this.hideEvents.isEmpty()) {
            Logger.warn(TAG, "context = " + context + ",BuoyHideKey = " + key);
            return false;
        } else if (TextUtils.isEmpty(this.hideEvents.get(key))) {
            return false;
        } else {
            StringBuilder buoy = new StringBuilder("the app has hide event, app info = ");
            buoy.append(appInfo.toString());
            Logger.warn(TAG, buoy.toString());
            return true;
        }
    }

    public boolean isAppRelaunch(Context context, a appInfo) {
        String key = buildHideKey(appInfo);
        if (appInfo == null || context == null || TextUtils.isEmpty(key) || this.hideEvents.isEmpty()) {
            Logger.warn(TAG, "context = " + context + ",BuoyHideKey = " + key);
            return false;
        }
        String cachedPid;
        try {
            // getString throws when "hide_pid_key" is missing, so an entry without a pid (or no
            // entry for this app, read as an empty one) counts as not relaunched.
            cachedPid = new JSONObject(this.hideEvents.getOrDefault(key, "{}")).getString("hide_pid_key");
        } catch (JSONException e) {
            Logger.info(TAG, "isAppRelaunch, meet exception");
            return false;
        }
        if (TextUtils.isEmpty(cachedPid)) {
            Logger.info(TAG, "not has hide event, return app not relaunch");
            return false;
        }
        String packageName = appInfo.d();
        // The pid is turned into a string so it can be compared with the string that
        // saveHideBuoyEvent stored.
        String currentPid = String.valueOf(getCurrentPid(context, packageName));
        StringBuilder buoy;
        // A matching pid means the process seen at hide time is still the current one, so this is
        // not a relaunch: stored "1234" with current 1234 gives false, and with current 5678 gives
        // true.
        if (cachedPid.equals(currentPid)) {
            buoy = new StringBuilder("has hide event, package name = ");
            buoy.append(packageName);
            buoy.append(",cachePid=");
            buoy.append(cachedPid);
            buoy.append(",currentPid");
            buoy.append(currentPid);
            Logger.info(TAG, buoy.toString());
            return false;
        }
        Logger.info(TAG, "has hide event, package name = " + packageName + ",cachePid=" + cachedPid + ",currentPid" + currentPid);
        return true;
    }

    /**
     * Stores the package's current pid with hideMode. Any earlier entry under the same key is
     * replaced. isAppRelaunch later compares against this pid.
     */
    public void saveHideBuoyEvent(Context context, a appInfo, int hideMode) {
        if (context == null || appInfo == null) {
            Logger.warn(TAG, "saveHideBuoyEvent, params invalid");
            return;
        }
        String packageName = appInfo.d();
        int currentPid = getCurrentPid(context, packageName);
        String key = buildHideKey(appInfo);
        if (!TextUtils.isEmpty(key)) {
            try {
                JSONObject event = new JSONObject();
                event.put("hide_pid_key", String.valueOf(currentPid));
                event.put("hide_mode_key", hideMode);
                this.hideEvents.put(key, event.toString());
                StringBuilder b = new StringBuilder("saveHideBuoyEvent,packageName = ");
                b.append(packageName);
                b.append(",appId = ");
                b.append(appInfo.b());
                Logger.info(TAG, b.toString());
            } catch (JSONException unused) {
                Logger.warn(TAG, "saveHideBuoyEvent,meet JSONException");
            }
        }
    }

    /**
     * Concatenates d() and b() with no separator; a null appInfo gives null, which the callers
     * reject as an invalid key.
     */
    public final String buildHideKey(a appInfo) {
        if (appInfo != null) {
            return appInfo.d() + appInfo.b();
        }
        return null;
    }

    public void removeHideBuoyEvent(Context context, a appInfo) {
        if (context == null || appInfo == null) {
            StringBuilder b = new StringBuilder("removeHideBuoyEvent failed,context=null?");
            b.append(context == null);
            b.append(",appInfo=null?");
            b.append(appInfo == null);
            Logger.info(TAG, b.toString());
            return;
        }
        // Removing a key that has no entry leaves the map unchanged.
        this.hideEvents.remove(buildHideKey(appInfo));
    }

    public final int getCurrentPid(Context context, String packageName) {
        return AppChecker.getProcessId(context, packageName);
    }

    public int getHideMode(Context context, String appId, String packageName) {
        // The key is concatenated directly from packageName and appId, so only an entry whose
        // buildHideKey produced the same string is found.
        String key = packageName + appId;
        if (context == null || TextUtils.isEmpty(key) || this.hideEvents.isEmpty()) {
            Logger.warn(TAG, "context = " + context + ",BuoyHideKey = " + key);
            return 0;
        }
        // An app info is assembled from the two strings so that isAppRelaunch can be asked about
        // this app.
        a.b builder = new a.b();
        builder.a(appId);
        builder.c(packageName);
        // Once the pid differs from the stored one, the saved mode no longer applies and 0 is
        // returned.
        if (isAppRelaunch(context, builder.a())) {
            return 0;
        }
        int hideMode = 0;
        try {
            // getInt throws when "hide_mode_key" (or the app's entry) is missing, and hideMode then
            // stays 0.
            hideMode = new JSONObject(this.hideEvents.getOrDefault(key, "{}")).getInt("hide_mode_key");
        } catch (JSONException e) {
            Logger.info(TAG, "isAppRelaunch, meet exception");
        }
        // 0 also stands for invalid input or a missing mode, so callers cannot tell these cases
        // apart from a saved mode of 0.
        return hideMode;
    }
}
