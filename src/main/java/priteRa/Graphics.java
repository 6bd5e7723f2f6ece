package priteRa;

import android.graphics.Canvas;

/**
 * The drawing surface that resources, sprites, maps and the paint natives draw on, with MIDP-style
 * calls: anchors (LEFT 4, HCENTER 1, RIGHT 8, TOP 16, VCENTER 2, BOTTOM 32, BASELINE 64; 0 is
 * TOP | LEFT) and the eight region transforms (0 none, 1 mirror + rot180, 2 mirror, 3 rot180,
 * 4 mirror + rot270, 5 rot90, 6 rot270, 7 mirror + rot90). Software mode draws on a Canvas
 * (CanvasGraphics), OpenGL mode through GL ES 1 (GlGraphics).
 */
public interface Graphics {

    static Graphics create(Canvas canvas) {
        return new CanvasGraphics(canvas);
    }

    /** The screen of the OpenGL mode, at ScreenSize.width x height. */
    static GlGraphics createScreen() {
        return new GlGraphics(null, ScreenSize.width, ScreenSize.height);
    }

    /** x moved left by the width that HCENTER (half) or RIGHT (all) puts left of the anchor. */
    static int anchorX(int x, int width, int anchor) {
        return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
    }

    /** y moved up by the height that VCENTER (half) or BOTTOM (all) puts above the anchor. */
    static int anchorY(int y, int height, int anchor) {
        return (anchor & 2) != 0 ? y - height / 2 : (anchor & 32) != 0 ? y - height : y;
    }

    /** Replaces the clip rectangle. */
    void setClip(int x, int y, int width, int height);

    /** The clip rectangle as {x, y, width, height}. */
    int[] getClip();

    /** 0xRRGGBB; drawing is opaque unless setAlpha says otherwise. */
    void setColor(int rgb);

    int getColor();

    /** Opacity 0..255 for the following shape, text and image drawing. */
    void setAlpha(int alpha);

    void setBuilder(BitmapBuilder font);

    BitmapBuilder getBuilder();

    void drawLine(int x1, int y1, int x2, int y2);

    void drawRect(int x, int y, int width, int height);

    void fillRect(int x, int y, int width, int height);

    /** Arc of the oval in the rectangle, angles in degrees counter-clockwise from 3 o'clock. */
    void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void drawString(String text, int x, int y, int anchor);

    /** Part (sx, sy, width, height) of the image, transformed, placed at (dx, dy) by anchor. */
    void drawRegion(Bitmap2 image, int sx, int sy, int width, int height, int transform, int dx, int dy, int anchor);

    /** The whole image scaled into the rectangle. */
    void drawImage(Bitmap2 image, int x, int y, int width, int height);

    /** Makes the whole surface transparent (or black where it has no alpha). */
    void clear();
}
