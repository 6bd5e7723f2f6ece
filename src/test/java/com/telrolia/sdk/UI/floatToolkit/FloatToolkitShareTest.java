/*
 * Robolectric tests of the floating toolbar that appears after a login asking for it, and of the
 * share screen. setUp initializes the SDK against a local StubServer and clears the toolkit's
 * statics, so each test begins with no float window. loginWithTool sends a login notice through
 * JsBridge on a separate thread, then waits until the window is attached and the game has had its
 * login callback. The tests feed synthetic touches straight to the views and advance the main
 * looper's clock to run the bar's timers. They then check the toolkit's static fields and the
 * intents recorded on the game activity's shadow.
 */
package com.telrolia.sdk.UI.floatToolkit;

import static com.telrolia.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telrolia.channel.gamebox.jsBridge.JsBridge;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.sharesdk.ShareActivity;
import com.telrolia.sdk.userCenter.UserCenterActivity;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.TelroliaConfig;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import stubserver.CoreEndpoints;
import stubserver.StubServer;

/** The float toolkit after a login with needTool, its bar buttons, dragging, idling; the share screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatToolkitShareTest {
    private StubServer server;
    private SdkTestSupport.RecordingCp cp;
    /**
     * The activity that configure started; the activities launched by the toolkit and the share
     * screen are recorded on its shadow.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        cp = new SdkTestSupport.RecordingCp();
        game = SdkTestSupport.configure(cp, server.baseUrl());
        TelroliaSDK.showLogo(false);
        TelroliaSDK.initSDK();
        // Init must finish first; the statics below are cleared afterwards, so the test starts
        // with no window, an unhidden roller and the user center marked closed.
        await(() -> cp.calls.contains("initDone 0 null"));
        FloatToolkit.mWindowManager = null;
        FloatToolkit.mParentView = null;
        FloatToolkitView.isHide = false;
        UserCenterActivity.isOpen = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A login on the pay/login page with the float tool wanted, on the page's thread. */
    private void loginWithTool() throws Exception {
        // Asks for the tool at the left-and-top location, yet the first test finds the roller at x
        // 0 with the RIGHT orientation.
        TelroliaSDK.setNeedFloatTool(true, Constants.CATSFloatToolLocation.CATSFloatToolLocation_LEFTANDTOP);
        // The password goes into the notice DES-encoded; the user center URL must later decrypt
        // back to secret1.
        String pwd = Security.desEncode("secret1");
        // The notice runs on its own thread, which is joined; the UI work it starts is delivered
        // when await pumps the main looper.
        Thread t = new Thread(() -> new JsBridge().notify("{type:'login',code:'0',username:'player01',sid:'s1',"
                + "token:'t1',pwd:'" + pwd + "',guest:'0',uid:'u1'}"));
        t.start();
        t.join();
        // Both are required: the float window attached to a window manager and the game told of
        // the login.
        await(() -> FloatToolkit.mParentView != null && FloatToolkit.mParentView.isAttachedToWindow()
                && cp.calls.contains("loginDone 0 登录成功"));
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds a single-pointer event with no meta state, hands it straight to onTouchEvent
        // without dispatch, then recycles it.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    private static void drawn(View v, int w, int h) {
        // Forces a draw at the given size, clamped to at least 1 pixel because createBitmap throws
        // on zero; the tests draw a view before reading its layout-dependent fields.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888)));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so timers fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginAddsTheWindowATapTogglesTheBarAndIdleShowsTheHalfIcon() throws Exception {
        loginWithTool();
        // Right after login the roller sits at x 0 with the RIGHT orientation, and the bar is
        // open.
        assertEquals(0, FloatToolkit.wmParams.x);
        assertEquals(FloatToolkit.FloatToolkit_Orientation_RIGHT, FloatToolkit.FloatToolkit_Orientation);
        assertEquals(View.VISIBLE, FloatToolkit.mFloatBox.getVisibility());
        idle(1100);                                    // the bar closes a second after it opened
        assertEquals(View.GONE, FloatToolkit.mFloatBox.getVisibility());

        FloatToolkitView roller = FloatToolkit.mFloatRoller;
        // The roller's full width before idling, compared later with the half icon.
        int full = roller.roller.getWidth();
        // A down and up at the same point count as a tap, which opens the bar; a second tap closes
        // it.
        touch(roller, MotionEvent.ACTION_DOWN, 5, 5);
        touch(roller, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, FloatToolkit.mFloatBox.getVisibility());
        // A short real sleep gives the second tap a later uptime than the first.
        Thread.sleep(5);
        touch(roller, MotionEvent.ACTION_DOWN, 5, 5);
        touch(roller, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, FloatToolkit.mFloatBox.getVisibility());

        // A further 6100 ms with no touch hides the roller: isHide is set and the icon shrinks to
        // half its width, for example 40 to 20, while the window stays attached.
        idle(6100);
        assertTrue(FloatToolkitView.isHide);
        assertEquals(full / 2, FloatToolkit.mFloatRoller.roller.getWidth());
        assertTrue(FloatToolkit.mParentView.isAttachedToWindow());

        FloatToolkit.exit();                           // the game exits: the window goes
        assertFalse(roller.isAttachedToWindow());
    }

    @Test
    public void eachBarButtonDoesItsAction() throws Exception {
        loginWithTool();
        FloatToolkitBox box = FloatToolkit.mFloatBox;
        // The box is drawn at its own w by h before its button offsets are used as touch points.
        drawn(box, box.w, box.h);

        // A point one pixel before website_start lands on the user center button, which starts the
        // user center for a result.
        touch(box, MotionEvent.ACTION_DOWN, box.website_start - 1, 5);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent center = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        String url = center.getStringExtra(" com.telrolia.sdk.userCenter.user_center_url_key");
        assertTrue(url, url.startsWith(server.baseUrl() + "/member/sdk-login.action?token=t1&userName=player01&password="));
        // indexOf plus 9 skips the nine characters of "password="; the rest is URL-decoded, then
        // decrypted with the server's helper back to secret1.
        assertEquals("secret1", CoreEndpoints.decrypt(URLDecoder.decode(url.substring(url.indexOf("password=") + 9), "UTF-8")));
        // Cleared so that the next peeks see only the web buttons' intents.
        shadowOf(game).clearNextStartedActivities();

        // Each touch point is one pixel before the next button's start, paired with the type value
        // its browser URL must end with.
        String[][] webButtons = {{"" + (box.gift_start - 1), "area"}, {"" + (box.rule_start - 1), "activity"},
                {"" + (box.bbs_start - 1), "raiders"}, {"" + (box.share_start - 1), "bbs"}};
        for (String[] b : webButtons) {
            touch(box, MotionEvent.ACTION_DOWN, Integer.parseInt(b[0]), 5);
            // These buttons use a plain startActivity; taking each intent off the queue makes the
            // next pass wait for a fresh one.
            await(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().endsWith("&type=" + b[1]));
        }

        // the config's share class gives the bar its share button
        touch(box, MotionEvent.ACTION_DOWN, box.hide_start - 1, 5);
        // No await: the share activity is already recorded when the touch returns.
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share URL took the configured base URL.
        assertEquals(server.baseUrl(), ShareActivity.defaultShareUrl);

        // Just past hide_start is the hide button: it hides the whole window and clears needTool.
        touch(box, MotionEvent.ACTION_DOWN, box.hide_start + 1, 5);
        assertEquals(View.GONE, FloatToolkit.mParentView.getVisibility());
        assertFalse(TelroliaConfig.needTool);
    }

    @Test
    public void draggingSnapsToAnEdge() throws Exception {
        loginWithTool();
        FloatToolkitView roller = FloatToolkit.mFloatRoller;
        // Drawn at its own size before the drag, like the box above.
        drawn(roller, roller.w, roller.h);
        // Snapping is judged against the display width in pixels.
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;

        touch(roller, MotionEvent.ACTION_DOWN, 5, 5);
        // A move sets wmParams.y straight to the raw y of 200.
        touch(roller, MotionEvent.ACTION_MOVE, screenWidth / 2 - 20, 200);
        assertEquals(200, FloatToolkit.wmParams.y);
        touch(roller, MotionEvent.ACTION_UP, screenWidth / 2 - 20, 200);
        // Released left of mid-screen (half the width minus 20), the roller snaps to x 0 and keeps
        // the RIGHT orientation.
        assertEquals(0, FloatToolkit.wmParams.x);
        assertEquals(FloatToolkit.FloatToolkit_Orientation_RIGHT, FloatToolkit.FloatToolkit_Orientation);

        touch(roller, MotionEvent.ACTION_DOWN, 5, 5);
        // Released near the right edge (the width minus 30), it snaps to x equal to the screen
        // width, turns LEFT, and y follows the move to 100.
        touch(roller, MotionEvent.ACTION_MOVE, screenWidth - 30, 100);
        touch(roller, MotionEvent.ACTION_UP, screenWidth - 30, 100);
        assertEquals(FloatToolkit.FloatToolkit_Orientation_LEFT, FloatToolkit.FloatToolkit_Orientation);
        assertEquals(screenWidth, FloatToolkit.wmParams.x);
        assertEquals(100, FloatToolkit.wmParams.y);

        // the layout takes children without params or with params of another kind
        FloatToolkitLayout layout = new FloatToolkitLayout(game);
        // A child with no params and one with plain ViewGroup params are both accepted; measure(0,
        // 0) passes unspecified specs, and the measured width is the sized child's 10 pixels.
        layout.addView(new View(game));
        layout.addView(new View(game), new ViewGroup.LayoutParams(10, 10));
        layout.measure(0, 0);
        assertEquals(10, layout.getMeasuredWidth());
    }

    @Test
    public void shareSendsTextAndImageToTheSharePluginAndRefusesAnEmptyText() throws Exception {
        // the config's share class, the WeChat stand-in, stores the image in the media store (its first)
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Whatever is written to the media store's first image URI is collected in stored, so the
        // saved image can be decoded afterwards.
        shadowOf(game.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), stored);
        // Set before the activity is built; the shared text must end with this URL.
        ShareActivity.defaultShareUrl = "http://127.0.0.1/share";
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        View ok = share.findViewById(share.getResources().getIdentifier("telrolia_dialog_button_ok", "id", share.getPackageName()));

        // With the text still empty, the OK click starts nothing.
        ok.performClick();
        SdkTestSupport.settle(50);
        assertNull(shadowOf(game).getNextStartedActivity());

        ((EditText) share.findViewById(share.getResources().getIdentifier("telrolia_share_text", "id", share.getPackageName())))
                .setText("来玩吧");
        // a picked image that has no file path leaves the default one
        Uri picked = Uri.parse("content://files.example/picked.jpg");
        // The cursor answers every column with a null path, so reading the picked image fails.
        shadowOf(share.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return null; }
        });
        // Request code 1 with RESULT_OK delivers the pick; the null path brings up the
        // read-failure toast and keeps the default image.
        share.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // Now OK starts a chooser that wraps an ACTION_SEND intent.
        ok.performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text and the share URL are joined by a newline.
        assertEquals("来玩吧\nhttp://127.0.0.1/share", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://media/external/images/media/1", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        byte[] image = stored.toByteArray();
        // The default image that was stored decodes at 128 pixels wide.
        assertEquals(128, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
    }
}
