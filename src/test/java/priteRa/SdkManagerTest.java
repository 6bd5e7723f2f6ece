/*
 * Drives SdkManager through script pages in a Robolectric GameActivity. Setup stages the shipped
 * main page and the sdktest page, resets the SDK state and points it at a local StubServer, then
 * draws frames until the main page has run, which leaves an SDK init pending. Helpers run a static
 * method of sdktest/SdkCalls, poll a condition while advancing frames, and take the next started
 * activity and build it so that its screen runs. One test follows init, login, area, role, web
 * pages, pay, logoff and exit; the other checks that dispatchPending replays a pending init and a
 * pending login.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.UI.showlogo.LogoActivity;
import com.telrolia.sdk.account.LoginActivity;
import com.telrolia.channel.gamebox.view.WebActivity;
import com.telrolia.sdk.userCenter.UserCenterActivity;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * SdkManager from the pages: the shipped main page configures and initializes the SDK, a test page
 * (sdktest/SdkCalls) makes the game's other calls; the gamebox channel against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private StubServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        GameActivityTest.stagePages("scriptPages");
        GameActivityTest.stagePages("sdktest");
        server = StubServer.start(0);
        SdkTestSupport.resetSdk();
        // These are static fields, so each test clears them before building the activity.
        SdkManager.sdkInitialized = false;
        SdkManager.sdkState = 0;
        // Set before the activity is built; the check at the end of setup expects the pages to
        // have turned it off.
        GameApp.scriptMode = true;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        TelroliaSDK.cfgSDK(game, new SdkTestSupport.RecordingCp(), "", "", "", "");
        TelroliaConfig.analyze();
        SdkTestSupport.pointAt(server.baseUrl());
        TelroliaSDK.setShowAdDialog(false);
        // the update page (shown once: a drawn frame), then the main page, whose init configures
        // and initializes the SDK
        game.host.getView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        GameActivityTest.frames(3);
        assertFalse(GameApp.scriptMode);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a static method of the test page (string arguments) and pops its result. */
    private static Object page(String key, String... args) {
        for (String a : args) {
            ValueStack.pushObject(a);
        }
        ScriptClass c = ScriptClass.load("sdktest/SdkCalls");
        c.invoke(c.findMethod(key));
        // A key ending in )V has nothing to pop; any other method is taken to leave one object.
        // The reset keeps leftovers from reaching the next call.
        Object r = key.endsWith(")V") ? null : ValueStack.popObject();
        ValueStack.reset();
        return r;
    }

    /**
     * Polls up to 300 times, each time advancing one frame and sleeping 10 ms, so a condition gets
     * about 3 s plus frame time before "timed out" fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            GameActivityTest.frames(1);
            Thread.sleep(10);
        }
    }

    private Intent next(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each call sees a later start;
        // the started screen must be the expected class.
        await(() -> (found[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    private Activity show(Class<? extends Activity> screen) throws InterruptedException {
        // Builds the screen with the intent the game started it with.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private void initialized() throws InterruptedException {
        // Init completes only once the logo screen runs, so it is built before waiting for
        // isSdkInitialized.
        show(LogoActivity.class);
        await(SdkManager::isSdkInitialized);
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) a.findViewById(id(a, name))).setText(text);
    }

    private static int id(Activity a, String name) {
        // Resolves a view id from its resource name; getIdentifier returns 0 for an unknown name.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    @Test
    public void initLoginAreaRolePagesPayLogoutAndExitFromAPage() throws Exception {
        initialized();
        // state() joins getState, getLastCode, getUid and isSdkInitialized; before login the uid
        // prints as "null".
        assertEquals("0,0,null,true", page("state()Ljava/lang/String;"));

        // login: the channel's login screen, then the session in SdkManager
        server.settings.put("account.player02", "secret2");
        page("login(Ljava/lang/String;)V", "1");
        assertEquals(SdkManager.PROC_LOGIN, SdkManager.sdkStatus);
        Activity login = show(LoginActivity.class);
        type(login, "telrolia_account_username", "player02");
        type(login, "telrolia_account_password", "secret2");
        login.findViewById(id(login, "telrolia_account_login_button")).performClick();
        await(() -> SdkManager.getState() == SdkManager.LOGIN_STATUS_OK);
        assertEquals(User.uid, SdkManager.getUid());
        assertEquals(User.sid, SdkManager.getSessionId());
        assertTrue(SdkManager.getUid().length() > 0);
        assertEquals("0,0," + User.uid + ",true", page("state()Ljava/lang/String;"));
        GameActivityTest.frames(30); // the float toolkit, shown after the login, settles (1 s)

        // setAreaInfo stores the key and name that User then reports, joined by a space.
        assertEquals("k52 区服52", page("area(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", "k52", "区服52"));

        // the role report and the device info; the official site, the forum and the user center
        assertEquals("r9 true apiVersion", page("roleAndInfo(Ljava/lang/String;)Ljava/lang/String;", "r9"));
        // The role report is awaited until the server's submitData setting reads "1".
        await(() -> "1".equals(server.settings.get("submitData")));
        page("pages()V");
        List<String> opened = new ArrayList<>();
        // The three pages may start in any order; each start is recorded by its component class
        // name, or by its data URL when it has no component, until three are seen.
        await(() -> {
            Intent i = shadowOf(game).getNextStartedActivity();
            if (i != null) {
                opened.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
            }
            return opened.size() == 3;
        });
        // The user center opens a screen, while the website and the forum open server URLs marked
        // type=area and type=bbs.
        assertTrue(opened.toString(), opened.remove(UserCenterActivity.class.getName()));
        assertTrue(opened.toString(), opened.stream().anyMatch(u -> u.startsWith(server.baseUrl()) && u.contains("type=area")));
        assertTrue(opened.toString(), opened.stream().anyMatch(u -> u.startsWith(server.baseUrl()) && u.contains("type=bbs")));

        // pay: the channel's pay list (its web page); the pay stays pending
        page("pay(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", "role1", "http://cb", "O1");
        // Pay opens the web screen and stays pending: sdkStatus stays PROC_PAY and the role id is
        // kept as payUserId.
        next(WebActivity.class);
        assertEquals(SdkManager.PROC_PAY, SdkManager.sdkStatus);
        assertEquals("role1", SdkManager.payUserId);

        page("logoff()V");
        await(() -> SdkManager.getState() == SdkManager.STATE_LOGIN_CANCEL);
        // After logoff the uid is an empty string, unlike the "null" it printed before login.
        assertEquals("", SdkManager.getUid());

        page("exit()V");
        await(game::isFinishing);
        // exitGame finishes the activity and leaves last code 0.
        assertEquals(0, SdkManager.getLastCode());
    }

    @Test
    public void pendingInitAndLoginAreReplayedByDispatchPending() throws Exception {
        // the init is still pending (the logo has not finished): the replay starts it again
        assertEquals(SdkManager.PROC_INIT, SdkManager.sdkStatus);
        // The logo screen is started but not built, so init stays pending; replay starts it again,
        // and initialized() then builds that new start.
        next(LogoActivity.class);
        page("replay()V");
        initialized();

        page("login(Ljava/lang/String;)V", "7");
        // Login is left pending the same way, since its screen is started but not built; replay
        // starts it again with the same area id 7.
        next(LoginActivity.class);
        page("replay()V");
        next(LoginActivity.class);
        assertEquals("7", SdkManager.loginAreaId);
        assertEquals(SdkManager.PROC_LOGIN, SdkManager.sdkStatus);
    }
}
