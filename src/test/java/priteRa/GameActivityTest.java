package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.telrolia.sdk.SdkTestSupport;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.UI.showlogo.LogoActivity;
import com.telrolia.sdk.account.LoginActivity;
import com.telrolia.sdk.util.TelroliaConfig;

import stubserver.StubServer;

/**
 * The start, and the README's run of the program: the server stand-in, GameActivity under
 * Robolectric, its loop for a while, a tap, and screenshots in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class GameActivityTest {

    /** Pages reach the app as an update does: copied into the downloaded files. */
    static void stagePages(String folder) throws Exception {
        Path from = Paths.get("target/assets");
        Path to = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res").toPath();
        try (Stream<Path> files = Files.walk(from.resolve(folder))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(f, t);
                }
            }
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    static Bitmap screenshot(View view, String name) throws Exception {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return GlView.instance.area.getImage().getBitmap();
    }

    /** The colour as the screen's 16-bit surface keeps it (each channel within 8). */
    static boolean near(int rgb, int pixel) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((pixel >> shift) & 0xFF)) > 8) return false;
        }
        return true;
    }

    static int whitePixels(Bitmap b, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == 0xFFFFFFFF) n++;
        return n;
    }

    @Test
    public void startsRunsTheUpdatePageThenTheMainPageAndTakesATap() throws Exception {
        stagePages("scriptPages");
        StubServer server = StubServer.start(0);
        try {
            SdkTestSupport.resetSdk();
            SdkManager.sdkInitialized = false;
            SdkManager.sdkState = 0;
            GameApp.scriptMode = true;
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity activity = controller.get();
            // the SDK reads the shipped config once; its servers then point at the stand-in
            TelroliaSDK.cfgSDK(activity, new SdkTestSupport.RecordingCp(), "", "", "", "");
            TelroliaConfig.analyze();
            SdkTestSupport.pointAt(server.baseUrl());
            View view = activity.host.getView();
            GameApp app = ((GlView) view).app;
            assertTrue(GameApp.scriptMode);

            Bitmap surface = screenshot(view, "1-update");
            // the whole landscape surface is on screen
            assertEquals(surface.getWidth(), view.getWidth());
            assertEquals(surface.getHeight(), view.getHeight());
            assertTrue(view.getWidth() > view.getHeight());
            assertTrue(near(0x000000, surface.getPixel(2, 2)));
            assertTrue("update text", whitePixels(surface, 15, 40) > 20);
            frames(3);
            assertFalse("the main page runs", GameApp.scriptMode);

            // the SDK shows its logo, then reports its init to the page's SdkManager
            Intent logo = shadowOf(activity).getNextStartedActivity();
            assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
            Robolectric.buildActivity(LogoActivity.class, logo).setup();
            for (int i = 0; i < 300 && !SdkManager.isSdkInitialized(); i++) {
                frames(1);
                Thread.sleep(10);
            }
            assertTrue(SdkManager.isSdkInitialized());
            frames(1);
            surface = screenshot(view, "2-main");
            assertTrue(near(0x203050, surface.getPixel(2, 2)));
            assertTrue("main text", whitePixels(surface, 15, 60) > 20);

            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            frames(3);
            assertEquals(1, app.mainPage.instance.fields.get("taps"));
            assertEquals(-1, GameHost.getPressX());
            // the page started the SDK's login, which opens its login screen
            assertEquals(SdkManager.PROC_LOGIN, SdkManager.sdkStatus);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            screenshot(view, "3-tapped");

            // keys reach the page through the focused game view; BACK does not end the game
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(GameHost.consumeKey(0x40000));
            assertFalse(activity.isFinishing());

            // pause and resume reach the game: a resume while the SDK's login is open is not the
            // page's; the next one is, and its first frame runs the page's resume()
            controller.pause().resume();
            assertFalse(GameApp.needResume);
            controller.pause().resume();
            assertTrue(GameApp.needResume);
            frames(1);
            assertFalse(GameApp.needResume);

            // destroying the activity ends its loop: the old page takes no later tap
            controller.pause().stop().destroy();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
            frames(3);
            assertEquals(1, app.mainPage.instance.fields.get("taps"));
        } finally {
            server.stop();
        }
    }
}
