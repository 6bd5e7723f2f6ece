/*
 * Draws the floating toolbar bar and turns a touch-down on it into an action. The bar is a
 * gradient-filled rounded rectangle with a row of icons loaded from drawable resources by name,
 * and a touch-down runs one SDK controller action or hides the toolkit. onDraw computes each
 * icon's left x into the *_start fields, and onTouchEvent compares the touch x against those same
 * fields, so touches map correctly only after a draw. Both methods read the static FloatToolkit
 * orientation and whether TelroliaConfig.share_class is blank at the time of the call. The
 * preferred size comes from w and h, which only the three-argument constructor sets.
 */
package com.telrolia.sdk.UI.floatToolkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;

public class FloatToolkitBox extends View {

	/**
	 * Set only by the three-argument constructor, spanning (0,0) to (w,h); onDraw fills it as the
	 * bar's rounded outline.
	 */
	public RectF barRect;

	public int w, h;

	/**
	 * Horizontal shift of the icon row, rewritten on every draw to plus or minus a quarter of h.
	 */
	public int loc_x = 0;
	
	/**
	 * Left x of each icon: onDraw writes them and onTouchEvent reads them as the borders between
	 * buttons. They stay 0 until the first draw, so any touch at x of 0 or more before then passes
	 * every test and ends in FloatToolkit.hide().
	 */
	public int usercenter_start;
	public int website_start;
	public int gift_start;
	public int rule_start;
	public int bbs_start;
	public int share_start;
	public int hide_start;

	/**
	 * Reused across draws; onDraw replaces its shader each time.
	 */
	public Paint mPaint = new Paint();

	/**
	 * Looks up seven drawables by name in the app's own package and casts each to BitmapDrawable,
	 * so each must be a bitmap resource; an unknown name gives id 0, for which getDrawable throws
	 * Resources.NotFoundException.
	 */
	public FloatToolkitBox(Context context) {
		super(context);
		usercenter = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_usercenter",
						"drawable", context.getPackageName()));
		web = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_web", "drawable",
						context.getPackageName()));
		bbs = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_bbs", "drawable",
						context.getPackageName()));
		gift = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_packs",
						"drawable", context.getPackageName()));
		rule = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_radius",
						"drawable", context.getPackageName()));
		share = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_share",
						"drawable", context.getPackageName()));

		hide = (BitmapDrawable) context.getResources().getDrawable(
				context.getResources().getIdentifier("telrolia_hide",
						"drawable", context.getPackageName()));


	}

	/**
	 * w and h size both the view and the rounded rect. The one-argument constructor leaves w at 0
	 * and barRect null.
	 */
	public FloatToolkitBox(Context context, int width, int height) {
		// Runs the one-argument constructor first, so the icons are loaded before the size is set.
		this(context);

		w = width;
		h = height;

		barRect = new RectF();
		barRect.left = 0;
		barRect.top = 0;
		barRect.right = w;
		barRect.bottom = h;
		System.out.println("box:w=" + w);
		System.out.println("box:h=" + h);

	}

	/**
	 * Takes h as the preferred height: EXACTLY uses the parent's size, AT_MOST caps h at it, and
	 * UNSPECIFIED keeps h; with h=80 and AT_MOST 60 the result is 60.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = h;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}

		return result;
	}

	/**
	 * Same rule as measureHeight, with w as the preferred width.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = w;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}

		return result;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {

		// Keeps a view built with the one-argument constructor from drawing with a null barRect and a
		// zero size.
		if (w == 0)
			return;

		// RIGHT shifts the icon row right by a quarter of the height; any other value
		// shifts it left. With h=80 the offset is 20 or -20.
		if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_RIGHT)
			loc_x = h / 4;
		else
			loc_x = (-h / 4);
		
		mPaint.setStyle(Paint.Style.FILL);
		// A vertical gradient over the bar's height, light at top and bottom and dark in the
		// middle, built again on every draw.
		LinearGradient lg = new LinearGradient(0, 0, 0, h, new int[] {
				Color.rgb(100, 142, 226), Color.rgb(36, 74, 148),
				Color.rgb(100, 142, 226) }, new float[] { 0, 0.5f, 1 },
				Shader.TileMode.REPEAT);
		mPaint.setShader(lg);

		mPaint.setAntiAlias(true);

		// Fills a band at the left end for RIGHT, otherwise at the right end, so most of
		// that end's rounded corners are covered.
		if (FloatToolkit.FloatToolkit_Orientation == FloatToolkit.FloatToolkit_Orientation_RIGHT) {
			canvas.drawRect(10, 0, h / 2, h, mPaint);
		} else
			canvas.drawRect(w - h / 2, 0, w - 10, h, mPaint);
		
		// Corner radii are 27 across and 40 down.
		canvas.drawRoundRect(barRect, 27, 40, mPaint);

		Bitmap usercenter_bmp = usercenter.getBitmap();
		Bitmap web_bmp = web.getBitmap();
		Bitmap bbs_bmp = bbs.getBitmap();
		Bitmap gift_bmp = gift.getBitmap();
		Bitmap rule_bmp = rule.getBitmap();
		Bitmap share_bmp = share.getBitmap();
		Bitmap hide_bmp = hide.getBitmap();
		
		// Each start adds loc_x, half the first icon's width and the widths of the icons before
		// it. With every icon 40 wide, h=80 and RIGHT orientation, loc_x is 20 and the starts are
		// 40, 80, 120, 160, 200, 240 and 280. From rule_start on, the sums use half the web width,
		// half the gift width and the full gift width, which equals gift_start plus the gift width
		// only when the web and gift widths match.
		usercenter_start = loc_x + usercenter_bmp.getWidth() / 2;
		website_start = loc_x + usercenter_bmp.getWidth() / 2
				+ usercenter_bmp.getWidth();
		gift_start = loc_x + usercenter_bmp.getWidth() / 2
				+ usercenter_bmp.getWidth() + web_bmp.getWidth();
		rule_start = loc_x + usercenter_bmp.getWidth() / 2
				+ usercenter_bmp.getWidth() + web_bmp.getWidth()/2 + gift_bmp.getWidth()/2 + gift_bmp.getWidth();
		bbs_start = loc_x + usercenter_bmp.getWidth() / 2
				+ usercenter_bmp.getWidth() + web_bmp.getWidth()/2 + gift_bmp.getWidth()/2 + gift_bmp.getWidth()
				+ rule_bmp.getWidth();
		
		share_start = loc_x + usercenter_bmp.getWidth() / 2
				+ usercenter_bmp.getWidth() + web_bmp.getWidth()/2 + gift_bmp.getWidth()/2 + gift_bmp.getWidth()
				+ rule_bmp.getWidth() + bbs_bmp.getWidth();
		
		// Without a share class the share button is left out and hide takes its place
		if(!Validator.isBlank(TelroliaConfig.share_class))
		hide_start = loc_x + usercenter_bmp.getWidth() / 2
				+ usercenter_bmp.getWidth() + web_bmp.getWidth()/2 + gift_bmp.getWidth()/2 + gift_bmp.getWidth()
				+ rule_bmp.getWidth() + bbs_bmp.getWidth() + share_bmp.getWidth();
		else
			hide_start = share_start;

		// Icons are drawn at the top edge, y=0, with no paint.
		canvas.drawBitmap(usercenter_bmp, usercenter_start, 0, null);
		canvas.drawBitmap(web_bmp, website_start, 0, null);
		canvas.drawBitmap(gift_bmp, gift_start, 0, null);
		canvas.drawBitmap(rule_bmp, rule_start, 0, null);
		canvas.drawBitmap(bbs_bmp, bbs_start, 0, null);
		canvas.drawBitmap(hide_bmp, hide_start, 0, null);
		
		// The share icon is drawn only when share_class is not blank, matching the positions
		// computed above.
		if(!Validator.isBlank(TelroliaConfig.share_class))
		canvas.drawBitmap(share_bmp, share_start, 0, null);

	}

	public BitmapDrawable usercenter;
	public BitmapDrawable web;
	public BitmapDrawable bbs;
	public BitmapDrawable gift;
	public BitmapDrawable rule;
	public BitmapDrawable share;
	public BitmapDrawable hide;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size can differ from w and h, but drawing still uses w, h and barRect.
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base handler's result is ignored; this method returns true for every event, so the
		// view consumes all touches.
		super.onTouchEvent(event);

		// Only ACTION_DOWN acts; moves and ups fall through to default.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float EventX = event.getX();

			// The pressed button is found from the x position against the start of each button
			if (EventX < website_start) {
				// Any x left of website_start opens the user center, including the space before
				// the first icon; with the starts above, x=100 lies in [80,120) and opens the
				// website.
				TelroliaSDK.getController().openUserCenter();
			} else if (EventX < gift_start) {
				TelroliaSDK.getController().officialWebsite();
			} else if (EventX < rule_start) {
				TelroliaSDK.getController().openGift();
			} else if (EventX < bbs_start) {
				TelroliaSDK.getController().openRaiders();
			} else {
				// With share, [bbs_start, share_start) is BBS and [share_start, hide_start) is
				// share; without it, [bbs_start, hide_start) is BBS. Each break leaves the switch
				// before the hide call.
				if(!Validator.isBlank(TelroliaConfig.share_class)){
					 if (EventX < share_start) {
						TelroliaSDK.getController().officialBBS();
						break;
					} else if (EventX < hide_start) {
						TelroliaSDK.getController().showShare(TelroliaConfig.cherry);
						break;
					}
				}else if (EventX < hide_start) {
					TelroliaSDK.getController().officialBBS();
					break;
				}

				// Reached at or right of hide_start, so the hide icon and any space after it hide
				// the toolkit.
				FloatToolkit.hide();
			}

		}
			break;

		default:
			break;
		}

		return true;

	}

}
