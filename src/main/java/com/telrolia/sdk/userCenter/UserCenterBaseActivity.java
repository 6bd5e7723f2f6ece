/*
 * Provides the common base for user-center screens, fixing the setup order in onCreate. It applies
 * fullscreen and no-title before the subclass layout is set, registers with TelroliaSDK, wires the
 * back, close and title bar, and then runs the subclass's initUI before finding the progress
 * overlay. Resources are found by name at run time through getId. The overlay can be shown or
 * hidden from any thread.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.TelroliaSDK;

@SuppressLint("HandlerLeak")
public abstract class UserCenterBaseActivity extends Activity {

	public UserCenterBaseActivity mContext;
	public View progressBar;

	public ImageButton mWindowBack;

	public ImageButton mWindowClose;

	public TextView mWindowTitle;

	public abstract View getLayout(Bundle savedInstanceState);

	public abstract String getTitleText();

	public abstract void initUI(Bundle savedInstanceState);

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView; afterwards the
		// request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout(savedInstanceState));
		// Set before initMenuBar and initUI because their listeners and runOnUiThread calls go
		// through mContext.
		mContext = this;
		TelroliaSDK.addActivity(this);
		// The menu bar is wired before initUI, which may touch it (UserCenterActivity hides
		// mWindowBack). progressBar is still null during initUI, which the null checks in show and
		// hide tolerate.
		initMenuBar();
		initUI(savedInstanceState);
		initProcessBar();
	}

	/**
	 * Finishes this screen when it receives HANDLE_WHAT_FINISHACT and ignores every other code.
	 */
	public Handler closehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if(what == GameboxConfig.HANDLE_WHAT_FINISHACT){
				if(mContext != null){
					mContext.finish();
				}
			}
		}
	};

	/**
	 * Returns 0 when the name is not found, and getText then fails because getString(0) throws.
	 */
	public int getId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	public String getText(String tagName) {
		return getString(this.getId(tagName, "string"));
	}

	public void initMenuBar() {

		mWindowBack = (ImageButton) this.findViewById(getId("telrolia_window_back", "id"));
		mWindowBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		mWindowTitle = (TextView) this.findViewById(getId("telrolia_uc_title", "id"));
		mWindowTitle.setText(getTitleText());
		mWindowClose = (ImageButton) this.findViewById(getId("telrolia_window_close", "id"));
		mWindowClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close goes through TelroliaSDK.clearActivity, while back only finishes this
				// screen.
				TelroliaSDK.clearActivity();
			}
		});
	}

	/**
	 * <p>
	 * 获取进度条
	 */
	public void initProcessBar() {
		progressBar = findViewById(getResources().getIdentifier("telrolia_common_progressbar","id", getPackageName()));
		if (null != progressBar) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setBackgroundColor(Color.TRANSPARENT);
			// Returning true makes the visible overlay consume every touch, blocking the screen
			// beneath it while a request runs.
			progressBar.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		// Posting to the UI thread lets worker threads call this before starting a request.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != progressBar) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgressBar() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != progressBar) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
