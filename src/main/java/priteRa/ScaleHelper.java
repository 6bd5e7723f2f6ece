package priteRa;

/**
 * Extra screen width (e.g. a system bar the display metrics leave out), in pixels; the views
 * convert it to base-dpi units and add it to the real width below Android 9.
 */
public class ScaleHelper {
    public static int extraWidth;

    public static int getExtraWidth() {
        return extraWidth;
    }

    public static void setExtraWidth(int width) {
        extraWidth = width;
    }
}
