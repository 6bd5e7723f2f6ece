/*
 * Draws shapes, text and images with OpenGL ES 1, either on the screen or into an image's
 * framebuffer object, using the shared context in GlSupport.gl. Callers must call begin first: it
 * binds the target framebuffer, applies the painter's viewport, sets alpha blending, reapplies the
 * scissor clip and resets the draw counter. end rebinds framebuffer 0, but only for image targets.
 * Shapes go through shape as flat-coloured vertex arrays, while text and images go to the painter
 * as textured quads with alpha scaled to 0..1.
 */
package priteRa;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * OpenGL-mode Graphics: draws on the screen (Graphics.createScreen) or into an image through its
 * framebuffer object (Bitmap2.getGraphics), between begin and end, in top-down pixel
 * coordinates. Images and text go through the painter (TiledRenderer).
 */
public class GlGraphics implements Graphics {
    /**
     * Target image, or null for the screen; null makes begin bind framebuffer 0 and makes end skip
     * rebinding.
     */
    public GlBitmap image;
    public int width;
    public int height;
    public TiledRenderer painter = new TiledRenderer();
    public int color;
    public int alpha = 255;
    public BitmapBuilder font;
    /**
     * Clip rectangle, initially the whole surface; it is kept here because begin reapplies it
     * whenever this target is selected again.
     */
    public int clipX, clipY, clipW, clipH;

    public GlGraphics(GlBitmap image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
        // The painter gets this surface's size so that its quads map onto the same pixels.
        painter.viewWidth = width;
        painter.viewHeight = height;
        clipW = width;
        clipH = height;
    }

    public TiledRenderer getPainter() {
        return painter;
    }

    /** Makes this the render target, with its viewport, and counts draws from 0. */
    public void begin() {
        GL10 gl = GlSupport.gl;
        if (gl == null) {
            return;
        }
        if (GlSupport.supportsFramebufferObject(gl)) {
            // The screen (null image) uses framebuffer 0, the default one.
            int fbo = image == null ? 0 : image.getGlTexture().framebufferId;
            ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fbo);
        }
        painter.apply(gl);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The scissor box is context state that another target may have changed, so it is set
        // again here.
        setClip(clipX, clipY, clipW, clipH);
        GlSupport.drawCount = 0;
    }

    /** Back to the screen. */
    public void end() {
        GL10 gl = GlSupport.gl;
        if (gl != null && image != null && GlSupport.supportsFramebufferObject(gl)) {
            ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
        }
    }

    @Override
    public void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
        GL10 gl = GlSupport.gl;
        // Flips y for GL, e.g. height 480 with clip y 100 and h 50 gives a scissor bottom of 330;
        // x is shifted by the painter's viewX.
        if (gl != null) {
            // GL counts rows from the bottom
            gl.glScissor(painter.viewX + x, height - y - h, w, h);
        }
    }

    @Override
    public int[] getClip() {
        return new int[] {clipX, clipY, clipW, clipH};
    }

    @Override
    public void setColor(int rgb) {
        // The top byte is masked off so opacity comes only from setAlpha, e.g. 0xFF336699 is
        // stored as 0x336699.
        color = rgb & 0xFFFFFF;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setBuilder(BitmapBuilder font) {
        this.font = font;
    }

    @Override
    public BitmapBuilder getBuilder() {
        return font;
    }

    /** Untextured shape in the current colour. */
    void shape(int mode, float[] points) {
        GL10 gl = GlSupport.gl;
        if (gl == null) {
            return;
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Each channel becomes a float in 0..1, e.g. alpha 128 gives about 0.5.
        gl.glColor4f(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, alpha / 255f);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, TiledRenderer.buffer(points));
        // Each vertex is an x,y pair, so the vertex count is half the array length.
        gl.glDrawArrays(mode, 0, points.length / 2);
        GlSupport.drawCount++;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // The half-pixel offset puts line vertices on pixel centres.
        shape(GL10.GL_LINES, new float[] {x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f});
    }

    @Override
    public void drawRect(int x, int y, int w, int h) {
        float l = x + 0.5f, t = y + 0.5f;
        shape(GL10.GL_LINE_LOOP, new float[] {l, t, l + w, t, l + w, t + h, l, t + h});
    }

    @Override
    public void fillRect(int x, int y, int w, int h) {
        shape(GL10.GL_TRIANGLE_STRIP, TiledRenderer.quad(x, y, w, h));
    }

    /** Points of the arc, from the centre first when filled. */
    static float[] arc(int x, int y, int w, int h, int startAngle, int arcAngle, boolean filled) {
        // One point per 6 degrees plus one, and at least 2, e.g. a 360-degree sweep gives 61
        // points and a 0-degree sweep gives 2.
        int n = Math.max(2, Math.abs(arcAngle) / 6 + 1);
        // A filled arc gets one extra point, the centre, which is the hub of the triangle fan.
        float[] p = new float[(n + (filled ? 1 : 0)) * 2];
        int k = 0;
        float cx = x + w / 2f, cy = y + h / 2f;
        if (filled) {
            p[k++] = cx;
            p[k++] = cy;
        }
        for (int i = 0; i < n; i++) {
            // The sweep is split over n - 1 gaps so that the last point lands exactly on
            // startAngle + arcAngle.
            double a = Math.toRadians(startAngle + (double) arcAngle * i / (n - 1));
            p[k++] = cx + (float) (Math.cos(a) * w / 2);
            // Sine is subtracted because screen y grows downward, which makes positive angles turn
            // counter-clockwise.
            p[k++] = cy - (float) (Math.sin(a) * h / 2);
        }
        return p;
    }

    @Override
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        shape(GL10.GL_LINE_STRIP, arc(x, y, w, h, startAngle, arcAngle, false));
    }

    @Override
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        shape(GL10.GL_TRIANGLE_FAN, arc(x, y, w, h, startAngle, arcAngle, true));
    }

    @Override
    public void drawString(String text, int x, int y, int anchor) {
        if (text == null || text.length() == 0) {
            return;
        }
        // A fresh texture of the text is made on each call, at the font's size or 16 when no font
        // is set.
        GlBitmap label = GlBitmap.createText(text, color, font != null ? font.size : 16);
        int w = label.getWidth(), h = label.getHeight();
        x = Graphics.anchorX(x, w, anchor);
        // VCENTER lifts the text by half its height and BOTTOM by its full height; BASELINE adds
        // the font ascent, and without a font it is treated like TOP.
        if ((anchor & 2) != 0) {
            y -= h / 2;
        } else if ((anchor & 32) != 0) {
            y -= h;
        } else if ((anchor & 64) != 0 && font != null) {
            y += font.paint.getFontMetricsInt().ascent;
        }
        painter.drawTexture(label, 0, 0, w, h, 0, x, y, w, h, alpha / 255f);
        // The label texture is made per call, so it is freed right after being drawn.
        label.getTexture().free(GlSupport.gl);
    }

    @Override
    public void drawRegion(Bitmap2 img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
        if (img == null || img.isRecycled()) {
            return;
        }
        // Transforms 4..7 turn the region by 90 or 270 degrees, swapping its sides, e.g. a 20x10
        // region drawn with transform 5 takes up 10x20.
        int tw = transform >= 4 ? h : w;
        int th = transform >= 4 ? w : h;
        dx = Graphics.anchorX(dx, tw, anchor);
        dy = Graphics.anchorY(dy, th, anchor);
        painter.drawTexture(img.getGlImage(), sx, sy, w, h, transform, dx, dy, tw, th, alpha / 255f);
    }

    @Override
    public void drawImage(Bitmap2 img, int x, int y, int w, int h) {
        if (img == null || img.isRecycled()) {
            return;
        }
        GlBitmap b = img.getGlImage();
        painter.drawTexture(b, 0, 0, b.getWidth(), b.getHeight(), 0, x, y, w, h, alpha / 255f);
    }

    @Override
    public void clear() {
        GL10 gl = GlSupport.gl;
        if (gl != null) {
            // Clears whichever framebuffer is bound to transparent black, so begin must select the
            // target first.
            gl.glClearColor(0, 0, 0, 0);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
