package priteRa;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The pages' BasePaint natives (PaintOpcodes): shapes, clip, colour, fonts, text and named images
 * on the current Graphics. The current Graphics is the screen bound for the frame, or a named
 * image after setCurGraphics. Text rectangles wrap with TextUtils2.wrapText and draw a line every
 * font height + lineSpace, from line firstLine on, while lines fit in the height.
 */
public class NativePaint {
    public static Graphics screen;
    public static Graphics current;
    public static BitmapBuilder defaultFont = new BitmapBuilder(16);
    public static BitmapBuilder font = defaultFont;
    public static Hashtable<String, Bitmap2> images = new Hashtable<String, Bitmap2>();

    /** Drops the named images and goes back to the screen. */
    public static void init() {
        clearImage();
        current = screen;
    }

    /** The frame's screen: drawing goes there until setCurGraphics. */
    public static void bindGraphics(Graphics g) {
        bind(g);
        attach(g);
    }

    /** The screen that resetCurGraphics returns to. */
    public static void bind(Graphics g) {
        screen = g;
    }

    /** Where drawing goes, with the current font. */
    public static void attach(Graphics g) {
        current = g;
        if (g != null) {
            g.setBuilder(font);
        }
    }

    /** The default font. */
    public static void attach(BitmapBuilder f) {
        defaultFont = f;
        setFont(f);
    }

    public static void setGraphics(Graphics g) {
        attach(g);
    }

    public static void resetDefaultFont() {
        setFont(defaultFont);
    }

    public static void setFont(BitmapBuilder f) {
        font = f;
        TextUtils2.fontMetrics = f; // pages' own wraps measure with the current font too
        if (current != null) {
            current.setBuilder(f);
        }
    }

    public static void setFont(int face, int style) {
        setFont(BitmapBuilder.get(face, style, defaultFont.size));
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public static void setColor(int rgb) {
        current.setColor(rgb);
    }

    public static void setClip(int x, int y, int width, int height) {
        current.setClip(x, y, width, height);
    }

    public static int[] getClip() {
        return current.getClip();
    }

    public static void drawRect(int x, int y, int width, int height) {
        current.drawRect(x, y, width, height);
    }

    public static void fillRect(int x, int y, int width, int height) {
        current.fillRect(x, y, width, height);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        current.drawLine(x1, y1, x2, y2);
    }

    /** Circle of radius r around (x, y). */
    public static void drawArc(int x, int y, int r) {
        current.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
    }

    public static void fillArc(int x, int y, int r) {
        current.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
    }

    /** Fills in colour rgb (which stays the colour) at opacity alpha 0..255. */
    public static void fillAlphaRect(int rgb, int x, int y, int width, int height, int alpha) {
        current.setColor(rgb);
        current.setAlpha(alpha);
        current.fillRect(x, y, width, height);
        current.setAlpha(255);
    }

    public static void drawString(String text, int x, int y, int anchor) {
        current.drawString(text, x, y, anchor);
    }

    public static int getStringWidth(String text) {
        return font.stringWidth(text);
    }

    /** Returns the number of lines the text takes at this width. */
    public static int drawStringRect(String text, int x, int y, int width, int height, int lineSpace, int firstLine) {
        return drawLines(text, x, y, width, height, lineSpace, firstLine)[0];
    }

    /** In colour rgb; returns {lines the text takes, lines drawn}. */
    public static int[] drawStrRect(String text, int x, int y, int width, int height, int lineSpace, int firstLine, int rgb) {
        current.setColor(rgb);
        return drawLines(text, x, y, width, height, lineSpace, firstLine);
    }

    /** In the current colour, on the rectangle filled with bgColor when drawBg. */
    public static int[] drawStrRect(String text, int bgColor, int x, int y, int width, int height, int lineSpace, int firstLine, boolean drawBg) {
        if (drawBg) {
            int rgb = current.getColor();
            current.setColor(bgColor);
            current.fillRect(x, y, width, height);
            current.setColor(rgb);
        }
        return drawLines(text, x, y, width, height, lineSpace, firstLine);
    }

    static int[] drawLines(String text, int x, int y, int width, int height, int lineSpace, int firstLine) {
        TextUtils2.fontMetrics = font; // the wrap measures with the font it draws in
        String[] lines = TextUtils2.wrapText(text, width, 0);
        int step = font.getHeight() + lineSpace;
        int drawn = 0;
        for (int i = Math.max(firstLine, 0); i < lines.length && (drawn + 1) * step - lineSpace <= height; i++) {
            current.drawString(lines[i], x, y + drawn * step, 20);
            drawn++;
        }
        return new int[] {lines.length, drawn};
    }

    /** The whole named image scaled into the rectangle; false when there is no such image. */
    public static boolean drawImage(String name, int x, int y, int width, int height) {
        Bitmap2 image = images.get(name);
        if (image == null) {
            return false;
        }
        current.drawImage(image, x, y, width, height);
        return true;
    }

    /** Graphics.drawRegion of the named image. */
    public static boolean drawImage(String name, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
        Bitmap2 image = images.get(name);
        if (image == null) {
            return false;
        }
        current.drawRegion(image, sx, sy, width, height, transform, x, y, anchor);
        return true;
    }

    /** A blank off-screen image (with an alpha channel when alpha). */
    public static boolean createImage(String name, int width, int height, boolean alpha) {
        images.put(name, Bitmap2.create(width, height, alpha));
        return true;
    }

    /** An image decoded from PNG (or other) bytes; false when they do not decode. */
    public static boolean createImage(String name, byte[] data) {
        Bitmap2 image = Bitmap2.decode(new ByteArrayInputStream(data));
        if (image == null) {
            return false;
        }
        images.put(name, image);
        return true;
    }

    /** The image file of that name, from the downloaded files or the assets. */
    public static void newImage(String name) {
        Bitmap2 image = GlSupport.getMode() != 0 ? Bitmap2.wrap(GlBitmap.loadFromAssets(name))
                : Bitmap2.wrap(GameImage.loadAsset(name));
        if (image != null) {
            images.put(name, image);
        }
    }

    public static boolean isImageExist(String name) {
        return images.containsKey(name);
    }

    public static int getImageWidth(String name) {
        Bitmap2 image = images.get(name);
        return image == null ? 0 : image.getWidth();
    }

    public static int getImageHeight(String name) {
        Bitmap2 image = images.get(name);
        return image == null ? 0 : image.getHeight();
    }

    public static void clearImage(String name) {
        Bitmap2 image = images.remove(name);
        if (image != null) {
            image.recycle();
        }
    }

    public static void clearImage() {
        Enumeration<String> names = images.keys();
        while (names.hasMoreElements()) {
            clearImage(names.nextElement());
        }
    }

    /** Drawing goes to the named image until resetCurGraphics. */
    public static void setCurGraphics(String name) {
        Bitmap2 image = images.get(name);
        if (image != null) {
            target(image.getGraphics());
        }
    }

    public static void resetCurGraphics() {
        target(screen);
    }

    /** Makes the named image transparent. */
    public static void clearGraphics(String name) {
        Bitmap2 image = images.get(name);
        if (image != null) {
            Graphics was = current;
            target(image.getGraphics());
            current.clear();
            target(was);
        }
    }

    /** attach, and in OpenGL mode bind g's framebuffer too, keeping the frame's draw count. */
    static void target(Graphics g) {
        if (g instanceof GlGraphics) {
            int drawn = GlSupport.drawCount;
            ((GlGraphics) g).begin();
            GlSupport.drawCount = drawn;
        }
        attach(g);
    }
}
