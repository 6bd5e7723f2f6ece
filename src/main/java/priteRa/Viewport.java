package priteRa;

/**
 * The screen: width and height in base-dpi units (what pages and maps draw on and cull against,
 * in both modes), the real pixel size of the software mode, and the default font.
 */
public class Viewport {
    public static int width;
    public static int height;
    public static int realWidth;
    public static int realHeight;
    public static BitmapBuilder defaultBuilder;
}
