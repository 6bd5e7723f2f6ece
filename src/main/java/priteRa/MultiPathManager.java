/*
 * Provides one process-wide manager over the HiMPEngine instance. Each method first checks the
 * static engine; if it is null it logs and returns -1, or returns without acting, and otherwise
 * forwards the package name and arguments along with two fixed strings. Methods that take a
 * MessageListener wrap it in a MultiPathCallbackStub.Callback that passes the notification JSON
 * string straight through, and a null listener passes a null callback. The engine is fetched in
 * the constructor, which runs when InstanceHolder is first loaded.
 */
package priteRa;

import android.os.RemoteException;
import android.util.Log;

public class MultiPathManager {
    /**
     * Reassigned by every constructor call, so it holds whatever HiMPEngine.getInstance returned
     * last.
     */
    public static HiMPEngine engine;

    public static class InstanceHolder {

        /**
         * The JVM initialises the holder class once, on the first call to getInstance, so the
         * engine lookup is delayed until then.
         */
        public static final MultiPathManager instance = new MultiPathManager();

        public static MultiPathManager getInstance() {
            return instance;
        }
    }

    public MultiPathManager() {
        engine = HiMPEngine.getInstance();
    }

    public static synchronized MultiPathManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void enableAppPolicy(String packageName, int policy) {
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return;
        }
        engine.enableAppPolicy(packageName, policy, "MPSDKJava", "900001305");
    }

    public void disableAppPolicy(String packageName, int policy) {
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return;
        }
        engine.disableAppPolicy(packageName, policy, "MPSDKJava", "900001305");
    }

    public int startMultiPath(String packageName, String sourceIp, String targetIp, final MessageListener listener) {
        // -1 reports a missing engine. Otherwise the engine's own return value is passed back.
        int result = -1;
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return result;
        }

        MultiPathCallbackStub.Callback callback = null;
        // Without a listener the engine receives a null callback.
        if (null != listener) {
            callback = new MultiPathCallbackStub.Callback() {
                @Override
                public void onNotify(String notifyParaJson) throws RemoteException {
                    // Forwards the notification JSON unchanged to the listener.
                    listener.onMessage(notifyParaJson);
                }
            };
        }

        result = engine.startMultiPath(packageName, sourceIp, targetIp, callback, "MPSDKJava", "900001305");
        return result;
    }

    public int getPolicyStatus(String packageName) {
        int result = -1;
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return result;
        }
        result = engine.getPolicyStatus(packageName);
        return result;
    }

    public int disableMultipathPolicy(String packageName , String jsonParam) {
        int result = -1;
        // Checked before the engine, so a null jsonParam returns -2 even when the engine is
        // missing, which keeps it distinct from -1.
        if ( jsonParam == null ) {
            Log.e("HiMPEngineManager", "disableMultipathPolicy: JsonParam is null.");
            return -2;
        }

        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return result;
        }

        result = engine.disableMultipathPolicy(packageName, jsonParam, "MPSDKJava", "900001305");
        return result;
    }

    public int removeMultipathApp(String packageName) {
        int result = -1;
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return result;
        }

        result = engine.removeMultipathApp(packageName, "MPSDKJava", "900001305");
        return result;
    }

    public void setMultipathPolicy(String packageName, int policy) {
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return;
        }
        engine.setMultipathPolicy(packageName, policy, "MPSDKJava", "900001305");
    }

    public int setMultipathAppParams(String packageName, String appListParamJson, final MessageListener listener) {
        int result = -1;
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return result;
        }

        MultiPathCallbackStub.Callback iMultiPathCallback = null;

        if (listener != null) {
            iMultiPathCallback = new MultiPathCallbackStub.Callback() {
                @Override
                public void onNotify(final String notifyParaJson) throws RemoteException {
                    // Logs each notification before handing it to the listener.
                    Log.i("HiMPEngineManager", "IMultiPathCallbackMP callback running: notifyParaJson: " + notifyParaJson);
                    listener.onMessage(notifyParaJson);
                }
            };
        } else {
            Log.i("HiMPEngineManager", "setMultipathApp: iMultiPathCallback is null.");
        }

        // Logs the package, the parameter JSON and the callback reference before the call.
        Log.i("HiMPEngineManager", "packageName=" + packageName + ",appListParamJson=" + appListParamJson + ",iMultiPathCallbackMP=" + iMultiPathCallback);

        result = engine.setMultipathAppParams(packageName, appListParamJson, iMultiPathCallback, "MPSDKJava", "900001305");
        return result;
    }

    public int setMultipathAppCallback(String packageName, final MessageListener listener) {
        int result = -1;
        if (engine == null) {
            Log.e("HiMPEngineManager", "mHiMPEngineManagerMP is null.");
            return result;
        }

        MultiPathCallbackStub.Callback iMultiPathCallback = null;

        if (listener != null) {
            iMultiPathCallback = new MultiPathCallbackStub.Callback() {
                @Override
                public void onNotify(final String notifyParaJson) throws RemoteException {
                    Log.i("HiMPEngineManager", "IMultiPathCallbackMP callback running: notifyParaJson: " + notifyParaJson);
                    listener.onMessage(notifyParaJson);
                }
            };
        } else {
            // Logged only when no listener was given; the engine still receives the call with a
            // null callback.
            Log.i("HiMPEngineManager", "setMultipathApp: iMultiPathCallback is null.");
        }

        Log.i("HiMPEngineManager", "packageName=" + packageName + ",iMultiPathCallbackMP=" + iMultiPathCallback);

        // Registers only the callback for the package, without parameters, and passes back the
        // engine's result.
        result = engine.setMultipathAppCallback(packageName, iMultiPathCallback, "MPSDKJava", "900001305");
        return result;
    }
}
