package priteRa;

/**
 * The drawing mode: 0 software (GlView, Canvas), otherwise OpenGL ES (GameView).
 */
public class GlSupport {
    public static int mode = 0;

    public static int getMode() {
        return mode;
    }
}
