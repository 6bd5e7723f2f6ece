package priteRa;

import android.app.ActivityManager;
import android.content.Context;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * The drawing mode: 0 software (GlView, Canvas), otherwise OpenGL ES (GameView), and the GL
 * context of the OpenGL mode.
 */
public class GlSupport {
    /** 0 until pickMode chooses. */
    public static int mode = 0;
    public static GL10 gl;
    /** Draw calls since the last Graphics.begin. */
    public static int drawCount;

    public static int getMode() {
        return mode;
    }

    /** Chooses the mode for this device (GameActivity, first): 1 where it offers OpenGL ES 1 or later, else 0. */
    public static int pickMode(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mode = am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x10000 ? 1 : 0;
        return mode;
    }

    public static void setGl(GL10 gl10) {
        gl = gl10;
    }

    public static boolean supportsFramebufferObject(GL10 gl10) {
        String extensions = gl10.glGetString(GL10.GL_EXTENSIONS);
        return gl10 instanceof GL11ExtensionPack && extensions != null
                && extensions.contains("GL_OES_framebuffer_object");
    }

    public static int getDrawCount() {
        return drawCount;
    }

    /** 0 when there is no context or it ran out of memory, else 1. */
    public static int getGlStatus() {
        if (gl == null || gl.glGetError() == GL10.GL_OUT_OF_MEMORY) {
            return 0;
        }
        return 1;
    }
}
