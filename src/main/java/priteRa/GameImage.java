/*
 * Holds an Android Bitmap together with a Canvas and CanvasGraphics that are created on the first
 * getGraphics call. Static factories make images blank, from an asset path, from a stream or from
 * a pixel array. adjustColor builds a tinted copy by reading the pixels, changing them and passing
 * them to fromPixels. loadAsset needs setActivity to have been called whenever ResourceFiles does
 * not supply the path. A failed decode leaves bitmap null, so width and height then read as 0.
 */
package priteRa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

public class GameImage {

    /**
     * A 1x1 bitmap that is swapped into a released canvas so the canvas no longer points at this
     * image's bitmap.
     */
    public static Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    public Bitmap bitmap;
    public Canvas canvas;
    public CanvasGraphics graphics;
    public static Activity activity;

    public static void setActivity(Activity activity) {
        GameImage.activity = activity;
    }

    /**
     * Builds a canvas over the current bitmap only if none exists, then caches the graphics
     * wrapper for later calls.
     */
    public CanvasGraphics getGraphics() {
        if (graphics == null) {
            if (canvas == null) {
                canvas = new Canvas();
                canvas.setBitmap(bitmap);
            }
            graphics = new CanvasGraphics(canvas);
        }
        return graphics;
    }

    public int getHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        }
        return 0;
    }

    public int getWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        }
        return 0;
    }

    /**
     * The canvas is released before recycling so it is not left pointing at a recycled bitmap.
     */
    public void recycle() {
        releaseCanvas();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void releaseCanvas() {
        if (canvas != null) {
            canvas.setBitmap(placeholderBitmap);
            canvas = null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static GameImage createBlank(int width, int height, boolean alpha) {
        GameImage gameImage = new GameImage();
        // alpha chooses ARGB_8888, which has an alpha channel; otherwise RGB_565 is used, which
        // has none.
        gameImage.bitmap = Bitmap.createBitmap(width, height,
                alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        return gameImage;
    }

    public static GameImage loadAsset(String path) {
        GameImage gameImage = new GameImage();
        InputStream in = null;
        try {
            in = ResourceFiles.open(path);
            // ResourceFiles is tried first, and a null stream falls back to the packaged assets.
            if (in == null) {
                in = activity.getAssets().open(path);
            }
            // Decode failures are only printed, so the returned image may hold a null bitmap
            // rather than being null itself.
            gameImage.bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return gameImage;
    }

    public static GameImage fromStream(InputStream stream) {
        GameImage gameImage = new GameImage();
        try {
            gameImage.bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameImage;
    }

    /**
     * pixels is read row by row with a stride of width; returns null instead of an image if
     * creation throws.
     */
    public static GameImage fromPixels(int[] pixels, int width, int height) {
        try {
            GameImage gameImage = new GameImage();
            gameImage.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            gameImage.bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return gameImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * alpha is a percentage scaled to 0-255, e.g. 50 gives 127. A negative alpha keeps each
     * pixel's own alpha, and pixels equal to 0 keep it as well. r, g and b are added per channel
     * and kept within 0-255. Returns a new image and leaves the source unchanged.
     */
    public static GameImage adjustColor(Bitmap bitmap, int alpha, int r, int g, int b) {
        if (bitmap == null) {
            return null;
        }
        try {
            int size = bitmap.getWidth() * bitmap.getHeight();
            if (alpha >= 0) {
                alpha = (alpha * 255) / 100;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[size];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index matching the stride passed to getPixels.
                    int idx = width * y + x;
                    int pixel = pixels[idx];
                    int pixelB = pixel & 0xff;
                    int pixelG = (pixel >> 8) & 0xff;
                    int pixelR = (pixel >> 16) & 0xff;
                    pixelR += r;
                    if (pixelR > 255) {
                        pixelR = 255;
                    } else if (pixelR < 0) {
                        pixelR = 0;
                    }
                    pixelG += g;
                    if (pixelG > 255) {
                        pixelG = 255;
                    } else if (pixelG < 0) {
                        pixelG = 0;
                    }
                    pixelB += b;
                    if (pixelB > 255) {
                        pixelB = 255;
                    } else if (pixelB < 0) {
                        pixelB = 0;
                    }
                    // The pixel is overwritten with only the new alpha in its top byte; the colour
                    // bytes are rebuilt on the next line.
                    if (pixel != 0 && alpha >= 0) {
                        pixel = alpha << 24;
                    }
                    // -16777216 is the mask 0xFF000000, which keeps the alpha byte. Example: pixel
                    // 0xFF102030 with alpha 50 (127, 0x7F), r 10, g 0 and b -100 gives R 0x1A, G
                    // 0x20 and B clamped to 0, so 0x7F1A2000.
                    pixel = (pixel & -16777216) + (pixelR << 16 & 0xff0000) + (pixelG << 8 & 0xff00) + (pixelB & 0xff);
                    pixels[idx] = pixel;
                }
            }
            return fromPixels(pixels, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught; fromPixels may also return null on its own.
        return null;
    }
}
