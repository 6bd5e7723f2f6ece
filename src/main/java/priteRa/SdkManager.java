/*
 * Keeps the game's init, login and payment progress in static fields that both the game-facing
 * entry points and the SdkCallback handlers read and write. login, startLogin and logoff set
 * sdkState to STATE_INIT_BUSY before the SDK work starts, pay sets it once its UI-thread runnable
 * runs, and login returns at once while that state holds. Every SdkCallback handler ends the busy
 * period with a non-negative setState, which also zeroes sdkStatus. sdkStatus names the
 * outstanding request, and dispatchPending repeats that request from the saved arguments. Role
 * events go to the SDK's extend call as string bundles whose type field is 1, 2 or 3.
 */
package priteRa;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.cpInteger.api.CPIntegrAPI;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;

/**
 * Static bridge between the game and the Telrolia SDK. All state lives in static fields, and most
 * SDK calls are posted to the UI thread with runOnUiThread.
 */
public class SdkManager {

    /**
     * Set true by SdkCallback.initDone only when the reported code is 0. Once it is true, login
     * skips the UI-thread initSDK call and dispatchPending skips replaying init.
     */
    public static boolean sdkInitialized = false;
    /**
     * The outstanding request: PROC_INIT, PROC_LOGIN, PROC_PAY, or 0 once setState receives a
     * non-negative code.
     */
    public static int sdkStatus = 0;
    /**
     * Last value passed to setState. It is -1 (STATE_INIT_BUSY) while a request is in flight,
     * otherwise one of the non-negative state constants.
     */
    public static int sdkState = 0;
    /**
     * Code, tag and text from the most recent logStatus call. The SdkCallback handlers pass the
     * SDK's msg as the tag.
     */
    public static int lastCode = 0;
    public static String lastTag;
    public static String lastMessage;
    /**
     * Copied from User.sid and User.uid in the loginDone and serverDone callbacks. Set to empty
     * strings by loginOff and clearSession.
     */
    public static String sessionId;
    public static String uid;

    /**
     * When true, retryInit returns at once without checking the renderer.
     */
    public static boolean sdkInitBusy = false;

    /**
     * The arguments saved by login, startLogin and pay, so that dispatchPending can repeat the
     * same request later.
     */
    public static String loginServerKey = "";
    public static String loginServerName = "";
    public static String loginAreaId = "";
    public static String payUserId = "";
    public static String payUserName = "";
    public static String payServerName = "";

    /**
     * Alias for setSdkStatus; pay uses it to record PROC_PAY.
     */
    public static void setStatus(int code) {
        setSdkStatus(code);
    }

    /**
     * State and status are set on the calling thread before the SDK call is posted, so a login
     * call made afterwards returns early even before the runnable has run.
     */
    public static void startLogin(final String areaId) {
        loginAreaId = areaId;
        setState(STATE_INIT_BUSY);
        setSdkStatus(PROC_LOGIN);
        TelroliaSDK.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelroliaSDK.getController().startLoginSDK(areaId);
                Log.i("system.out", "启动SDK登录");
            }
        });
    }

    /**
     * Each of these three setters stores and returns its value; pay calls them from inside its
     * UI-thread runnable.
     */
    public static String setPayUserId(String t) {
        SdkManager.payUserId = t;
        return payUserId;
    }

    public static String setPayUserName(String n) {
        SdkManager.payUserName = n;
        return payUserName;
    }

    public static String setPayServerName(String s) {
        SdkManager.payServerName = s;
        return payServerName;
    }

    /**
     * The only negative state. setState(-1) also sets loginBlocked and forces lastCode to -1.
     */
    public static final int STATE_INIT_BUSY = -1;

    public static final int LOGIN_STATUS_OK = 0;

    public static final int LOGIN_STATUS_FAIL = 1;

    public static final int STATE_LOGIN_CANCEL = 3;

    public static final int STATE_AUTOLOGIN_CANCEL = 4;

    public static final int STATE_RECHARGE_DONE = 5;

    /**
     * PROC_ values go into sdkStatus, not sdkState, so they can share numbers with the state
     * constants without clashing.
     */
    public static final int PROC_INIT = 1;

    public static final int PROC_LOGIN = 2;

    public static final int PROC_PAY = 3;

    public static String userId = "";

    public static String userName = "";

    /**
     * updateSessionId and updateUid are the names the callbacks use; both forward to the plain
     * setters.
     */
    public static void updateSessionId(String sid) {
        setSessionId(sid);
    }

    public static void updateUid(String id) {
        setUserUid(id);
    }

    public static void setSessionId(String sid) {
        SdkManager.sessionId = sid;
    }

    public static void setUserUid(String id) {
        SdkManager.uid = id;
    }

    public static int getLastCode() {
        return lastCode;
    }

    public static String getLastTag() {
        return lastTag;
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    public static int getState() {
        return sdkState;
    }

    public static String getUid() {
        return uid;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Also true before any status has been reported, because lastCode starts at 0. After
     * setState(-1) it is false until the next report.
     */
    public static boolean isLastCodeOk() {
        return lastCode == 0;
    }

    /**
     * Does nothing when sdkInitBusy is set or when GameRenderer.gl is already non-null. Otherwise
     * it blocks the calling thread for 800 ms. If gl is still null after that, it releases the
     * activity wake lock and asks GameHost to resume. initDone reaches this through checkInit, so
     * the wait happens on the thread that delivers that callback.
     */
    public static void retryInit() {
        if(sdkInitBusy)
            return;
        if (GameRenderer.gl == null) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
            }

            if (GameRenderer.gl == null) {
                GameActivity.wakeLock.release();
                if (GameHost.getInstance() != null) {
                    GameHost.getInstance().onHostResume();
                }
            }
        }
    }

        /**
         * Asks the SDK to exit only when a controller exists. The game itself is closed later, by
         * SdkCallback.exit, when the SDK reports code 0.
         */
        public static void exitGame(){

            NativeBridge.log("退出游戏");
            if (null != TelroliaSDK.getController()) {
                NativeBridge.log("退出游戏SDK");
                TelroliaSDK.getController().exit();
            }
        }

        /**
         * Repeats the request named by sdkStatus, using the arguments saved by the last login,
         * startLogin or pay call. With status 0, or any value not handled here, nothing runs.
         */
        public static void dispatchPending() {
            Log.i("system.out", "SDK状态标志_无状态 = " + sdkStatus);
            // Init is replayed only while the SDK is not initialized.
            switch (sdkStatus) {
                case PROC_INIT:
                    if (!sdkInitialized) {
                        // the pending init left the state busy, which login refuses
                        sdkState = LOGIN_STATUS_OK;
                        login(userId, userName, loginServerKey, loginServerName);
                    }
                    break;
                // Login and pay are replayed without a check, so each replay sets the busy state
                // again.
                case PROC_LOGIN:
                    startLogin(loginAreaId);
                    break;
                case PROC_PAY:
                    pay(payUserId, payUserName, payServerName);
                    break;
            }
        }

        /**
         * The callbacks pass the SDK message as the tag, so Log.i logs under that message as its
         * tag.
         */
        public static void reportStatus(int code, String tag, String msg) {
            logStatus(code, tag, msg);
        }

        /**
         * openWebsite and openUserCenter2 call the controller on the calling thread, not through
         * runOnUiThread.
         */
        public static void openWebsite() {
            TelroliaSDK.getController().officialWebsite();
        }

        public static void openUserCenter2() {
            TelroliaSDK.getController().openUserCenter();
        }

        public static void checkInit() {
            retryInit();
        }

        /**
         * Clears both ids to empty strings rather than null, matching what loginOff stores.
         */
        public static void clearSession() {
            uid = "";
            sessionId = "";
        }

        /**
         * Marks the player as logged out without calling the SDK; sdkStatus is zeroed as it is for
         * any non-negative state.
         */
        public static void markLoggedOut() {
            setState(STATE_AUTOLOGIN_CANCEL);
        }

        /**
         * Set true by setState(-1). In this class only setLoginBlocked changes it afterwards.
         */
        public static boolean isLoginBlocked() {
            return loginBlocked;
        }

        /**
         * Builds one line of " ~ "-separated name = value pairs: API level, model, release, Java
         * heap and native heap figures in KiB, memory class in MB, and the PSS values from
         * Debug.MemoryInfo. Any exception ends the building, and the pairs gathered so far are
         * returned, so the result can be partial or empty.
         */
        public static String getDeviceInfo() {
            String deviceInfo = "";
            try {
                String apiVersion = "";
                String phoneModle = "";
                String androidVersion = "";
                String runTimeMaxMemory = "";
                String runTimeTotalMemory = "";
                String runTimeFreeMemory = "";
                String NativeMaxNativeMemory = "";
                String NativeTotalNativeMemory = "";
                String NativeFreeNativeMemory = "";

                apiVersion = android.os.Build.VERSION.SDK_INT + "";
                deviceInfo += "apiVersion = " + apiVersion + " ~ ";

                phoneModle = android.os.Build.MODEL;
                deviceInfo += "phoneModle = " + phoneModle + " ~ ";

                androidVersion = android.os.Build.VERSION.RELEASE;
                deviceInfo += "androidVersion = " + androidVersion + " ~ ";

                //获取app占用的运行内存
                // Byte counts shifted right by 10 are KiB: 268435456 >> 10 = 262144k. appMaxMemory
                // below is getMemoryClass in MB.
                runTimeMaxMemory = (Runtime.getRuntime().maxMemory() >> 10) + "k";
                deviceInfo += "runTimeMaxMemory = " + runTimeMaxMemory + " ~ ";
                runTimeTotalMemory = (Runtime.getRuntime().totalMemory() >> 10) + "k";
                deviceInfo += "runTimeTotalMemory = " + runTimeTotalMemory + " ~ ";
                runTimeFreeMemory = (Runtime.getRuntime().freeMemory() >> 10) + "k";
                deviceInfo += "runTimeFreeMemory = " + runTimeFreeMemory + " ~ ";
                NativeMaxNativeMemory = (Debug.getNativeHeapSize() >> 10) + "k";
                deviceInfo += "NativeMaxNativeMemory = " + NativeMaxNativeMemory + " ~ ";
                NativeTotalNativeMemory = (Debug.getNativeHeapAllocatedSize() >> 10) + "k";
                deviceInfo += "NativeTotalNativeMemory = " + NativeTotalNativeMemory + " ~ ";
                NativeFreeNativeMemory = (Debug.getNativeHeapFreeSize() >> 10) + "k";
                deviceInfo += "NativeFreeNativeMemory = " + NativeFreeNativeMemory + " ~ ";

                // Requires TelroliaSDK.getContext to return a usable context; if this throws, only
                // the memory-class and PSS pairs are lost.
                ActivityManager activityManager = (ActivityManager)TelroliaSDK.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
                int maxMemory = activityManager.getMemoryClass(); // 每个应用程序最高可申请的最大内存
                deviceInfo += "appMaxMemory = " + maxMemory +"M ~ ";

                Debug.MemoryInfo mi = new Debug.MemoryInfo();
                Debug.getMemoryInfo(mi);
                // The PSS values are appended as plain numbers with no unit suffix.
                deviceInfo += "dalvikPss = " + mi.dalvikPss + " ~ ";//dalvikPss就是java的VM申请的内存
                deviceInfo += "nativaPass = " + mi.nativePss + " ~ ";

            } catch (Exception e) {}
            return deviceInfo;
        }

    /**
     * Posted to the UI thread, like the login and pay calls.
     */
    public static void openBbs(){
        TelroliaSDK.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelroliaSDK.getController().officialBBS();
            }
        });
    }
        /**
         * Returns the value just stored; initDone uses it to mark a successful init.
         */
        public static boolean setSdkInitialized(boolean value) {
            sdkInitialized = value;
            return sdkInitialized;
        }

        /**
         * Writes straight into the SDK's static User area fields; SdkManager keeps no copy.
         */
        public static void setAreaInfo(String areaId, String areaName) {
            User.setAreaKey(areaId);
            User.setAreaName(areaName);
        }

        /**
         * infoType 0 returns the channel string's bytes in the platform default charset, or null
         * when there is no controller or no channel. infoType 1 returns the device report's bytes
         * unless the report is empty. Any other type gives null.
         */
        public static byte[] getInfoBytes(int infoType, byte[] bytes) {
            if (0 == infoType) {
                if (TelroliaSDK.getController() != null) {
                    if (TelroliaConfig.channel == null) {
                        return null;
                    }
                    return TelroliaConfig.channel.getBytes();
                }
            } else if (1 == infoType) {
                String ret = SdkManager.getDeviceInfo();
                if (ret != null && !ret.equals("")) {
                    return ret.getBytes();
                }
            }

            return null;
        }

        /**
         * extendRoleEnter sends type 1, extendRoleCreate type 2 and extendRoleLevel type 3, all
         * under the same role keys. Type 3 also carries balance, vip and partyName. These calls
         * run on the calling thread.
         */
        public static void extendRoleEnter(String roleId, String roleName, String roleLevel, String serverId, String serverName,
                                           String roleCreateTime, String roleLevelMTime) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            bundle.putString("roleId", roleId);
            bundle.putString("serverId", serverId);
            bundle.putString("serverName", serverName);
            bundle.putString("roleName", roleName);
            bundle.putString("lv", roleLevel);
            bundle.putString("roleCTime", roleCreateTime);
            bundle.putString("roleLevelMTime", roleLevelMTime);
            TelroliaSDK.getController().extend(bundle);
        }

        /**
         * Any code >= 0 ends the outstanding request by zeroing sdkStatus, which leaves
         * dispatchPending nothing to replay. A code of -1 marks a request in flight, sets
         * loginBlocked, and sets lastCode to -1 so that isLastCodeOk is false until the next
         * report. Other negative codes change only sdkState.
         */
        public static void setState(int code) {
            sdkState = code;
            if (code >= 0) {
                setSdkStatus(0);
            }
            if (code == -1) {
                loginBlocked = true;
                lastCode = -1;
            }
        }

        /**
         * Refuses to start while sdkState is STATE_INIT_BUSY. Otherwise it saves the arguments for
         * dispatchPending, marks init busy, and configures the SDK with a new SdkCallback on the
         * calling thread. GameHost's context must be an Activity for the cast. initSDK is posted
         * only while sdkInitialized is false, so a login after a successful init only reconfigures
         * the SDK.
         */
        public static void login(final String userId, final String userName, final String serverKey, final String serverName) {
            int stat = getState();
            if (stat == STATE_INIT_BUSY) {
                return ;
            }
            SdkManager.userId = userId;
            SdkManager.userName = userName;
            SdkManager.loginServerKey = serverKey;
            SdkManager.loginServerName = serverName;
            setState(STATE_INIT_BUSY);
            setSdkStatus(PROC_INIT);

            TelroliaSDK.cfgSDK((Activity)GameHost.getInstance().getContext(), new SdkCallback(), userId, userName, serverKey, serverName);
            TelroliaSDK.setNeedFloatTool(true, Constants.CATSFloatToolLocation.CATSFloatToolLocation_RIGHTANDMIDDLE);
            TelroliaSDK.setIsDebug(false);
            TelroliaSDK.setUseStaticLogo(true);
            TelroliaSDK.showLogo(true);
            if(!sdkInitialized) {
                TelroliaSDK.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TelroliaSDK.initSDK();
                        Log.i("system.out", "初始化SDK");
                    }
                });
            }
        }

        /**
         * Set by setState(-1) and setLoginBlocked, and read through isLoginBlocked.
         */
        public static boolean loginBlocked;

        public static void setLoginBlocked(boolean b) {
            loginBlocked = b;
        }

        /**
         * Stores the code first, so initDone can read the result through isLastCodeOk right after
         * reporting.
         */
        public static void logStatus(int code, String tag, String msg) {
            lastCode = code;
            lastTag = tag;
            lastMessage = msg;
            Log.i(tag, msg);
        }

        public static void setSdkStatus(int value) {
            sdkStatus = value;
        }

        /**
         * The arguments, the busy state and PROC_PAY are all stored inside the UI-thread runnable.
         * Until it runs, sdkState and sdkStatus keep their previous values and a replay would use
         * the previous pay arguments.
         */
        public static void pay(final String payUserId, final String payUserName, final String payServerName) {
            TelroliaSDK.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkManager.setPayUserId(payUserId);
                    SdkManager.setPayUserName(payUserName);
                    SdkManager.setPayServerName(payServerName);
                    SdkManager.setState(STATE_INIT_BUSY);
                    SdkManager.setStatus(PROC_PAY);
                    TelroliaSDK.getController().startPaySdk(payUserId, payUserName, payServerName);
                }
            });
        }

        /**
         * The busy state is set before loginOff is posted. SdkCallback.loginOff later clears the
         * ids and sets STATE_LOGIN_CANCEL.
         */
        public static void logoff() {
            setState(STATE_INIT_BUSY);
            TelroliaSDK.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TelroliaSDK.getController().loginOff();
                }
            });
        }

        public static void extendRoleCreate(String roleId, String roleName, String roleLevel, String serverId, String serverName,
                                            String roleCreateTime, String roleLevelMTime) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");
            bundle.putString("roleId", roleId);
            bundle.putString("serverId", serverId);
            bundle.putString("serverName", serverName);
            bundle.putString("roleName", roleName);
            bundle.putString("lv", roleLevel);
            bundle.putString("roleCTime", roleCreateTime);
            bundle.putString("roleLevelMTime", roleLevelMTime);
            TelroliaSDK.getController().extend(bundle);
        }

        public static void extendRoleLevel(String roleId, String roleName, String roleLevel, String serverId, String serverName,
                                           String gold, String vip, String guildId, String roleCreateTime, String roleLevelMTime) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "3");
            bundle.putString("balance", gold);
            bundle.putString("vip", vip);
            bundle.putString("partyName", guildId);
            bundle.putString("roleId", roleId);
            bundle.putString("serverId", serverId);
            bundle.putString("serverName", serverName);
            bundle.putString("roleName", roleName);
            bundle.putString("lv", roleLevel);
            bundle.putString("roleCTime", roleCreateTime);
            bundle.putString("roleLevelMTime", roleLevelMTime);
            TelroliaSDK.getController().extend(bundle);
        }

        public static void onSdkNotify(String key, String extra) {
        }

        public static void onSdkMessage(String key, String extra) {
        }

        public static void onSdkEvent(String key) {
        }

        /**
         * Receives the SDK's results. Each handler reports through logStatus and then calls
         * setState with a non-negative value, which ends the busy period and zeroes sdkStatus.
         */
        public static class SdkCallback implements CPIntegrAPI {

            @Override
            public void initDone(int code, String msg) {
                reportStatus(code, msg, "初始化完成,code=" + code + ",msg=" + msg);
                setState(LOGIN_STATUS_OK);
                if (isLastCodeOk()) {
                    setSdkInitialized(true);
                }
                checkInit();
            }

            @Override
            public void loginDone(int code, String msg) {
                // The ids are copied from User whatever the code is, and before the state becomes
                // LOGIN_STATUS_OK.
                updateSessionId(User.sid);
                updateUid(User.uid);
                reportStatus(code, msg, "登陆完成,code=" + code + ",msg=" + msg);
                setState(LOGIN_STATUS_OK);
            }

            @Override
            public void loginOff(int code, String msg) {
                reportStatus(code, msg, "注销完成,code=" + code + ",msg=" + msg);
                updateSessionId("");
                updateUid("");
                setState(STATE_LOGIN_CANCEL);
            }

            @Override
            public void exit(int code, String msg) {
                reportStatus(code, msg, "退出完成,code=" + code + ",msg=" + msg);
                setState(LOGIN_STATUS_OK);
                if(code == 0){
                    // 退出游戏
                    NativeBridge.onExit();
                }
            }

            @Override
            public void serverDone(int code, String msg, MsgBundle mb) {
                updateSessionId(User.sid);
                updateUid(User.uid);
                reportStatus(code, msg, "取服务器列表完成,code=" + code + ",msg=" + msg);
                setState(LOGIN_STATUS_OK);
            }

            @Override
            public void rechargeDone(int code, String msg) {
                reportStatus(code, msg, "充值完成,code=" + code + ",msg=" + msg);
                if (code == 0) {
                    setState(STATE_RECHARGE_DONE);
                } else {
                    setState(LOGIN_STATUS_OK);
                }
            }

            @Override
            public void checkUpdate(int code, String msg, MsgBundle mb) {
                reportStatus(code, msg, "checkUpdate,code=" + code + ",msg=" + msg);
                setState(LOGIN_STATUS_OK);
            }

            @Override
            public void error(int code, String msg) {
                reportStatus(code, msg, "SDK报错,code=" + code + ",msg=" + msg);
                setState(LOGIN_STATUS_FAIL);
            }
        }
}
