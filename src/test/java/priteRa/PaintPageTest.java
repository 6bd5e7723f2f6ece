package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page compiled by the build paints through BasePaint (PaintOpcodes, NativePaint). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintPageTest {

    /**
     * Scans the half-open box [x0, x1) x [y0, y1) and returns true at the first pixel with any
     * alpha.
     */
    static boolean anyInk(Bitmap b, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (Color.alpha(b.getPixel(x, y)) != 0) return true;
        return false;
    }

    @Test
    public void pagePaintsShapesTextAndANamedImage() {
        // The stack and the class cache are static, so both are cleared of anything left by other
        // tests.
        ValueStack.reset();
        ScriptClass.clearCache();
        ScriptClass.register(new ScriptNatives());
        ResourceFiles.setRoot(new File("target/assets"));
        Bitmap2 screen = Bitmap2.create(128, 64, true);
        NativePaint.bindGraphics(screen.getGraphics());

        ScriptClass page = ScriptClass.load("painttest/PaintPage");
        page.invoke(page.findMethod("draw()I"));
        // The page's int result; the wrapped-text check expects it to exceed 1.
        int lines = ValueStack.popInt();

        Bitmap px = screen.getImage().getBitmap();
        assertEquals(0xFFFF0000, px.getPixel(5, 5));
        assertEquals(0xFF0000FF, px.getPixel(30, 20));
        assertEquals(0xFF00FF00, px.getPixel(15, 4));
        assertTrue(NativePaint.isImageExist("off"));
        assertTrue("text", anyInk(px, 24, 0, 44, 18));
        assertTrue("wrapped text", lines > 1 && anyInk(px, 64, 0, 104, 40));
        assertEquals(0, Color.alpha(px.getPixel(50, 40)));
    }
}
