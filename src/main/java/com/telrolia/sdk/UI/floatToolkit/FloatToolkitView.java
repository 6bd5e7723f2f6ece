/*
 * Draws a floating ball icon in an overlay window and turns touches on it into dragging, docking
 * to a screen edge, opening or closing a menu box, and shrinking to a half icon when idle.
 * onTouchEvent moves FloatToolkit.wmParams with the finger while dragging. On release it snaps the
 * window or switches side, and a release without a drag counts as a tap that calls selectedRoller.
 * Each release and each toggle stamps the static lastEvent and schedules hideRoller, whose delayed
 * task acts only if no later stamp has replaced it, so the icon halves after six idle seconds. The
 * window, layouts, animations, docked side and selection flag are all statics on FloatToolkit,
 * which this view reads and rewrites directly.
 */
package com.telrolia.sdk.UI.floatToolkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telrolia.sdk.TelroliaSDK;

public class FloatToolkitView extends View {

    /**
     * Size used when the parent does not impose an exact size; both values come from the normal,
     * unselected icon bitmap.
     */
    public int w;
    public int h;
    public BitmapDrawable bitmap_roller;
    public BitmapDrawable bitmap_roller_s;
    /**
     * Bitmap painted by onDraw. It is swapped between the full normal icon, the full selected icon
     * and a half slice of the normal icon.
     */
    public Bitmap roller;
    /**
     * Bounds of the painted bitmap placed at the view origin, rebuilt on each draw. The move
     * handler uses it to ignore moves inside the icon, and it is null until the first draw.
     */
    public Rect rect;

    public int roll_w;

    /**
     * Static state shared with the delayed hide task: isHide marks the half icon as showing, and
     * lastEvent holds the time of the latest touch or toggle, which a pending task compares
     * against.
     */
    public static boolean needHide = false;
    public static boolean isHide = false;
    public static long lastEvent = 0L;
    public boolean isMoving = false;
    public int x;
    public int y;
    public int lastX;
    public int lastY;

    /**
     * Offset at which the bitmap is drawn. resetRoller sets drawX only for the LEFT half slice,
     * and selectedRoller returns it to 0.
     */
    public int drawX;
    public int drawY;

    @SuppressWarnings("deprecation")
    public FloatToolkitView(Context context) {
        super(context);
        // Both icons are looked up by name in the host package and cast to BitmapDrawable, so each
        // must be a bitmap resource.
        bitmap_roller = (BitmapDrawable) context.getResources().getDrawable(
                context.getResources().getIdentifier("telrolia_float_b",
                        "drawable", context.getPackageName()));

        bitmap_roller_s = (BitmapDrawable) context.getResources().getDrawable(
                context.getResources().getIdentifier("telrolia_float_b_s",
                        "drawable", context.getPackageName()));

        h = bitmap_roller.getBitmap().getHeight();
        roll_w = bitmap_roller.getBitmap().getWidth();

        w = bitmap_roller.getBitmap().getWidth();
        // Starts on the selected icon, while the size fields above come from the normal one.
        roller = bitmap_roller_s.getBitmap();
    }

    /**
     * Schedules a collapse six seconds ahead; lastTime ties the task to the event that scheduled
     * it.
     */
    private void hideRoller(final long lastTime) {

        FloatToolkit.mParentView.postDelayed(new Runnable() {
            public void run() {
                Log.i("FloatToolKitView.hideRoller", "needHide=" + needHide);
                // Any newer event rewrites lastEvent, so only the task from the most recent event
                // passes this check; earlier tasks do nothing.
                if (!isHide && lastEvent == lastTime) {
                    Log.i("FloatToolKitView.hideRoller",
                            "FloatToolkit.FloatToolkit_Orientation="
                                    + FloatToolkit.FloatToolkit_Orientation);
                    // LEFT shows the left half of the icon, every other value the right
                    // half.
                    if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_LEFT) {
                        FloatToolkit.showHalfLeftRoller();
                    } else {
                        FloatToolkit.showHalfRightRoller();
                    }
                    needHide = true;
                    isHide = true;
                    FloatToolkit.isSelected = false;
                    // The roller is re-laid out with the right-side params whichever half was
                    // shown.
                    FloatToolkit.mParentView.updateViewLayout(
                            FloatToolkit.mFloatRoller,
                            FloatToolkit.roller_right_layoutparams);
                }
            }
        }, 1000 * 6);
    }

    /** 测量FloatRollerView */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
        // Every measure pass re-docks the window: RIGHT at x 0, LEFT at the
        // screen width, any other value leaves x unchanged.
        resetRollerPosition();
    }

    /** 测量高度 */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) { // match_parent , accurate
            result = specSize;
        } else {
            // Without EXACTLY the icon size is used, capped under AT_MOST: with h 80 and AT_MOST
            // 60 the result is 60, and with UNSPECIFIED it is 80.
            result = h;
            if (specMode == MeasureSpec.AT_MOST) { // wrap_content
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /** 测量宽度 */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) { // match_parent , accurate
            result = specSize;
        } else { // wrap_content
            // Same rule as measureHeight, applied to the icon width w.
            result = w;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void resetRollerPosition() {
        // Screen width is re-read on each call through the SDK's activity window manager.
        DisplayMetrics dm = new DisplayMetrics();
        TelroliaSDK.getContext().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels;

        if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_RIGHT) {
            FloatToolkit.wmParams.x = 0;
        } else if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_LEFT) {
            FloatToolkit.wmParams.x = screenWidth;
        }
        // Pushes the docking x to the overlay window that holds the whole floating UI.
        FloatToolkit.mWindowManager.updateViewLayout(FloatToolkit.mParentView,
                FloatToolkit.wmParams);
    }

    // 悬浮球 所在的 控件
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // drawX shifts the image right for the LEFT half slice.
        canvas.drawBitmap(roller, drawX, drawY, null);
        rect = new Rect(0, 0, roller.getWidth(), roller.getHeight());
    }

    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        DisplayMetrics dm = new DisplayMetrics();
        TelroliaSDK.getContext().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every release restarts the idle timer; the drag and tap branches below restart it
            // again.
            lastEvent = System.currentTimeMillis();
            hideRoller(lastEvent);

            if (isMoving) {
                isMoving = false;

                // A drag that ends while the box is closed marks the icon for hiding.
                if (!(FloatToolkit.isSelected)) {
                    needHide = true;
                }

                // Snaps to the docked edge using the screen midpoint. With width 1080 and
                // RIGHT, rawX 540 is not past 540, so x becomes 0; past it, the side is
                // switched instead.
                if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_RIGHT) {
                    // 点击的位置在中点的左边
                    if (!(event.getRawX() > screenWidth / 2)) {
                        FloatToolkit.wmParams.x = 0;
                    } else {
                        // Released past the midpoint, so FloatToolkit switches the docked side
                        // instead of x being set here.
                        FloatToolkit.OrientationInformChange();
                    }
                } else if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_LEFT) {
                    // 点击的位置在中点的右边
                    if (!(event.getRawX() < screenWidth / 2)) {
                        FloatToolkit.wmParams.x = screenWidth;
                    } else {
                        FloatToolkit.OrientationInformChange();
                    }
                }

                FloatToolkit.mWindowManager.updateViewLayout(
                        FloatToolkit.mParentView, FloatToolkit.wmParams);

                // Restamps after the layout update, so the six seconds count from the finished
                // snap and the task scheduled above is voided.
                lastEvent = System.currentTimeMillis();
                hideRoller(lastEvent);
            }

            else {
                // A release with no drag in between is a tap, which toggles the menu box.
                selectedRoller();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves whose local point stays inside the icon's bounds are ignored, so small finger
            // movement on the icon does not start a drag.
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            } else {
                if (isHide) {
                    // Setting isSelected to true before the toggle makes selectedRoller take its
                    // closing branch, which restores the full normal icon and hides the box.
                    FloatToolkit.isSelected = true;
                    selectedRoller();
                }
                needHide = false;
                isHide = false;
                isMoving = true;

                // The window's top-left follows the finger's raw screen position, with no offset
                // for where on the icon it was grabbed.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                FloatToolkit.wmParams.x = lastX;
                FloatToolkit.wmParams.y = lastY;
                FloatToolkit.mWindowManager.updateViewLayout(
                        FloatToolkit.mParentView, FloatToolkit.wmParams);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press stamps lastEvent, which voids any pending collapse task before the finger
            // lifts.
            lastEvent = System.currentTimeMillis();
            needHide = false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void resetRoller() {
        // Starts from the full normal icon each time, so repeated calls slice the whole image
        // rather than an earlier half.
        roller = bitmap_roller.getBitmap();
        // 截悬浮球的一半图标
        if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_LEFT) {
            // LEFT keeps the left half, drawn at drawX equal to its width, so it sits on
            // the view's right side. An 80 px icon gives a 40 px slice at x 40; integer division
            // makes an 81 px icon give 40.
            roller = Bitmap.createBitmap(roller, 0, 0, roller.getWidth() / 2,
                    roller.getHeight());
            drawX = roller.getWidth();
        } else {
            // Any other side keeps the right half and leaves drawX as it was; an 80 px icon gives
            // the 40 px slice starting at x 40.
            roller = Bitmap.createBitmap(roller, roller.getWidth() / 2, 0,
                    roller.getWidth() / 2, roller.getHeight());
        }
    }

    // 切换悬浮球的选中状态
    @SuppressWarnings("deprecation")
    public void selectedRoller() {
        // Clears any half-slice offset, since both branches below show a full icon.
        drawX = 0;
        // The toggle comes first, so each branch below handles the new state.
        FloatToolkit.isSelected = !FloatToolkit.isSelected;
        if (!FloatToolkit.isSelected) {
            // Closing: the full normal icon is shown, spun back, and the box is hidden and its
            // side-specific layout removed before the roller is re-laid out.
            roller = bitmap_roller.getBitmap();
            needHide = true;
            if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_LEFT) {
                this.startAnimation(FloatToolkit.back_rotateAnimation);
                FloatToolkit.mFloatBox.setVisibility(View.GONE);
                FloatToolkit.RemoveLeftLayoutBox();
            } else {
                this.startAnimation(FloatToolkit.back_rotateAnimation);
                FloatToolkit.mFloatBox.setVisibility(View.GONE);
                FloatToolkit.RemoveRightLayoutBox();
            }
            FloatToolkit.mParentView.updateViewLayout(
                    FloatToolkit.mFloatRoller,
                    FloatToolkit.roller_right_layoutparams);

        } else {

            // Opening: the selected icon is shown and the hide flags are cleared. The box is then
            // shown and re-added on the docked side, with roller params for that side.
            roller = bitmap_roller_s.getBitmap();
            needHide = false;
            isHide = false;
            if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_LEFT) {
                this.startAnimation(FloatToolkit.rotateAnimation);
                FloatToolkit.mFloatBox.setVisibility(View.VISIBLE);
                FloatToolkit.ReaddLeftLayoutBox();
                FloatToolkit.mParentView.updateViewLayout(
                        FloatToolkit.mFloatRoller,
                        FloatToolkit.roller_left_layoutparams);
            } else {
                this.startAnimation(FloatToolkit.rotateAnimation);
                FloatToolkit.mFloatBox.setVisibility(View.VISIBLE);
                FloatToolkit.ReaddRightLayoutBox();
                FloatToolkit.mParentView.updateViewLayout(
                        FloatToolkit.mFloatRoller,
                        FloatToolkit.roller_right_layoutparams);
            }
            // Reapplies the window params so the overlay window picks up the re-added box.
            FloatToolkit.mWindowManager.updateViewLayout(
                    FloatToolkit.mParentView, FloatToolkit.wmParams);
        }

        // Both branches restart the idle timer, so even an open box is scheduled to collapse to a
        // half icon after six idle seconds.
        lastEvent = System.currentTimeMillis();
        hideRoller(lastEvent);
    }
}
