/*
 * Answers questions about the display cutout of an activity's window and sets windows to lay out
 * around it; the cutout is read from the decor view's root insets, available from API 28.
 */
package priteRa;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/** The display cutout (notch) of the screen an activity shows on. */
public final class CutoutHelper {
    public static final CutoutHelper instance = new CutoutHelper();

    public static CutoutHelper getInstance() {
        return instance;
    }

    public boolean isCutoutSupported(Context context) {
        return Build.VERSION.SDK_INT >= 28;
    }

    public void applyCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Null below API 28, for a context that is not an Activity, or while the decor view has no
     * root insets yet (before it is attached).
     */
    private DisplayCutout cutout(Context context) {
        if (!isCutoutSupported(context) || !(context instanceof Activity)) {
            return null;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public boolean hasCutout(Context context) {
        return cutout(context) != null;
    }

    /**
     * Height of the cutout's safe inset at the top of the screen; 0 whenever no cutout can be
     * read.
     */
    public int getCutoutHeight(Context context) {
        DisplayCutout cutout = cutout(context);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
