/*
 * Stand-in for the vendor multipath engine (HiMPEngine of the Huawei multipath SDK), which no
 * registry serves. Keeps each app's policy, parameters and callback in memory and answers from
 * them; it opens no connection. 0 = done, -1 = unknown app or missing argument.
 */
package priteRa;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class HiMPEngine {

    static class App {
        int policy;
        boolean enabled;
        String params;
        MultiPathCallbackStub.Callback callback;
    }

    private static HiMPEngine instance;
    private final Map<String, App> apps = new HashMap<>();

    public static synchronized HiMPEngine getInstance() {
        if (instance == null) {
            instance = new HiMPEngine();
        }
        return instance;
    }

    private synchronized App app(String packageName, boolean create) {
        App app = apps.get(packageName);
        if (app == null && create) {
            app = new App();
            apps.put(packageName, app);
        }
        return app;
    }

    public int enableAppPolicy(String packageName, int policy, String caller, String appId) {
        App app = app(packageName, true);
        app.policy = policy;
        app.enabled = true;
        return 0;
    }

    public int disableAppPolicy(String packageName, int policy, String caller, String appId) {
        App app = app(packageName, false);
        if (app == null || app.policy != policy) {
            return -1;
        }
        app.enabled = false;
        return 0;
    }

    /** The policy in force for the app, 0 when disabled, -1 when the app is unknown. */
    public int getPolicyStatus(String packageName) {
        App app = app(packageName, false);
        if (app == null) {
            return -1;
        }
        return app.enabled ? app.policy : 0;
    }

    public int setMultipathPolicy(String packageName, int policy, String caller, String appId) {
        app(packageName, true).policy = policy;
        return 0;
    }

    public int disableMultipathPolicy(String packageName, String jsonParam, String caller, String appId) {
        App app = app(packageName, false);
        if (app == null) {
            return -1;
        }
        app.enabled = false;
        return 0;
    }

    public int removeMultipathApp(String packageName, String caller, String appId) {
        synchronized (this) {
            return apps.remove(packageName) == null ? -1 : 0;
        }
    }

    public int setMultipathAppParams(String packageName, String appListParamJson,
                                     MultiPathCallbackStub.Callback callback, String caller, String appId) {
        App app = app(packageName, true);
        app.params = appListParamJson;
        if (callback != null) {
            app.callback = callback;
        }
        return 0;
    }

    public int setMultipathAppCallback(String packageName, MultiPathCallbackStub.Callback callback,
                                       String caller, String appId) {
        app(packageName, true).callback = callback;
        return 0;
    }

    /**
     * Starts the paths between the two addresses when the app's policy is enabled and tells the
     * callback (this one, else the app's) the new state as JSON.
     */
    public int startMultiPath(String packageName, String sourceIp, String targetIp,
                              MultiPathCallbackStub.Callback callback, String caller, String appId) {
        App app = app(packageName, false);
        if (app == null || !app.enabled || sourceIp == null || targetIp == null) {
            return -1;
        }
        MultiPathCallbackStub.Callback target = callback != null ? callback : app.callback;
        if (target != null) {
            try {
                target.onNotify("{\"packageName\":\"" + packageName + "\",\"sourceIp\":\"" + sourceIp
                        + "\",\"targetIp\":\"" + targetIp + "\",\"policy\":" + app.policy + ",\"state\":\"started\"}");
            } catch (RemoteException e) {
                return -1;
            }
        }
        return 0;
    }
}
