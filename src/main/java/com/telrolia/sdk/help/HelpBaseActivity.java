package com.telrolia.sdk.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telrolia.sdk.TelroliaSDK;

import java.lang.ref.WeakReference;

/**
 * Base for help screens. It sets fullscreen with no title, registers with TelroliaSDK, and passes
 * Handler messages to the subclass handleMessage.
 */
@SuppressLint("HandlerLeak")
public abstract class HelpBaseActivity extends Activity {
	// 句柄
	public Handler handler;
	public HelpBaseActivity context;
	public View progressBar;
	public View idCloseButton;

	/**
	 * 获取父布局
	 * @param savedInstanceState
	 * @return
	 */
	public abstract View getLayout(Bundle savedInstanceState);
	/**
	 * 初始化控件
	 * @param savedInstanceState
	 */
	public abstract void initUI(Bundle savedInstanceState);
	/**
	 * 处理消息
	 * @param msg
	 */
	public abstract void handleMessage(Message msg);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// Must come after requestWindowFeature, which cannot be called once content is set.
		setContentView(getLayout(savedInstanceState));
		context = this;
		// Created before initUI so subclasses can pass the handler to their adapters there.
		handler = new BaseHandler(this);
		TelroliaSDK.addActivity(this);
		initUI(savedInstanceState);

		// The layout from getLayout must contain a view named idCloseButton. Otherwise
		// findViewById returns null and the next line throws.
		idCloseButton = findViewById(getId("idCloseButton","id"));		
		idCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 获取关联文本内容
	 * @param name
	 * @return
	 */
	public String getText(String name) {
		return this.getString(getId(name, "string"));
	}

	/**
	 * 获取控件标识
	 * @param name
	 * @param type
	 * @return
	 */
	public int getId(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * 处理消息事件
	 */
	public static class BaseHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a finished activity alive.
		 */
		public WeakReference<HelpBaseActivity> mActivity;

		public BaseHandler(HelpBaseActivity act) {
			mActivity = new WeakReference<HelpBaseActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			HelpBaseActivity activity = mActivity.get();
			super.handleMessage(msg);
			// 界面已被回收时不再处理
			if (activity == null) {
				return;
			}
			activity.handleMessage(msg);
		}
	}
}
