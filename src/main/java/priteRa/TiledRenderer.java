package priteRa;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws textures as quads for a GlGraphics (its painter): the viewport and top-down projection,
 * and the texture coordinates of a region of a power-of-two padded texture under the eight
 * MIDP transforms (see Graphics). Tiled painting samples the nearest texel so tiles meet without
 * seams.
 */
public class TiledRenderer {
    public int viewX;
    public int viewWidth;
    public int viewHeight;
    public boolean smooth = true;

    /** Tile layers draw on g: nearest-texel sampling. */
    public static void setTiled(Graphics g) {
        ((GlGraphics) g).getPainter().smooth = false;
    }

    public void setViewport(int x, int width, int height) {
        viewX = x;
        viewWidth = width;
        viewHeight = height;
        apply(GlSupport.gl);
    }

    public void apply(GL10 gl) {
        if (gl == null) {
            return;
        }
        gl.glViewport(viewX, 0, viewWidth, viewHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, viewWidth, viewHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /** The whole image scaled into the rectangle, transformed. */
    public void drawImage(GlBitmap image, int x, int y, int width, int height, int transform) {
        drawTexture(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, width, height, 1f);
    }

    /** Region (sx, sy, sw, sh) of the image into (dx, dy, dw, dh) at opacity alpha 0..1. */
    public void drawTexture(GlBitmap image, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int dw, int dh, float alpha) {
        GL10 gl = GlSupport.gl;
        BitmapTexture texture = image.getTexture();
        if (gl == null || texture == null) {
            return;
        }
        int id = texture.getTextureId();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
        int filter = smooth && texture.smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
        gl.glColor4f(1f, 1f, 1f, alpha);
        float[] uv = texCoords(sx, sy, sw, sh, texture.getPaddedWidth(), texture.getPaddedHeight(),
                image.glTexture != null ? image.getHeight() : -1, transform);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(uv));
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(quad(dx, dy, dw, dh)));
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        GlSupport.drawCount++;
    }

    /** Corners top-left, top-right, bottom-left, bottom-right (a triangle strip). */
    public static float[] quad(float x, float y, float w, float h) {
        return new float[] {x, y, x + w, y, x, y + h, x + w, y + h};
    }

    /**
     * Texture coordinates for the quad corners showing region (sx, sy, w, h) of a texture padded
     * to pw x ph under transform. A render target (rendered bottom-up) passes its height as
     * flippedHeight, else -1.
     */
    public static float[] texCoords(int sx, int sy, int w, int h, int pw, int ph, int flippedHeight, int transform) {
        float u0 = (float) sx / pw, u1 = (float) (sx + w) / pw;
        float v0 = (float) sy / ph, v1 = (float) (sy + h) / ph;
        if (flippedHeight >= 0) {
            v0 = (float) (flippedHeight - sy) / ph;
            v1 = (float) (flippedHeight - sy - h) / ph;
        }
        float[] corners = {0, 0, 1, 0, 0, 1, 1, 1};
        float[] uv = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = corners[i], y = corners[i + 1], a, b;
            switch (transform) {
                case 1: a = x; b = 1 - y; break;
                case 2: a = 1 - x; b = y; break;
                case 3: a = 1 - x; b = 1 - y; break;
                case 4: a = y; b = x; break;
                case 5: a = y; b = 1 - x; break;
                case 6: a = 1 - y; b = x; break;
                case 7: a = 1 - y; b = 1 - x; break;
                default: a = x; b = y; break;
            }
            uv[i] = u0 + a * (u1 - u0);
            uv[i + 1] = v0 + b * (v1 - v0);
        }
        return uv;
    }

    public static FloatBuffer buffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
