/*
 * Places each visible child at the x and y of its AbsoluteLayout.LayoutParams, at the child's
 * measured size, and measures itself as the bounding box of those children. The generate and check
 * overrides give every child AbsoluteLayout.LayoutParams, so onLayout and onMeasure can cast
 * without checking the type.
 */
package com.telrolia.sdk.UI.floatToolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * 按绝对坐标摆放子View、尺寸包裹子View的布局
 */
public class FloatToolkitLayout extends ViewGroup {
	@SuppressWarnings("deprecation")
	@Override
	public ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Used when a child is added without params, such as the new roller in the showHalf
		// methods, which then lands at 0, 0.
		return new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new AbsoluteLayout.LayoutParams(getContext(), attrs);
	}

	public FloatToolkitLayout(Context context) {
		super(context);
	}

	/**
	 * UNSPECIFIED returns size, EXACTLY returns the spec size, and AT_MOST returns whichever is
	 * smaller. For example, size 510 with AT_MOST 400 gives 400 with MEASURED_STATE_TOO_SMALL set.
	 * onMeasure always passes 0 as the child state.
	 */
	private int resolveSizeAndState2(int size, int measureSpec,
			int childMeasuredState) {
		int result = size;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case View.MeasureSpec.AT_MOST:
			if (specSize < size) {
				result = specSize | View.MEASURED_STATE_TOO_SMALL;
			} else {
				result = size;
			}
			break;
		case View.MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result | (childMeasuredState & View.MEASURED_STATE_MASK);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// A false result makes ViewGroup convert the params through generateLayoutParams(p) before
		// attaching the child.
		return p instanceof AbsoluteLayout.LayoutParams;
	}

	@SuppressWarnings("deprecation")
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(
			LayoutParams p) {
		return new AbsoluteLayout.LayoutParams(p);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Every child carries AbsoluteLayout.LayoutParams: addView converts any other kind.
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child
						.getLayoutParams();
				int childLeft = lp.x;
				int childTop = lp.y;
				child.layout(childLeft, childTop,
						childLeft + child.getMeasuredWidth(),
						childTop + child.getMeasuredHeight());
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int maxHeight = 0;
		int maxWidth = 0;
		// measureChildren skips GONE children and measures each of the others against this
		// layout's own specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child
						.getLayoutParams();
				// A child's right edge is its offset plus its measured width. A box at x 20 that
				// is 490 wide reaches 510.
				int childRight = lp.x + child.getMeasuredWidth();
				int childBottom = lp.y + child.getMeasuredHeight();
				maxWidth = Math.max(maxWidth, childRight);
				maxHeight = Math.max(maxHeight, childBottom);
			}
		}
		// Check against our minimum height and width
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSizeAndState2(maxWidth, widthMeasureSpec, 0),
				resolveSizeAndState2(maxHeight, heightMeasureSpec, 0));
	}
}
