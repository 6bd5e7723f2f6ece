/*
 * Robolectric tests that drive the Huawei channel through TelroliaSDK's controller: init with its
 * update offer, HMS sign-in, pause and resume, logout, exit, pay, the play-time limit for minors
 * and lost-order recovery. setUp resets the static flags of HuaweiSPInsertImpl and the HMS classes
 * that the tests change, builds HuaweiGame so its assets include the Huawei config, and points the
 * SDK at a fresh StubServer. A test calls init, then signIn or login, then the feature under test.
 * It reads the outcome from the recorded callback strings, dialogs, toasts, logs under the
 * channel's tags and the server's settings map.
 */
package com.telrolia.channel.huawei;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.charge.MoneyActivity;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import priteRa.SdkManager;
import stubserver.StubServer;

/**
 * The Huawei channel, selected through its config (firstname huawei), against the HMS stand-ins
 * and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiChannelTest {

    /** A game whose assets carry the Huawei build's main config over the shipped ones. */
    public static class HuaweiGame extends Activity {
        /**
         * Built on the first getAssets call and kept, so each later call returns the same manager
         * with both paths already added.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                try {
                    // The no-argument constructor and addAssetPath are reached by reflection
                    // because they are not public SDK API. The relative paths resolve against the
                    // working directory, so the build's target folder must be there.
                    assets = AssetManager.class.getConstructor().newInstance();
                    for (String path : new String[] {"target/resources.ap_", "target/huawei-config.zip"}) {
                        AssetManager.class.getMethod("addAssetPath", String.class)
                                .invoke(assets, new File(path).getAbsolutePath());
                    }
                } catch (ReflectiveOperationException e) {
                    // getAssets cannot throw checked exceptions, so a reflection failure is
                    // rethrown unchecked and fails the test at the first asset read.
                    throw new IllegalStateException(e);
                }
            }
            return assets;
        }
    }

    private StubServer server;
    /**
     * Records each SDK callback as a "name code message" string in calls, which the awaits match
     * exactly.
     */
    private SdkTestSupport.RecordingCp cp;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        SdkTestSupport.resetSdk();
        // These statics outlive a single test. Resetting them gives each test an adult player with
        // no minutes played today, no owned purchases, no pending update and no session.
        HuaweiSPInsertImpl.isInit = HuaweiSPInsertImpl.isIniting = false;
        HuaweiSPInsertImpl.isAdult = true;
        HuaweiSPInsertImpl.uid = HuaweiSPInsertImpl.sessionId = null;
        HuaweiSPInsertImpl.sessionMaps.clear();
        PlayersClientImpl.adult = true;
        PlayersClientImpl.minutesToday = 0;
        Iap.ownedPurchaseData.clear();
        Iap.ownedSignatures.clear();
        JosApps.availableUpdate = null;

        // The game activity must exist before cfgSDK, which takes it. Configuration is finished
        // before any test calls initSDK.
        game = Robolectric.buildActivity(HuaweiGame.class).setup().get();
        TelroliaSDK.cfgSDK(game, cp, "cp01", "game01", "1", "android");
        TelroliaConfig.analyze();
        SdkTestSupport.pointAt(server.baseUrl());
        // With the splash off, initSDK goes straight to reporting initDone, which init waits for.
        TelroliaSDK.showLogo(false);
    }

    @After
    public void tearDown() {
        HuaweiSPInsertImpl.gameEnd();   // stops the play-time timers
        server.stop();
    }

    private void init() throws Exception {
        TelroliaSDK.initSDK();
        // The channel's init reports an empty message, "initDone 0 " with a trailing space, not
        // the "null" the generic tests expect.
        await(() -> cp.calls.contains("initDone 0 "));
    }

    /** HMS sign-in (the sign-in page answers with its account) up to the Telrolia login check. */
    private void signIn() {
        TelroliaSDK.getController().startLoginSDK("notifyUrl");
        // The intent of the sign-in page started for result is passed back as that page's own
        // result data, so the HMS account it carries becomes the answer.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        // Drains the plain activity start queued with the sign-in, so later getNextStartedActivity
        // calls see only new starts.
        shadowOf(game).getNextStartedActivity();
        // Uses REQUEST_SIGN_IN_LOGIN with RESULT_OK, the pair the channel handles as a completed
        // sign-in. This does not wait, so callers decide what outcome to await.
        TelroliaSDK.getController().onActivityResult(HuaweiSPInsertImpl.REQUEST_SIGN_IN_LOGIN, Activity.RESULT_OK, signIn);
    }

    private void login() throws Exception {
        signIn();
        await(() -> cp.calls.contains("loginDone 0 success"));
    }

    @Test
    public void initReportsDoneAndOffersTheUpdate() throws Exception {
        // An available update of version 2.0 makes init show a dialog naming that version.
        JosApps.availableUpdate = new ApkUpgradeInfo("2.0");
        init();
        assertEquals("huawei", TelroliaConfig.firstName);
        assertTrue(SPOpenForm.getSPOpenForm().getSPInsert("HuaweiSPInsertImpl") instanceof HuaweiSPInsertImpl);
        assertTrue(JosApps.initialized);
        assertTrue("showExitDialog=1 of the Huawei properties", TelroliaConfig.showExitDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2.0 is available.", shadowOf(update).getMessage().toString());
    }

    @Test
    public void loginPauseResumeLogoutAndExitReachTheGame() throws Exception {
        init();
        login();
        // The Telrolia uid is "hw" followed by the HMS open id, and the username is the same
        // string.
        assertEquals("hw" + HuaweiIdAuthManager.accountOpenId(), User.uid);
        assertEquals(User.uid, User.getUsername());
        assertNotNull(User.sid);
        // Kept so that after resume the test can check that a new session id replaced it, not the
        // old one.
        String session = HuaweiSPInsertImpl.sessionId;
        assertNotNull("the game session began", session);

        TelroliaSDK.getController().pause();
        assertFalse(Games.floatWindowShown);
        assertNull("the game session ended", HuaweiSPInsertImpl.sessionId);
        TelroliaSDK.getController().resume();
        assertTrue(Games.floatWindowShown);
        assertNotNull(HuaweiSPInsertImpl.sessionId);
        assertFalse(session.equals(HuaweiSPInsertImpl.sessionId));

        TelroliaSDK.getController().loginOff();
        await(() -> cp.calls.contains("loginOff 0 注销成功"));

        TelroliaSDK.exit();
        // The exit dialog is shown asynchronously, so the button lookup waits until it is both
        // created and showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView exit = ShadowDialog.getLatestDialog().getWindow().findViewById(
                game.getResources().getIdentifier("telrolia_dialog_button2", "id", game.getPackageName()));
        exit.performClick();
        await(() -> cp.calls.contains("exit 0 null"));
    }

    /** The game's pay call: the channel's amount screen, an amount, the order at the stand-in. */
    private void pay() throws Exception {
        SdkManager.pay("role1", "http://cb", "O1");
        // A one-element array lets the await lambda, which must capture an effectively final
        // variable, store the intent it polls for.
        Intent[] screen = new Intent[1];
        await(() -> (screen[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(MoneyActivity.class.getName(), screen[0].getComponent().getClassName());
        // Drops any for-result start already queued, so the later assertNull sees only a pay page
        // started by this order.
        shadowOf(game).getNextStartedActivityForResult();
        MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class, screen[0]).setup().get();
        ((EditText) money.findViewById(id("telrolia_charge_money_value"))).setText("6");
        money.findViewById(id("telrolia_charge_money_submit")).performClick();
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /**
     * The first pay is made as an adult. The order reaches the server, and the channel logs a
     * failed signature check before any pay page opens. The second is made as a minor. The order
     * is still made, giving "6,6" because the server joins amounts with commas, but a toast
     * refuses it before any createPurchaseIntent step.
     */
    @Test
    public void payStopsAtTheSignatureCheckAndMinorsCannotPay() throws Exception {
        init();
        login();
        // Clears logs so the checks below see only this pay's messages.
        ShadowLog.clear();
        pay();
        await(() -> ShadowLog.getLogsForTag("huaweiPay").stream()
                .anyMatch(l -> l.msg.contains("createPurchaseIntentWithPrice, singer fail")));
        assertEquals("the order was made at the stand-in", "6", server.settings.get("order.amounts"));
        assertNull("no pay page opened", shadowOf(game).getNextStartedActivityForResult());

        PlayersClientImpl.adult = false;
        TelroliaSDK.getController().resume();     // the player's record is read again
        ShadowLog.clear();
        pay();
        await(() -> "未成年不可充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6,6", server.settings.get("order.amounts"));
        assertTrue(ShadowLog.getLogsForTag("huaweiPay").stream().noneMatch(l -> l.msg.contains("createPurchaseIntent")));
    }

    @Test
    public void aMinorPastTheLimitGetsTheDialogWhoseOkLogsOut() throws Exception {
        PlayersClientImpl.adult = false;
        PlayersClientImpl.minutesToday = 95;
        init();
        // signIn, not login, because the limit dialog replaces the loginDone callback that login
        // waits for.
        signIn();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = shadowOf(limit).getMessage().toString();
        // Either text is accepted because the outcome depends on the time of day when the test
        // runs.
        assertTrue(text, text.contains("1小时30分钟") || text.contains("22:00"));
        limit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> cp.calls.contains("loginOff 0 注销成功"));
        assertFalse(cp.calls.contains("loginDone 0 success"));

        // a minor whose day starts at 0 minutes: the minute check counts from there (91 minutes on)
        PlayersClientImpl.minutesToday = 0;
        // Signs in again with no minutes played, so the limit must be reached by the running
        // timer, not by the recorded minutes.
        signIn();
        await(() -> HuaweiSPInsertImpl.startRMSTime > 0);
        if (HuaweiSPInsertImpl.timerTask1 != null) {
            // by day the login goes through (at night it is refused: no timer)
            await(() -> cp.calls.contains("loginDone 0 success"));
            // Moving the start back 91 minutes, 5,460,000 ms, makes the elapsed play time exceed
            // the limit named by the first dialog, without waiting.
            HuaweiSPInsertImpl.startRMSTime -= 91 * 60 * 1000L;
            minuteCheck();
        }
        // Reached both ways: after the forced check by day, or straight away at night when the
        // refusal dialog is already up.
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(text, text.contains("1小时30分钟") || text.contains("22:00"));
    }

    /** Runs the play-time timer's 60-second check now. */
    private static void minuteCheck() throws Exception {
        // Reads java.util.Timer's private queue and its getMin method, so this depends on the
        // JDK's Timer implementation. It runs the soonest-due task on the test thread instead of
        // waiting 60 seconds, and assumes that task is the play-time check.
        Field queue = Timer.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Object tasks = queue.get(HuaweiSPInsertImpl.timerTask1);
        Method next = tasks.getClass().getDeclaredMethod("getMin");
        next.setAccessible(true);
        ((TimerTask) next.invoke(tasks)).run();
    }

    @Test
    public void lostOrderRecoveryQueriesPurchasesAndChecksThem() throws Exception {
        init();
        login();
        // One owned purchase with a token and a product id, paired with a signature that will not
        // verify, so recovery must reject it.
        Iap.ownedPurchaseData.add("{\"purchaseToken\":\"t-1\",\"productId\":\"p-1\"}");
        Iap.ownedSignatures.add("bm90IGEgc2lnbmF0dXJl");
        ShadowLog.clear();
        // An empty bundle is enough to start the channel's extend handling, which queries owned
        // purchases.
        TelroliaSDK.getController().extend(new MsgBundle());
        // No callback marks the end of recovery, so the test lets 300 ms pass before reading the
        // logs.
        SdkTestSupport.settle(300);
        assertTrue(ShadowLog.getLogsForTag("huaweiObtainOrder").stream()
                .anyMatch(l -> l.msg.contains("purchase data signature check fail")));
        assertNull("nothing is delivered", HuaweiSPInsertImpl.timerTask2);
    }
}
