/*
 * Robolectric tests of the account screens the game reaches through startLoginSDK and
 * openUserCenter: register, login, guest login with binding, captcha, activation, quick login, and
 * screens opened without a saved account. Each test initializes the SDK against its own
 * StubServer. The server's settings map seeds accounts and flags before a test and records the
 * server's counters and stored passwords for the assertions. The SDK starts each screen as an
 * intent on the application. next takes that intent, checks its class and builds the activity from
 * it, and show keeps every controller so tearDown can destroy it. tearDown also cancels the ad
 * dialog before the server stops.
 */
package com.telrolia.sdk.account;

import static com.telrolia.sdk.SdkTestSupport.await;
import static com.telrolia.sdk.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.ad.AdController;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.userInfo.UserKeeper;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.TelroliaSetting;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account screens as the game reaches them (startLoginSDK, openUserCenter), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private StubServer server;
    private SdkTestSupport.RecordingCp cp;
    /**
     * Static because next and show are static; every controller built during a test stays here
     * until tearDown destroys it.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        SdkTestSupport.configure(cp, server.baseUrl());
        TelroliaSDK.showLogo(false);
        TelroliaSDK.initSDK();
        // Every screen test needs init finished first.
        await(() -> cp.calls.contains("initDone 0 null"));
    }

    @After
    public void tearDown() {
        // the screens' and the ad dialog's timers would go on into the next test
        if (AdController.dlg != null) {
            AdController.dlg.cancel();
        }
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        screens.clear();
        server.stop();
    }

    @Test
    public void registerRefusesABadNameThenRegistersWithRealNameAndLogsIn() throws Exception {
        // With realname set to 1, the register screen shows its real-name fields, which the await
        // below checks.
        server.settings.put("realname", "1");
        TelroliaSDK.getController().startLoginSDK(null);
        // The login screen's register link starts the register screen.
        next(LoginActivity.class).findViewById(id("telrolia_account_to_register")).performClick();
        RegisterActivity reg = next(RegisterActivity.class);
        await(() -> view(reg, "telrolia_account_indulge").getVisibility() == View.VISIBLE);

        // The two-letter name fails the format check on the first attempt.
        type(reg, "telrolia_account_username", "ab");
        type(reg, "telrolia_account_password", "secret1");
        type(reg, "telrolia_account_repeatpassword", "secret1");
        type(reg, "telrolia_account_realName", "张三");
        type(reg, "telrolia_account_idcard", "110101199001011234");
        reg.agreeProtocol.setChecked(true);
        view(reg, "telrolia_account_register").performClick();
        settle(300);
        assertEquals("格式错误，帐号长度6-12位，由字母、数字组成。", ShadowToast.getTextOfLatestToast());
        // No registers counter exists, so the bad name never reached the server.
        assertNull(server.settings.get("registers"));

        type(reg, "telrolia_account_username", "player01");
        view(reg, "telrolia_account_register").performClick();
        // The second click on the same screen registers, then logs in and reports loginDone to the
        // game.
        await(() -> cp.calls.contains("loginDone 0 登录成功"));
        assertTrue(reg.isFinishing());
        // The server stored the plain password; the saved account holds the name, the DES-encoded
        // password and flag 0, the value a bound account also gets.
        assertEquals("secret1", server.settings.get("account.player01"));
        String[] acc = GameboxAcc.getGameboxAcc();
        assertEquals("player01", acc[0]);
        assertEquals("secret1", Security.desDecode(acc[1]));
        assertEquals("0", acc[2]);
    }

    @Test
    public void loginRefusesAWrongPasswordThenLogsInKeepsTheSessionCheckedAndBackCancels() throws Exception {
        server.settings.put("account.player02", "secret2");
        UserKeeper.isKeepingSession = false;
        UserKeeper.keepingSessionTime = 100;
        TelroliaSDK.getController().startLoginSDK(null);
        LoginActivity login = next(LoginActivity.class);
        type(login, "telrolia_account_username", "player02");
        type(login, "telrolia_account_password", "wrong22");
        view(login, "telrolia_account_login_button").performClick();
        // A wrong password shows the error toast and leaves the screen open.
        await(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, "telrolia_account_password", "secret2");
        view(login, "telrolia_account_login_button").performClick();
        await(() -> cp.calls.contains("loginDone 0 登录成功"));
        assertTrue(login.isFinishing());
        // After the login, the session is validated once with the server.
        await(() -> "1".equals(server.settings.get("validations")));

        // the saved account without an area: the login screen again, filled in; Back cancels
        TelroliaSDK.getController().startLoginSDK(null);
        LoginActivity again = next(LoginActivity.class);
        // The prefilled fields are read through the activity's userName and password fields.
        assertEquals("player02", again.userName.getText().toString());
        assertEquals("secret2", again.password.getText().toString());
        again.onBackPressed();
        // Back reports code -111 to the game and finishes the screen.
        await(() -> cp.calls.contains("loginDone -111 退出登录"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void guestLoginThenBindingGivesTheTrialAccountItsOwnPassword() throws Exception {
        TelroliaSDK.getController().startLoginSDK(null);
        // The guest button logs in without any typing.
        view(next(LoginActivity.class), "telrolia_account_guest").performClick();
        await(() -> cp.calls.contains("loginDone 0 登录成功"));
        String[] acc = GameboxAcc.getGameboxAcc();
        // The saved trial account has flag 1, and the server has marked its name as quick.
        assertEquals("1", acc[2]);
        assertEquals("1", server.settings.get("quick." + acc[0]));

        TelroliaSDK.getController().openUserCenter();   // a trial account is sent to the binding
        BindingActivity bind = next(BindingActivity.class);
        // The binding screen comes prefilled with the trial account's name.
        assertEquals(acc[0], bind.userName.getText().toString());
        type(bind, "telrolia_account_password", "newpass1");
        type(bind, "telrolia_account_repeatpassword", "newpass1");
        view(bind, "telrolia_account_bind").performClick();
        await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
        // Binding stores the new password on the server and removes the quick mark.
        assertEquals("newpass1", server.settings.get("account." + acc[0]));
        assertNull(server.settings.get("quick." + acc[0]));
        String[] bound = GameboxAcc.getGameboxAcc();
        // Locally the account now holds the new encoded password, with flag 0.
        assertEquals("newpass1", Security.desDecode(bound[1]));
        assertEquals("0", bound[2]);
    }

    @Test
    public void captchaAskedOnLoginIsShownAndAnswered() throws Exception {
        server.settings.put("account.player03", "secret3");
        // login.captcha set to 1 makes the server ask for a captcha on this login.
        server.settings.put("login.captcha", "1");
        TelroliaSDK.getController().startLoginSDK(null);
        LoginActivity login = next(LoginActivity.class);
        type(login, "telrolia_account_username", "player03");
        type(login, "telrolia_account_password", "secret3");
        view(login, "telrolia_account_login_button").performClick();

        CodeActivity code = next(CodeActivity.class);
        // The captcha screen receives the command that asked for it, here login.
        assertEquals("login", code.cmd);
        // Waits for the captcha image to load from the server.
        await(() -> ((ImageView) view(code, "telrolia_account_code_icon")).getDrawable() != null);
        type(code, "telrolia_account_code", "1");
        view(code, "telrolia_account_code_button").performClick();
        // A wrong answer keeps the screen open with the error toast.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The right answer is read from the server's settings under the screen's iKey.
        type(code, "telrolia_account_code", server.settings.get("captcha." + code.iKey));
        view(code, "telrolia_account_code_button").performClick();
        await(() -> cp.calls.contains("loginDone 0 登录成功"));
        assertTrue(code.isFinishing());
    }

    @Test
    public void loginOfAnInactiveAccountOpensTheActivationPage() throws Exception {
        server.settings.put("account.player04", "secret4");
        // The inactive flag makes the server answer this login as an account that is not
        // activated.
        server.settings.put("inactive.player04", "1");
        TelroliaSDK.getController().startLoginSDK(null);
        LoginActivity login = next(LoginActivity.class);
        type(login, "telrolia_account_username", "player04");
        type(login, "telrolia_account_password", "secret4");
        view(login, "telrolia_account_login_button").performClick();

        ActiveActivity active = next(ActiveActivity.class);
        // The login screen finishes once the activation screen has been started.
        assertTrue(login.isFinishing());
        view(active, "telrolia_account_active_active").performClick();
        Intent page = nextIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The activate button opens the activation page in a browser, with the name as a query
        // parameter.
        assertEquals(server.baseUrl() + "/uc/player/activate.htm?userName=player04", page.getDataString());
        // No loginDone of any code reached the game.
        assertFalse(cp.calls.stream().anyMatch(c -> c.startsWith("loginDone")));

        // the login tip of the saved regular account: activation too, not registration
        GameboxAcc.setGameboxAcc("player04", Security.desEncode("secret4"), "0");
        // The tip screen is built directly, not started by the SDK.
        LoginTipActivity tip = show(Robolectric.buildActivity(LoginTipActivity.class));
        view(tip, "telrolia_account_login").performClick();
        // next asserts the class, so this checks that the tip leads to activation.
        next(ActiveActivity.class);
    }

    @Test
    public void quickLoginWithTheSavedAccountEntersItsLastArea() throws Exception {
        server.settings.put("account.player05", "secret5");
        GameboxAcc.setGameboxAcc("player05", Security.desEncode("secret5"), "0");
        // The saved area key and name are stored under per-user keys, so the quick login screen
        // offers that area.
        TelroliaSetting.put("areaKey_player05", "k1");
        TelroliaSetting.put("areaName_player05", "区服1");
        QuickLoginActivity.currentBulletin = 1;   // where an earlier screen's ticker stopped
        TelroliaSDK.getController().startLoginSDK(null);
        QuickLoginActivity quick = next(QuickLoginActivity.class);
        assertEquals("player05", ((TextView) view(quick, "telrolia_account_username")).getText().toString());
        assertEquals("区服1", ((TextView) view(quick, "telrolia_account_area")).getText().toString());
        // the bulletin shown is the one a tap opens
        await(() -> view(quick, "telrolia_layout_gonggao").getVisibility() == View.VISIBLE);
        view(quick, "telrolia_bulletin_title").performClick();
        // A tap on the visible bulletin opens bulletin b1.
        assertEquals("b1", nextIntent().getStringExtra("bulletinId"));

        view(quick, "telrolia_account_enter").performClick();
        // Entering reports serverDone; the bundle carries the saved key k1 and the server's URL
        // for game 1.
        await(() -> cp.calls.contains("serverDone 0 区服选择成功"));
        assertTrue(quick.isFinishing());
        assertEquals("k1", cp.lastBundle.getString("targetKey"));
        assertEquals(server.baseUrl() + "/game/1", cp.lastBundle.getString("targetURL"));
    }

    @Test
    public void screensWithoutASavedAccountOpenAndTakeBulletins() throws Exception {
        QuickLoginActivity quick = show(Robolectric.buildActivity(QuickLoginActivity.class));
        settle(500);   // the stand-in's bulletins reach a screen that showed no account
        // The failure toast about the player account appears, yet the screen stays open.
        assertEquals("获取玩家帐号失败。", ShadowToast.getTextOfLatestToast());
        assertFalse(quick.isFinishing());
        // a window of the screens' base (theirs, floating, wraps its content): portrait, smaller
        // than the caps, it takes 90% of the screen's width and of its height
        BaseActivity base = show(Robolectric.buildActivity(BaseActivity.class));
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        base.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The int cast truncates 90 percent of each dimension: a 320 by 470 display, for example,
        // gives 288 by 423.
        assertEquals((int) (dm.widthPixels * 0.9), base.getWindow().getAttributes().width);
        assertEquals((int) (dm.heightPixels * 0.9), base.getWindow().getAttributes().height);

        BindingActivity bind = show(Robolectric.buildActivity(BindingActivity.class));
        // Without a saved account, the binding screen's name field is empty.
        assertEquals("", bind.userName.getText().toString());
    }

    private static Intent nextIntent() throws InterruptedException {
        Intent[] found = new Intent[1];
        // Polls the application's queue of started activities; the assignment inside the condition
        // keeps the intent, because taking it removes it from the queue.
        await(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The next screen the SDK started, created and shown. */
    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent intent = nextIntent();
        // Fails the test if the SDK started a different screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the screen receives the SDK's extras.
        return show(Robolectric.buildActivity(screen, intent));
    }

    private static <T extends Activity> T show(ActivityController<T> screen) {
        screens.add(screen);
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return screen.setup().get();
    }

    private static View view(Activity a, String name) {
        return a.findViewById(id(name));
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /**
     * Same lookup as in the core test: the id is resolved by name in the SDK context's package,
     * and 0 means no such id.
     */
    private static int id(String name) {
        android.content.Context c = TelroliaSDK.getContext();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }
}
