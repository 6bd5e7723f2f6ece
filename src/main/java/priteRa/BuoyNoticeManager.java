/*
 * Keeps one floating notice view per process in a singleton and attaches it to the window manager
 * as its own window. showNotice builds the view and adds it hidden, using parameters from
 * createLayoutParams. showView then recomputes the offset and margins in updateLayout and makes
 * the view visible. hideView only hides the view, while hideNotice detaches it and drops the
 * reference. The view and its layout parameters are shared fields, so createLayoutParams and
 * updateLayout need a notice set first, and the view must already be attached because updateLayout
 * pushes changes through updateViewLayout.
 */
package priteRa;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BuoyNoticeManager {
    /**
     * Created when the class loads and returned by getInstance.
     */
    public static BuoyNoticeManager instance = new BuoyNoticeManager();
    /**
     * Null whenever no notice is attached; hideNotice resets it even when removal fails.
     */
    public TopNoticeView notice;
    /**
     * Rebuilt by createLayoutParams; updateLayout changes its y offset and hands this same object
     * to the window manager.
     */
    public WindowManager.LayoutParams layoutParams;

    public static BuoyNoticeManager getInstance() {
        return instance;
    }

    public void hideView() {
        TopNoticeView noticeView = this.notice;
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE);
        }
    }

    public void hideNotice(Context context) {
        if (context == null) {
            LogUtil.warn("BuoyAutoHideManager", "hideNotice error, activity is null!");
            return;
        }
        // The view is removed through the window manager of the given context, not the view's own
        // context. A failed removal is only logged, and the finally block clears the reference so
        // the next showNotice starts over.
        if (this.notice != null) {
            try {
                getWindowManager(context).removeView(this.notice);
            } catch (Exception unused) {
                LogUtil.warn("BuoyAutoHideManager", "removeNotice meet exception");
            } finally {
                this.notice = null;
            }
        }
    }

    public void showNotice(Context context) {
        if (context == null) {
            LogUtil.warn("BuoyAutoHideManager", "showNotice error, activity is null!");
            return;
        }
        // A closing activity gets no notice window.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            LogUtil.warn("BuoyAutoHideManager", "showNotice error, activity is finishing!");
            return;
        }
        try {
            // Detach any earlier notice with hideNotice first, since this assignment replaces the
            // reference without removing that view.
            this.notice = new TopNoticeView(context);
            WindowManager.LayoutParams params = createLayoutParams();
            // Added hidden so nothing shows until showView runs updateLayout and makes it visible.
            this.notice.setVisibility(View.GONE);
            getWindowManager(context).addView(this.notice, params);
            LogUtil.info("BuoyAutoHideManager", "end showNotice");
        } catch (Exception e) {
            LogUtil.warn("BuoyAutoHideManager", "createNotice hide notice meet exception");
            // On any failure the half-created view is hidden and then detached through hideNotice,
            // which also clears the field.
            TopNoticeView noticeView = this.notice;
            if (noticeView != null) {
                noticeView.setVisibility(View.GONE);
            }
            hideNotice(context);
        }
    }

    public void showView() {
        if (this.notice != null) {
            // Offsets are recomputed before each show, so rotation or cutout changes since the
            // last show are applied.
            updateLayout();
            this.notice.setVisibility(View.VISIBLE);
        }
    }

    public final WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final WindowManager.LayoutParams createLayoutParams() {
        // Requires notice to be set, because the window type depends on its context.
        Context context = this.notice.getContext();
        // An Activity context of any other package gets a plain application window that does not
        // take focus. The listed package, or a non-Activity context, gets an overlay window that
        // also passes outside touches to windows behind and may lay out over the whole screen.
        if (!"com.huawei.hwid".equals(context.getPackageName()) && (context instanceof Activity)) {
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
        this.layoutParams.gravity = Gravity.TOP;
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.setTitle("com.huawei.hms.game.circle");
        // Cutout mode is applied only when the device reports cutout support and the buoy is in
        // global mode.
        if (CutoutHelper.getInstance().isCutoutSupported(context) && BuoyManager.getInstance().isGlobalMode()) {
            CutoutHelper.getInstance().applyCutoutMode(this.layoutParams);
        }
        return this.layoutParams;
    }

    public void setNotice(TopNoticeView noticeView) {
        if (noticeView != null) {
            this.notice = noticeView;
            // layoutParams is rebuilt from the new view's context before updateLayout uses it. The
            // view must already be attached, since updateLayout calls updateViewLayout.
            this.layoutParams = createLayoutParams();
            updateLayout();
        }
    }

    public boolean isTouchInNotice(float x, float y) {
        TopNoticeView noticeView = this.notice;
        if (noticeView != null) {
            Context context = noticeView.getContext();
            int[] location = new int[2];
            // An Activity in multi-window mode or not full screen is measured in window
            // coordinates; every other case uses screen coordinates.
            if ((context instanceof Activity) && (ScreenUtils.isInMultiWindow(context) || !CutoutHelper.getInstance().isFullScreen((Activity) context))) {
                this.notice.getNoticeView().getLocationInWindow(location);
            } else {
                this.notice.getNoticeView().getLocationOnScreen(location);
            }
            int left = location[0];
            int top = location[1];
            int right = this.notice.getNoticeView().getWidth() + left;
            int bottom = top + this.notice.getNoticeView().getHeight();
            // There is no top bound: with left 0, width 1080, top 80 and height 200, the point
            // (500, 10) counts as inside because 10 <= 280.
            if (x >= left && x <= right && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    public void setShowBackground(boolean show) {
        TopNoticeView noticeView = this.notice;
        if (noticeView != null) {
            noticeView.setShowBackground(show);
        }
    }

    public boolean isMindEnabled(Context context) {
        // Returns true for any stored mode other than "nomind", including null.
        return !"nomind".equals(SettingsStore.getInstance().getMindMode(context));
    }

    public final void updateLayout() {
        TopNoticeView noticeView = this.notice;
        if (noticeView != null) {
            Context context = noticeView.getContext();
            // y becomes the cutout height only for a full-screen, single-window Activity or,
            // outside an Activity, in global mode. Other cutout cases keep the previous y, and no
            // cutout resets it to 0.
            if (CutoutHelper.getInstance().hasCutout(context)) {
                if (context instanceof Activity) {
                    if (CutoutHelper.getInstance().isFullScreen((Activity) context) && !ScreenUtils.isInMultiWindow(context)) {
                        this.layoutParams.y = CutoutHelper.getInstance().getCutoutHeight(context);
                    }
                } else if (BuoyManager.getInstance().isGlobalMode()) {
                    this.layoutParams.y = CutoutHelper.getInstance().getCutoutHeight(context);
                }
            } else {
                this.layoutParams.y = 0;
            }
            Configuration configuration = context.getResources().getConfiguration();
            // A null configuration counts as landscape. The copied params keep the
            // background's other layout values, and only the top margin becomes the status bar
            // height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (configuration != null ? configuration.orientation
                    : Configuration.ORIENTATION_LANDSCAPE) == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout linearLayout = (LinearLayout) this.notice.findViewById(ResourceUtils.getId("top_notice_bg"));
                if (linearLayout != null && (linearLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                    FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(params);
                    newParams.setMargins(0, ScreenUtils.getStatusBarHeight(context), 0, 0);
                    linearLayout.setLayoutParams(newParams);
                }
            }
            // The window manager rejects a view that is not attached, which is why showNotice adds
            // the view before showView calls this.
            getWindowManager(context).updateViewLayout(this.notice, this.layoutParams);
        }
    }
}
