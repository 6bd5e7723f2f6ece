package engineBase;

/** Compile-time declarations of the BasePaint natives the pages call (the VM runs PaintOpcodes). */
public class BasePaint {
    public static native void setColor(int rgb);

    public static native void fillRect(int x, int y, int w, int h);

    public static native void drawString(String text, int x, int y, int anchor);

    public static native int getFontHeight();
}
