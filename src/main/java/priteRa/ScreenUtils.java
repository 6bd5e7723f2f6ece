/*
 * Answers two questions about the screen from a Context: whether an Activity runs in multi-window
 * mode, and the status bar height.
 */
package priteRa;

import android.app.Activity;
import android.content.Context;

public final class ScreenUtils {
    public static boolean isInMultiWindow(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A lookup that finds no dimen returns 0, so the height is 0.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
