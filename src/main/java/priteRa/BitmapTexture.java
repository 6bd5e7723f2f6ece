package priteRa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap as an OpenGL ES texture. GL ES 1 textures have power-of-two sides, so the bitmap sits
 * in the top-left of a padded texture. A new GL context (Bitmap2.init) makes every texture upload
 * again on its next use.
 */
public class BitmapTexture {
    /** Bumped for each new GL context; textures of an older one are gone. */
    public static int generation;

    public Bitmap bitmap;
    public int width;
    public int height;
    public int textureId = -1;
    public int uploadedIn = -1;
    public int idGeneration = -1;
    public boolean smooth;

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /** The text in the font face name, colour 0xRRGGBB and pixel size, on a transparent bitmap. */
    public BitmapTexture(String text, String fontName, int color, int size) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000 | color);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        height = Math.max(1, fm.descent - fm.ascent);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
    }

    public static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    public int getPaddedWidth() {
        return powerOfTwo(width);
    }

    public int getPaddedHeight() {
        return powerOfTwo(height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
        uploadedIn = -1;
    }

    /** The texture id, uploading first where needed. */
    public int getTextureId() {
        upload(GlSupport.gl);
        return textureId;
    }

    /** Uploads the bitmap unless this context already has it. */
    public void upload(GL10 gl) {
        if (gl == null || uploadedIn == generation) {
            return;
        }
        if (textureId < 0 || idGeneration != generation) {
            idGeneration = generation;
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        int filter = smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        Bitmap padded = Bitmap.createBitmap(getPaddedWidth(), getPaddedHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(padded).drawBitmap(bitmap, 0, 0, null);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, padded, 0);
        padded.recycle();
        uploadedIn = generation;
    }

    /** Deletes the GL texture and the bitmap. */
    public void free(GL10 gl) {
        if (gl != null && textureId >= 0 && idGeneration == generation) {
            gl.glDeleteTextures(1, new int[] {textureId}, 0);
        }
        textureId = -1;
        uploadedIn = -1;
        bitmap.recycle();
    }
}
