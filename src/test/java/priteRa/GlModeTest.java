/*
 * Exercises the OpenGL code paths with no live GL context. Most tests set GlSupport.mode to 1 by
 * hand, and one checks that pickMode chooses it from the device's GL ES version. The @After hook
 * puts the mode back to 0 with no GL object, so software drawing is what later tests find. For
 * framebuffer work, a proxy GL10 stands in for the driver. It hands out ids and records each draw
 * and clear with the framebuffer bound at that moment, so the test can read which image received
 * each call.
 */
package priteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The OpenGL mode where no GL context runs: mode choice, sizes, texture bookkeeping, tile maths,
 * and the framebuffers that named images draw into, on a GL10 that records draws and clears.
 */
@RunWith(RobolectricTestRunner.class)
public class GlModeTest {
    /**
     * A fresh folder for the image file that the framebuffer test loads through ResourceFiles.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void software() {
        // Mode and GL object are static fields, so they are reset after every test.
        GlSupport.mode = 0;
        GlSupport.gl = null;
    }

    @Test
    public void modeFollowsTheDevicesGlVersion() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        shadowOf(am).setDeviceConfigurationInfo(info);
        // With no version set the mode is 0; 0x20000 is GL ES 2.0 (major version in the high 16
        // bits) and gives 1, which pickMode also stores for getMode.
        assertEquals(0, GlSupport.pickMode(app));
        info.reqGlEsVersion = 0x20000;
        assertEquals(1, GlSupport.pickMode(app));
        assertEquals(1, GlSupport.getMode());
    }

    @Test
    public void texturesArePaddedAndFreed() {
        // Set directly, so Bitmap2 builds GL-backed images without going through pickMode.
        GlSupport.mode = 1;
        Bitmap2 image = Bitmap2.create(20, 10, true);
        BitmapTexture texture = image.getGlImage().getTexture();
        assertEquals(20, image.getWidth());
        // The image keeps its 20x10 size while its texture is padded up to 32x16.
        assertEquals(32, texture.getPaddedWidth());
        assertEquals(16, texture.getPaddedHeight());
        assertTrue(image.getGraphics() instanceof GlGraphics);
        image.recycle();
        assertTrue(image.isRecycled());
        // Recycling frees the texture, which leaves its id at -1.
        assertEquals(-1, texture.textureId);

        GlBitmap label = GlBitmap.createText("Hi", 0xFF0000, 16);
        assertTrue(label.getWidth() > 0 && label.getHeight() > 0);
        // A text label's texture bitmap has the label's own width, with no padding added.
        assertEquals(label.getWidth(), label.getTexture().bitmap.getWidth());
        // Taken from x 4, y 4 of a 16x16 bitmap, the part is 8 wide and 6 high.
        Bitmap2 part = Bitmap2.createSubImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 4, 4, 8, 6);
        assertEquals(8, part.getWidth());
        assertEquals(6, part.getHeight());
    }

    @Test
    public void regionsMapToTextureCoordinatesUnderEachTransform() {
        // region (8, 0, 8, 8) of a 32x16 texture; corners TL, TR, BL, BR
        float[] none = TiledRenderer.texCoords(8, 0, 8, 8, 32, 16, -1, 0);
        assertArrayEquals(new float[] {.25f, 0, .5f, 0, .25f, .5f, .5f, .5f}, none, 0);
        float[] mirror = TiledRenderer.texCoords(8, 0, 8, 8, 32, 16, -1, 2);
        // Mirroring swaps u between the left and right corners and leaves v as it was.
        assertArrayEquals(new float[] {.5f, 0, .25f, 0, .5f, .5f, .25f, .5f}, mirror, 0);
        // rot90 clockwise: the top-left corner shows the region's bottom-left
        float[] rot90 = TiledRenderer.texCoords(8, 0, 8, 8, 32, 16, -1, 5);
        // TL gets the region's bottom-left (.25, .5), TR its top-left, BL its bottom-right and BR
        // its top-right.
        assertArrayEquals(new float[] {.25f, .5f, .25f, 0, .5f, .5f, .5f, 0}, rot90, 0);
        // a render target of height 16 is stored bottom-up
        float[] target = TiledRenderer.texCoords(0, 0, 8, 8, 32, 16, 16, 0);
        // v is flipped as 1 - y/16, so rows 0 to 8 become v from 1 down to .5.
        assertArrayEquals(new float[] {0, 1, .25f, 1, 0, .5f, .25f, .5f}, target, 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void glViewSizesFollowTheDisplay() {
        // a 720x1280 portrait display at 320 dpi, drawn at 240 dpi and turned to landscape
        GameView.activity = Robolectric.buildActivity(GameActivity.class).get();
        GameView.targetDpi = 240;
        ScaleHelper.extraWidth = 0;
        // The 1280x720 landscape display scaled by 240/320 gives 960x540 for both the view and the
        // texture.
        GameView.updateScale();
        assertEquals(1280, ScreenSize.width);
        assertEquals(720, ScreenSize.height);
        assertEquals(960, ScreenSize.viewWidth);
        assertEquals(540, ScreenSize.viewHeight);
        assertEquals(960, ScreenSize.textureWidth);
        assertEquals(540, ScreenSize.textureHeight);
        // what the view shows is not culled
        assertTrue(Resource.isVisible(0, 0, 900, 500, 10, 10));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aNewGameViewKeepsTheGameAndTheSizes() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        // The anonymous GameApp records onDestroy, so the test can tell whether a second view
        // ended the game.
        GameActivity.context = activity;
        List<String> calls = new ArrayList<String>();
        GameApp game = GameView.game = new GameApp() {
            @Override
            public void onDestroy() {
                calls.add("destroy");
            }
        };
        // below API 28 the extra width (40 device pixels) widens the view in both modes
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        ScaleHelper.extraWidth = 40;
        GameView.targetDpi = 240;
        GlView.activity = activity;
        try {
            new GameView(activity);
            GlView.updateScreenMetrics();
            // Sizes after the first view, compared with those after a second view on the same
            // activity.
            int[] sizes = {ScreenSize.viewWidth, ScreenSize.viewHeight, GlView.screenWidth};
            GameView again = new GameView(activity);
            GlView.updateScreenMetrics();
            assertArrayEquals(sizes, new int[] {ScreenSize.viewWidth, ScreenSize.viewHeight, GlView.screenWidth});
            // The second view keeps the existing static game and never calls its onDestroy.
            assertSame(game, GameView.game);
            assertTrue(calls.isEmpty());
            // the view's pause and resume reach the game's pause and resume hooks
            GameApp.needResume = false;
            // pause leaves needResume false, and resume sets it.
            again.pause();
            assertFalse(GameApp.needResume);
            again.resume();
            assertTrue(GameApp.needResume);
        } finally {
            // The static SDK level and fields are set back so they do not reach later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            ScaleHelper.extraWidth = 0;
            GameView.game = null;
            GameApp.needResume = false;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spriteRegionsAndDarkerCopies() {
        // GL mode makes defineTexture build a GL image for the named region.
        GlSupport.mode = 1;
        // a named region of a decoded sprite image (left half red, right half blue)
        Sprite sprite = new Sprite(1);
        sprite.id = 9301;
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(ResourceDrawTest.RED);
        // Only pixel 4,0 is blue, so a region that starts at x 4 has blue at its own 0,0.
        image.setPixel(4, 0, ResourceDrawTest.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        sprite.imageData = png.toByteArray();
        // A region inside the 8x8 image returns 0 and is stored under its name in namedTextures.
        assertEquals(0, sprite.defineTexture("right", 4, 0, 4, 8));
        Bitmap right = sprite.namedTextures.get("right").getGlImage().getTexture().bitmap;
        assertEquals(ResourceDrawTest.BLUE, right.getPixel(0, 0));
        // The decoded image is cached under the sprite id as a string; removing it keeps it out of
        // later tests.
        Sprite.textureCache.remove("9301");

        // a negative offset darkens, down to 0
        Bitmap grey = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        grey.setPixel(0, 0, 0xFF808080);
        // The two negative offsets take red and blue from 0x80 to 0 (0x80 - 128 is exactly 0, and
        // 0x80 - 200 clamps at 0) while green stays 0x80; the GL and software versions agree.
        assertEquals(0xFF008000, GlBitmap.adjustColor(grey, 100, -200, 0, -128).getTexture().bitmap.getPixel(0, 0));
        assertEquals(0xFF008000, GameImage.adjustColor(grey, 100, -200, 0, -128).getBitmap().getPixel(0, 0));
    }

    @Test
    public void namedImagesDrawIntoTheirOwnFramebuffer() throws Exception {
        GlSupport.mode = 1;
        // each draw and clear is recorded with the framebuffer bound at the time
        List<String> calls = new ArrayList<String>();
        int[] bound = {0}, nextId = {1};
        // The proxy reports the framebuffer extension and complete framebuffers, gives out ids 1,
        // 2, 3 and so on for textures and framebuffers, and tracks the bound framebuffer.
        GlSupport.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11ExtensionPack.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGetString": return "GL_OES_framebuffer_object";
                        case "glCheckFramebufferStatusOES": return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
                        case "glGenTextures": case "glGenFramebuffersOES": ((int[]) args[1])[0] = nextId[0]++; break;
                        case "glBindFramebufferOES": bound[0] = (Integer) args[1]; break;
                        case "glDrawArrays": calls.add("draw " + bound[0]); break;
                        case "glClear": calls.add("clear " + bound[0]); break;
                    }
                    // Any other call returns 0 when its type is int and null otherwise.
                    return method.getReturnType() == int.class ? 0 : null;
                });
        Bitmap2 frame = Bitmap2.create(64, 32, false);
        GlGraphics screen = (GlGraphics) frame.getGraphics();
        // begin and bindGraphics make the frame the default target for NativePaint's draws.
        screen.begin();
        NativePaint.bindGraphics(screen);
        int frameFbo = frame.getGlImage().getGlTexture().framebufferId;

        // Expected order: a fill on the frame, a fill on pic, a clear of pic, and after
        // resetCurGraphics a fill back on the frame.
        NativePaint.fillRect(0, 0, 4, 4);
        NativePaint.createImage("pic", 8, 8, true);
        NativePaint.setCurGraphics("pic");
        NativePaint.fillRect(0, 0, 4, 4);
        NativePaint.resetCurGraphics();
        NativePaint.clearGraphics("pic");
        NativePaint.fillRect(0, 0, 4, 4);
        int picFbo = NativePaint.images.get("pic").getGlImage().getGlTexture().framebufferId;
        assertTrue(picFbo != frameFbo);
        String f = "draw " + frameFbo;
        assertEquals(Arrays.asList(f, "draw " + picFbo, "clear " + picFbo, f), calls);
        // Three fillRects count as three draws, and the clear is not counted.
        assertEquals(3, GlSupport.getDrawCount());

        // an image file loads as a GL bitmap and draws on the frame
        File png = tmp.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Names such as logo.png resolve against the temporary folder.
        ResourceFiles.setRoot(tmp.getRoot());
        NativePaint.newImage("logo.png");
        assertEquals(6, NativePaint.getImageWidth("logo.png"));
        calls.clear();
        // The loaded image draws with a single glDrawArrays on the frame's framebuffer.
        assertTrue(NativePaint.drawImage("logo.png", 0, 0, 6, 5));
        assertEquals(Arrays.asList(f), calls);
        NativePaint.init();

        // a new GL context makes the frame's framebuffer again
        BitmapTexture.generation++;
        assertTrue(frame.getGlImage().getGlTexture().framebufferId != frameFbo);
    }
}
