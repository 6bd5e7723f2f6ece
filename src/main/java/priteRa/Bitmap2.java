/*
 * Wraps one image for whichever rendering mode GlSupport reports: create, decode and
 * createSubImage each check the mode and fill one of image or glImage, and the later calls use
 * whichever is filled. The wrap methods return null when the underlying bitmap or texture is
 * absent, so callers of create and decode must check for null. getGraphics builds its GL drawing
 * surface once and keeps it.
 */
package priteRa;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * An image that resources and the paint natives draw: a GameImage in
 * software mode (GlSupport.getMode() == 0), a GlBitmap in OpenGL mode.
 */
public class Bitmap2 {
    public GameImage image;
    public GlBitmap glImage;
    public Graphics graphics;

    /**
     * Both image kinds keep the activity, so either mode can load through it.
     */
    public static void setActivity(Activity activity) {
        GameImage.setActivity(activity);
        GlBitmap.setActivity(activity);
    }

    /** A new GL context: every texture uploads again. */
    public static void init(Activity activity) {
        setActivity(activity);
        // Each BitmapTexture compares its recorded generation with this counter, so incrementing
        // it is what makes their ids and uploads stale.
        BitmapTexture.generation++;
    }

    /** alpha: a bitmap with an alpha channel (ARGB_8888), else RGB_565. */
    public static Bitmap2 create(int width, int height, boolean alpha) {
        // The mode is read at every call, so a Bitmap2 made before a mode change keeps its old
        // kind.
        if (GlSupport.getMode() != 0) {
            return wrap(GlBitmap.createBlank(width, height, alpha));
        }
        return wrap(GameImage.createBlank(width, height, alpha));
    }

    /** Null when the stream does not decode. */
    public static Bitmap2 decode(InputStream in) {
        if (GlSupport.getMode() != 0) {
            return wrap(GlBitmap.decodeStream(in));
        }
        return wrap(GameImage.fromStream(in));
    }

    public static Bitmap2 createSubImage(Bitmap source, int x, int y, int width, int height) {
        // The region must lie inside source, or createBitmap throws.
        Bitmap part = Bitmap.createBitmap(source, x, y, width, height);
        if (GlSupport.getMode() != 0) {
            // In GL mode the cropped bitmap becomes a texture, and the GlBitmap's size is taken
            // from the requested width and height.
            GlBitmap b = new GlBitmap();
            b.texture = new BitmapTexture(part);
            b.width = width;
            b.height = height;
            return wrap(b);
        }
        GameImage img = new GameImage();
        img.bitmap = part;
        return wrap(img);
    }

    public static Bitmap2 wrap(GameImage img) {
        // A failed decode arrives here as null and is passed on as null.
        if (img == null || img.bitmap == null) {
            return null;
        }
        Bitmap2 b = new Bitmap2();
        b.image = img;
        return b;
    }

    public static Bitmap2 wrap(GlBitmap img) {
        if (img == null || img.texture == null) {
            return null;
        }
        Bitmap2 b = new Bitmap2();
        b.glImage = img;
        return b;
    }

    public GameImage getImage() {
        return image;
    }

    public GlBitmap getGlImage() {
        return glImage;
    }

    public Graphics getGraphics() {
        // The software image supplies its own Graphics; the GL one is created on first use at
        // glImage's size and kept in graphics.
        if (image != null) {
            return image.getGraphics();
        }
        if (graphics == null) {
            graphics = new GlGraphics(glImage, glImage.getWidth(), glImage.getHeight());
        }
        return graphics;
    }

    public int getWidth() {
        // One of image or glImage must be set, or this throws NullPointerException.
        return image != null ? image.getWidth() : glImage.getWidth();
    }

    public int getHeight() {
        return image != null ? image.getHeight() : glImage.getHeight();
    }

    public boolean isRecycled() {
        if (image != null) {
            return image.bitmap == null || image.bitmap.isRecycled();
        }
        // BitmapTexture.free recycles the texture's bitmap, so a freed GL image reports recycled
        // here.
        return glImage.texture == null || glImage.texture.bitmap.isRecycled();
    }

    public void recycle() {
        if (image != null) {
            image.recycle();
        } else {
            glImage.recycle();
        }
    }
}
