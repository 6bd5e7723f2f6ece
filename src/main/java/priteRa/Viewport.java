package priteRa;

/**
 * The screen of the software mode: width and height in base-dpi units (what pages and maps draw
 * on), the real pixel size, and the default font.
 */
public class Viewport {
    public static int width;
    public static int height;
    public static int realWidth;
    public static int realHeight;
    public static BitmapBuilder defaultBuilder;
}
