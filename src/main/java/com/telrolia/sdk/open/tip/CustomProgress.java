/*
 * Shows a non-cancelable, centred, lightly dimmed progress dialog whose style, layout and view ids
 * are looked up by name through HelpUtil.getId at run time. show builds and displays it,
 * setMessage later reveals and updates the message view, and onWindowFocusChanged starts the
 * spinner animation. That method takes an extra Context, so it does not override Dialog's own
 * callback and runs only when called directly.
 */
package com.telrolia.sdk.open.tip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolia.sdk.help.util.HelpUtil;

public class CustomProgress extends Dialog {
	public CustomProgress(Context context) {
		super(context);
	}
	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 显示进度对话框
	 */
	public static CustomProgress show(Context context, CharSequence message) {
		CustomProgress dialog = new CustomProgress(context,
				HelpUtil.getId(context, "Custom_Progress", "style"));
		dialog.setTitle("");
		dialog.setContentView(HelpUtil.getId(context, "telrolia_progress_custom", "layout"));
		// A null or empty message hides the view with GONE so it takes no space. setMessage can
		// make it visible again.
		if(message != null && message.length()!=0){
			TextView textView = (TextView) dialog.findViewById(HelpUtil.getId(context, "message", "id"));
			textView.setText(message);
		} else {
			View tv = dialog.findViewById(HelpUtil.getId(context, "message", "id"));
			tv.setVisibility(View.GONE);
		}
		// The back key will not close it, so it stays until dismiss is called, as
		// TipUtil.hideProgress does.
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	public void onWindowFocusChanged(Context context,boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(HelpUtil.getId(context, "spinnerImageView", "id"));
		// The spinner view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		spinner.start();
	}
	
	public void setMessage(Context context,CharSequence message){
		// A null or empty message is ignored, keeping the current text and visibility.
		if(message != null && message.length()>0){
			View textView = findViewById(HelpUtil.getId(context, "message", "id"));
			textView.setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(HelpUtil.getId(context, "message", "id"));
			tv.setText(message);
			tv.invalidate();
		}
	}
}
