/*
 * Shows a floating toolkit: a round roller view and a toolbox view held in one FloatToolkitLayout,
 * added to the WindowManager as a translucent, non-focusable application window anchored top-left.
 * All state is static and shared. The first createFloatView call runs initial, which derives sizes
 * from the roller drawable and builds the shared layout params and animations, then creates the
 * views and adds the window. The Remove, Readd, showHalf and Orientation methods then swap
 * children, shift wmParams.x and switch between left and right layout params. Most methods
 * dereference mParentView, mFloatBox or wmParams, so createFloatView must have run first.
 */
package com.telrolia.sdk.UI.floatToolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;

/**
 * 透明浮点管理器 此类显现的样式是 一个显示的圆型浮点工具 以及一个置于 其左或右方的的 方体浮点工具箱 点击后便可 显现其具体的工具箱内容
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FloatToolkit {
    public static final int FloatToolkit_Orientation_LEFT = 1;
    public static final int FloatToolkit_Orientation_RIGHT = 2;
    /**
     * Set by createFloatView and toggled by OrientationInformChange. LEFT means the window sits
     * against the right screen edge with the box to the left of the roller; RIGHT means the window
     * is at x 0.
     */
    public static int FloatToolkit_Orientation;
    public static final String TAG = "FloatService";// 调试用
    /**
     * Duration in milliseconds of every rotate and scale animation built in initial.
     */
    public static final int ANIMATION_DURATION = 100;

    public static final int Device_StandardDPI = 160;
    public static int Device_DPI;
    /**
     * Pixel sizes derived in initial from the roller bitmap width. With Roller_SIZE 60 and a
     * non-blank share_class: BOX_W 490, Toolkit_W 510, Toolkit_H 60, BOX_SHOW_W 450.
     */
    public static int Roller_SIZE;
    public static int BOX_W;
    public static int BOX_SHOW_W;
    public static int Toolkit_W, Toolkit_H;
    /**
     * Copied from createFloatView's isSingleTap. When OrientationInformChange switches to LEFT,
     * false gives the roller the right params (x 0) and true gives it the left params.
     */
    public static boolean isSelected = true;

    /**
     * Shared by every layout change and created only once. Left: roller at x Toolkit_W -
     * Roller_SIZE, box at 0. Right: roller at 0, box at Roller_SIZE / 3.
     */
    public static AbsoluteLayout.LayoutParams roller_left_layoutparams, roller_right_layoutparams,
    box_left_layoutparams, box_right_layoutparams;
    public static WindowManager mWindowManager;
    public static ViewGroup mParentView;
    public static FloatToolkitView mFloatRoller;
    public static FloatToolkitBox mFloatBox;
    /**
     * The one set of window params. The Remove, Readd and showHalf methods shift its x instead of
     * rebuilding it.
     */
    public static WindowManager.LayoutParams wmParams;
    public static ScaleAnimation left_scaleAnimation, left_back_scaleAnimation, right_scaleAnimation, right_back_scaleAnimation;
    public static RotateAnimation rotateAnimation, back_rotateAnimation;
    public static AnimationListener aniListener;

    /**
     * 初始化
     */
    public static void initial() {
        // Attached only to the two rotate animations. When one ends it posts a re-measure of the
        // box and a window update to mParentView. The Runnable reads the static fields when it
        // runs, so it uses whichever parent and box are current at that moment.
        aniListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mParentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The box is measured with unspecified specs so that it takes its current
                        // size. updateViewLayout then makes the window manager lay the window out
                        // again with wmParams.
                        mFloatBox.onMeasure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        mWindowManager.updateViewLayout(mParentView, wmParams);
                    }
                });
            }
        };
        Activity context = TelroliaSDK.getContext();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Device_DPI = dm.densityDpi;
        // Roller_SIZE is the pixel width of the bitmap in the drawable named here, so that
        // drawable must exist in the host package.
        int id = context.getResources().getIdentifier("telrolia_float_b_s", "drawable", context.getPackageName());
        Roller_SIZE = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap().getWidth();
        // A non-blank TelroliaConfig.share_class makes the box one roller width wider: 8 instead
        // of 7 roller widths, plus 10 px.
        if (!Validator.isBlank(TelroliaConfig.share_class)) {

            BOX_W = Roller_SIZE * 8 + 10;

        } else {

            BOX_W = Roller_SIZE * 7 + 10;

        }
        Toolkit_H = Roller_SIZE;
        // Roller_SIZE * 2 is computed before dividing by 3. BOX_SHOW_W matches Toolkit_W -
        // Roller_SIZE up to integer rounding: both are 450 for Roller_SIZE 60 with share_class
        // set.
        Toolkit_W = BOX_W + Roller_SIZE / 3;
        BOX_SHOW_W = BOX_W - Roller_SIZE * 2 / 3;
        // 第一次初始化
        if (roller_left_layoutparams == null) {
            roller_left_layoutparams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Toolkit_W - Roller_SIZE, 0);
        }
        if (box_left_layoutparams == null) {
            box_left_layoutparams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 0, 0);
        }
        if (roller_right_layoutparams == null) {
            roller_right_layoutparams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 0, 0);
        }
        if (box_right_layoutparams == null) {
            box_right_layoutparams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Roller_SIZE / 3, 0);
        }
        if (rotateAnimation == null) {
            // One full turn about the view's centre; back_rotateAnimation turns the reverse way.
            // setFillAfter keeps the end state after the animation stops.
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(ANIMATION_DURATION);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(aniListener);
        }
        if (back_rotateAnimation == null) {
            back_rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            back_rotateAnimation.setDuration(ANIMATION_DURATION);
            back_rotateAnimation.setFillAfter(true);
            back_rotateAnimation.setAnimationListener(aniListener);
        }
        if (left_scaleAnimation == null) {
            // The pivot is RELATIVE_TO_SELF at 1.0, so the x scale collapses toward the view's right
            // edge. The left and right pairs are identical but separate instances.
            left_scaleAnimation = new ScaleAnimation(1.0f, .0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            left_scaleAnimation.setDuration(ANIMATION_DURATION);
            left_scaleAnimation.setFillAfter(true);
        }
        // The back scale animations grow the width from 0 to full about the same right-edge pivot.
        if (left_back_scaleAnimation == null) {
            left_back_scaleAnimation = new ScaleAnimation(.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            left_back_scaleAnimation.setDuration(ANIMATION_DURATION);
            left_back_scaleAnimation.setFillAfter(true);
        }
        if (right_scaleAnimation == null) {
            right_scaleAnimation = new ScaleAnimation(1.0f, .0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            right_scaleAnimation.setDuration(ANIMATION_DURATION);
            right_scaleAnimation.setFillAfter(true);
        }
        if (right_back_scaleAnimation == null) {
            right_back_scaleAnimation = new ScaleAnimation(.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            right_back_scaleAnimation.setDuration(ANIMATION_DURATION);
            right_back_scaleAnimation.setFillAfter(true);
        }
    }

    /**
     * 移除左侧Box
     */
    public static void RemoveLeftLayoutBox() {
        // Does nothing when needTool is false, which is the case after hide. Otherwise it removes
        // the window and adds a new parent that holds only the existing roller, which keeps its
        // current layout params. If the roller has the right params (x 0), as
        // onlyLeftOrientationLayout sets, shifting the window by BOX_SHOW_W leaves the roller
        // where it was on screen: 450 px for Roller_SIZE 60.
        if (TelroliaConfig.needTool) {
            mParentView.removeAllViews();
            mWindowManager.removeViewImmediate(mParentView);
            mParentView = null;
            mParentView = new FloatToolkitLayout(TelroliaSDK.getContext());
            mParentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mParentView.addView(mFloatRoller, 0);
            wmParams.x += BOX_SHOW_W;
            mWindowManager.addView(mParentView, wmParams);
        }
    }

    /**
     * 放回左侧Box
     */
    public static void ReaddLeftLayoutBox() {
        // Undoes RemoveLeftLayoutBox and showHalfLeftRoller. It reattaches box and roller,
        // restores the box width and moves the window back left by BOX_SHOW_W. It does not call
        // updateViewLayout itself.
        resetChildView();
        mFloatBox.w = BOX_W;
        wmParams.x -= BOX_SHOW_W;
        OrientationLeftLayout();
    }

    /**
     * 移除右侧Box
     */
    public static void RemoveRightLayoutBox() {
        // The right-side case keeps the same window at x 0 and only shrinks the box to width 0.
        // The parent is re-measured and the window updated, so the roller at x 0 stays in place.
        resetWindowSizeByBox(0);
        mWindowManager.updateViewLayout(mParentView, wmParams);
    }

    /**
     * 放回右侧Box
     */
    public static void ReaddRightLayoutBox() {
        // Restores the children and BOX_W, then the right params. The window itself is not updated
        // here.
        resetChildView();
        resetWindowSizeByBox(BOX_W);
        OrientationRightLayout();
    }

    /**
     * 重置容器大小
     *
     * @param size 工具箱宽度
     */
    public static void resetWindowSizeByBox(int size) {
        // Sets the box's w field, then measures the parent with unspecified specs so
        // FloatToolkitLayout recomputes its bounding size from the children.
        mFloatBox.w = size;
        mParentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * 重置子View子view顺序
     */
    public static void resetChildView() {
        // Box at index 0 and roller at index 1, so the roller is drawn over the box where they
        // overlap.
        mParentView.removeAllViews();
        mParentView.addView(mFloatBox, 0);
        mParentView.addView(mFloatRoller, 1);
    }

    /**
     * @function 隐藏浮点工具箱
     */
    public static void hide() {
        // The window stays attached, only invisible. Clearing needTool also turns
        // RemoveLeftLayoutBox and both showHalf methods into no-ops.
        mParentView.setVisibility(View.GONE);
        TelroliaConfig.needTool = false;
    }

    public static void OrientationRightLayout() {
        mFloatRoller.setLayoutParams(roller_right_layoutparams);
        mFloatBox.setLayoutParams(box_right_layoutparams);
    }

    public static void OrientationLeftLayout() {
        mFloatRoller.setLayoutParams(roller_left_layoutparams);
        mFloatBox.setLayoutParams(box_left_layoutparams);
    }

    /**
     * 切换左右方向并更新窗口位置
     */
    public static void OrientationInformChange() {
        // Toggles the side. For LEFT the window x is set to the full screen width, and isSelected
        // then picks the roller's params. For RIGHT the window moves to x 0. One updateViewLayout
        // applies the result in both cases.
        FloatToolkit_Orientation = (FloatToolkit_Orientation == FloatToolkit_Orientation_LEFT) ? FloatToolkit_Orientation_RIGHT
                : FloatToolkit_Orientation_LEFT;
        DisplayMetrics dm = new DisplayMetrics();
        TelroliaSDK.getContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int newWidth = dm.widthPixels;
        if (FloatToolkit_Orientation == FloatToolkit_Orientation_LEFT) {
            OrientationLeftLayout();
            wmParams.x = newWidth;
            if (!isSelected) {
                mFloatRoller.setLayoutParams(roller_right_layoutparams);
            } else {
                mFloatRoller.setLayoutParams(roller_left_layoutparams);
            }
        } else {
            wmParams.x = 0;
            OrientationRightLayout();
        }
        mWindowManager.updateViewLayout(mParentView, wmParams);
    }

    /**
     * 只剩下左侧漂浮点区域时的布局调整
     */
    public static void onlyLeftOrientationLayout() {
        // Puts the roller at x 0 and gives the box width 0 without measuring or updating the
        // window. Callers such as RemoveLeftLayoutBox do that afterwards.
        mFloatBox.w = 0;
        mFloatRoller.setLayoutParams(roller_right_layoutparams);
    }

    /**
     * 半隐藏左 过程
     */
    public static void showHalfLeftRoller() {
        // Works like RemoveLeftLayoutBox but replaces the roller with a new view. That view has no
        // params yet, so addView gives it the parent's default AbsoluteLayout params at 0, 0
        // before the BOX_SHOW_W shift. The old mFloatBox is kept but not attached.
        if (TelroliaConfig.needTool) {
            mParentView.removeAllViews();
            mWindowManager.removeViewImmediate(mParentView);
            mParentView = null;
            mParentView = new FloatToolkitLayout(TelroliaSDK.getContext());
            mParentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mFloatRoller = new FloatToolkitView(TelroliaSDK.getContext());
            mFloatRoller.resetRoller();
            mParentView.addView(mFloatRoller, 0);
            wmParams.x += BOX_SHOW_W;

            mWindowManager.addView(mParentView, wmParams);
        }
    }

    /**
     * 半隐藏右过程
     */
    public static void showHalfRightRoller() {
        // Right-side version: a new roller alone in a new parent, with the window at x 0.
        if (TelroliaConfig.needTool) {
            mParentView.removeAllViews();
            mWindowManager.removeViewImmediate(mParentView);
            mParentView = null;
            mParentView = new FloatToolkitLayout(TelroliaSDK.getContext());
            mParentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mFloatRoller = new FloatToolkitView(TelroliaSDK.getContext());
            mFloatRoller.resetRoller();
            mParentView.addView(mFloatRoller, 0);
            wmParams.x = 0;
            mWindowManager.addView(mParentView, wmParams);
        }
    }

    /**
     * @function 创建浮点工具 于此同时会显示浮点工具箱
     * @param startPos 起始位置
     * @param offsetX 随机位置时的横坐标
     * @param offsetY 随机位置时的纵坐标
     */
    public static void createFloatView(Constants.CATSFloatToolLocation startPos, int offsetX, int offsetY,
                                       boolean isSingleTap) {
        // Once a window exists, this only moves it to the current activity's WindowManager if that
        // manager differs, and it always returns early. startPos, the offsets and isSingleTap are
        // then ignored.
        Activity context = TelroliaSDK.getContext();
        int x = offsetX;
        int y = offsetY;
        if (mParentView != null) {
            // 立刻更新
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != mWindowManager) {
                mWindowManager.removeViewImmediate(mParentView);
                mWindowManager = windowManager;
                windowManager.addView(mParentView, wmParams);
            }
            return;
        }
        FloatToolkit.isSelected = isSingleTap;
        initial();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Preset locations override offsetX and offsetY; any other value keeps them. The middle
        // presets use half the screen height minus one roller size, for example 1920 / 2 - 60 =
        // 900.
        switch (startPos) {
            case CATSFloatToolLocation_RIGHTANDTOP:
                x = screenWidth;
                y = 0;
                break;
            case CATSFloatToolLocation_RIGHTANDMIDDLE:
                x = screenWidth;
                y = screenHeight / 2 - Roller_SIZE;
                break;
            case CATSFloatToolLocation_RIGHTANDBOTTOM:
                x = screenWidth;
                y = screenHeight - Roller_SIZE;
                break;
            case CATSFloatToolLocation_LEFTANDTOP:
                x = 0;
                y = 0;
                break;
            case CATSFloatToolLocation_LEFTANDMIDDLE:
                x = 0;
                y = screenHeight / 2 - Roller_SIZE;
                break;
            case CATSFloatToolLocation_LEFTANDBOTTOM:
                x = 0;
                y = screenHeight - Roller_SIZE;
                break;
            default:
                break;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        wmParams = new WindowManager.LayoutParams();
        // 应用窗口，半透明，不获取焦点
        wmParams.type = LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口到左上角
        // 这里的x,y就是当前游标窗口的位置呢啦……
        wmParams.y = y;
        // Only the side is taken from x. On the right half the window is pinned so its right edge
        // meets the screen edge: width 1080 and Toolkit_W 510 give x 570.
        if (x >= screenWidth / 2) {
            FloatToolkit_Orientation = FloatToolkit_Orientation_LEFT;
            wmParams.x = screenWidth - Toolkit_W;
        } else {
            wmParams.x = 0;
            FloatToolkit_Orientation = FloatToolkit_Orientation_RIGHT;
        }
        // 设置游标窗口的宽高
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        // The box is built with the BOX_W and Roller_SIZE just computed by initial.
        mFloatRoller = new FloatToolkitView(context);
        mFloatBox = new FloatToolkitBox(context, BOX_W, Roller_SIZE);
        mParentView = new FloatToolkitLayout(context);
        mParentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (FloatToolkit_Orientation == FloatToolkit_Orientation_LEFT) {
            OrientationLeftLayout();
        } else {
            OrientationRightLayout();
        }
        // The layout params are set before the children are attached, because FloatToolkitLayout
        // places its children by their AbsoluteLayout.LayoutParams (other kinds become x 0, y 0).
        resetChildView();
        // Clearing the layout transition stops child add and remove changes from being animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mParentView.setLayoutTransition(null);
        mWindowManager.addView(mParentView, wmParams);
        // After one second, selectedRoller runs on whatever roller mFloatRoller holds at that
        // time.
        mParentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFloatRoller.selectedRoller();

            }
        }, 1000);
    }

    /**
     * 退出
     */
    public static void exit() {
        // The window is taken off the screen and the references dropped. The next
        // createFloatView then takes the full creation path.
        if (mWindowManager != null && mParentView != null && mParentView.getParent() != null) {
            mWindowManager.removeViewImmediate(mParentView);
        }
        // Only these two references are cleared. The roller, box, wmParams, layout params and
        // animations stay set, and initial reuses any of these that are not null.
        mWindowManager = null;
        mParentView = null;
    }
}
