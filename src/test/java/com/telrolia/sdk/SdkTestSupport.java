package com.telrolia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telrolia.sdk.ad.AdController;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.cpInteger.CPOpenForm;
import com.telrolia.sdk.cpInteger.api.CPIntegrAPI;
import com.telrolia.sdk.pipe.C2SPipeController;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * For SDK tests: a game activity configured through cfgSDK with the shipped config read and every
 * server pointed at the stand-in, the SDK's statics reset between tests (Robolectric keeps them),
 * and a game CPIntegrAPI that records each callback as "name code msg".
 */
public final class SdkTestSupport {

    /** The game's side: every callback as text, in order. */
    public static class RecordingCp implements CPIntegrAPI {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public volatile MsgBundle lastBundle;

        private void add(String name, int code, String msg) {
            calls.add(name + " " + code + " " + msg);
        }

        public void rechargeDone(int code, String msg) { add("rechargeDone", code, msg); }
        public void loginDone(int code, String msg) { add("loginDone", code, msg); }
        public void serverDone(int code, String msg, MsgBundle b) { lastBundle = b; add("serverDone", code, msg); }
        public void error(int code, String msg) { add("error", code, msg); }
        public void exit(int code, String msg) { add("exit", code, msg); }
        public void initDone(int code, String msg) { add("initDone", code, msg); }
        public void loginOff(int code, String msg) { add("loginOff", code, msg); }
        public void checkUpdate(int code, String msg, MsgBundle b) { lastBundle = b; add("checkUpdate", code, msg); }
    }

    /** Forgets what earlier tests left in the SDK's statics. */
    public static void resetSdk() {
        TelroliaConfig.isInit = false;
        TelroliaConfig.channelCount = 0;
        TelroliaConfig.sdks_class.clear();
        TelroliaConfig.recharge_class.clear();
        TelroliaConfig.login_class = TelroliaConfig.server_class = TelroliaConfig.share_class = null;
        TelroliaConfig.exit_class = TelroliaConfig.recharge_list_class = null;
        TelroliaConfig.showLogo = true;
        TelroliaConfig.isShowAdDialog = true;
        TelroliaConfig.needTool = false;
        C2SPipeController.initChannel = 0;
        SPOpenForm.destroySPOpenForm();
        CPOpenForm.cPOpenForm = null;
        TelroliaSDK.currentActivity = null;
        User.clear();
        AdController.dlg = null;
        AdController.showActivity = true;
        // a float window left by an earlier test belongs to that test's (gone) window manager
        com.telrolia.sdk.UI.floatToolkit.FloatToolkit.mWindowManager = null;
        com.telrolia.sdk.UI.floatToolkit.FloatToolkit.mParentView = null;
    }

    /** A started game activity with cfgSDK done, the config read and every server at baseUrl. */
    public static Activity configure(CPIntegrAPI cp, String baseUrl) {
        resetSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TelroliaSDK.cfgSDK(game, cp, "cp01", "game01", "1", "android");
        TelroliaConfig.analyze();
        pointAt(baseUrl);
        return game;
    }

    public static void pointAt(String baseUrl) {
        TelroliaConfig.mica = TelroliaConfig.grit = TelroliaConfig.granite = baseUrl;
        TelroliaConfig.marble = TelroliaConfig.cherry = baseUrl;
        TelroliaConfig.quartzes = new String[] {baseUrl + "/"};
    }

    /** Runs the main looper until the condition holds (worker threads reply through it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets worker threads and the main looper run for the given time. */
    public static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static StubServer server() throws Exception {
        return StubServer.start(0);
    }

    private SdkTestSupport() {
    }
}
