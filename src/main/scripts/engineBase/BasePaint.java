/*
 * Pages paint through these static natives: set a color, then fill, draw lines, text or named
 * images.
 */
package engineBase;

/** Compile-time declarations of the BasePaint natives the pages call (the VM runs PaintOpcodes). */
public class BasePaint {
    public static native void setColor(int rgb);

    public static native void fillRect(int x, int y, int width, int height);

    public static native void drawLine(int x1, int y1, int x2, int y2);

    public static native void drawString(String text, int x, int y, int anchor);

    /**
     * Returns an int; the call takes a box, a line spacing and the index of the first line to
     * draw.
     */
    public static native int drawStringRect(String text, int x, int y, int width, int height, int lineSpace, int firstLine);

    public static native boolean createImage(String name, int width, int height, boolean alpha);

    public static native void setCurGraphics(String name);

    public static native void resetCurGraphics();

    public static native boolean drawImage(String name, int x, int y, int width, int height);

    public static native int getFontHeight();
}
