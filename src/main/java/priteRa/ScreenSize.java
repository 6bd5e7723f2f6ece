package priteRa;

/**
 * The screen of the OpenGL mode: the real pixel size, the view size and the off-screen texture
 * size, and the default font.
 */
public class ScreenSize {
    public static int width;
    public static int height;
    public static int viewWidth;
    public static int viewHeight;
    public static int textureWidth;
    public static int textureHeight;
    public static BitmapBuilder defaultBuilder;
}
