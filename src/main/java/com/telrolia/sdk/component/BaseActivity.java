/*
 * Base for SDK activities shown as a centred, size-capped window. onCreate records the instance,
 * schedules a network check and sizes the window from the screen's pixels, density and
 * orientation. The three-argument onCreate lets a subclass set the landscape rates before sizing.
 * It also offers a progress overlay that swallows touches, show and hide helpers callable from any
 * thread, a handler that finishes the activity on message 1, and a version string built from
 * TelroliaConfig.
 */
package com.telrolia.sdk.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.NetworkDetector;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity {

	/**
	 * Set in onCreate; the handler and progress helpers use it, so they only work after onCreate.
	 */
	public BaseActivity instance = null;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 1 finishes this activity and other messages are ignored; sending through the
			// handler lets other threads close it on the main looper.
			if (msg.what == 1) {
				if (BaseActivity.this.instance != null)
					BaseActivity.this.instance.finish();
			}
		}
	};
	public View progressBar;
	
	//最大宽高
	public static final int MAX_VIEW_WIDTH_240 = 700;
	public static final int MAX_VIEW_HEIGHT_240 = 500;
	public static final int MAX_VIEW_WIDTH_320 = 1024;
	public static final int MAX_VIEW_HEIGHT_320 = 768;
	public static final int MAX_VIEW_WIDTH_480 = 1960;
	public static final int MAX_VIEW_HEIGHT_480 = 1080;
	
	//当前屏幕密度
	public int densityDpi;
	
	//默认置放UI占比
	public float rate_width = 0.8f;
	/**
	 * Share of the screen used in landscape when it is below the cap; portrait uses a fixed 0.90
	 * instead.
	 */
	public float rate_height = 0.9f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		checkNetwork();
		resizeActivity();
	}
	/*
	 * 在需要横竖屏的activity中调用此方法设置比例
	 */
	public void onCreate(Bundle savedInstanceState ,float rate_width,float rate_height) {
		// Rates are set before super.onCreate so resizeActivity, called below, uses them.
		this.rate_width = rate_width;
		this.rate_height = rate_height;
		super.onCreate(savedInstanceState);
		this.instance = this;
		checkNetwork();
		resizeActivity();
	}
	/*
	 * 检测网络连接状态
	 */
	private void checkNetwork(){
		// Runs 100 ms later on a timer thread, then hops to the SDK activity's UI thread to show
		// the dialog; the timer ends with its one run.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				TelroliaSDK.getContext().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(!NetworkDetector.detect(TelroliaSDK.getContext())){
							MBTipShowUtil.showTextDialog("网络不给力，请检查您的网络");
						}
					}
				});
				timer.cancel();
			}
		}, 100L);
	}
	/*
	 * 设置activity显示的大小和位置
	 */
	private void resizeActivity(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These hold pixel sizes, compared with pixel caps below.
		int widthDP = dm.widthPixels;
		int heightDP = dm.heightPixels;
		densityDpi = dm.densityDpi;
		System.out.println("width===》"+widthDP);
		System.out.println("height===》"+heightDP);
		int max_width = 0;
		int max_height = 0;
		
		//判断当前屏幕密度
		if(densityDpi>=DisplayMetrics.DENSITY_XXHIGH){
			max_width = MAX_VIEW_WIDTH_480;
			max_height = MAX_VIEW_HEIGHT_480;
		}else if(densityDpi>=DisplayMetrics.DENSITY_XHIGH){
			max_width = MAX_VIEW_WIDTH_320;
			max_height = MAX_VIEW_HEIGHT_320;
		}else{
			max_width = MAX_VIEW_WIDTH_240;
			max_height = MAX_VIEW_HEIGHT_240;
		}

		//判断当前屏幕的视觉方向
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
			//屏幕宽高的像素值与最大值比较
			if(widthDP>=max_width && heightDP>=max_height){
				widthDP = max_width;
				heightDP = max_height;
			}else{//屏幕宽高小于最大值，按比例进行设置
				widthDP = (int) (widthDP*rate_width);
				heightDP = (int) (heightDP*rate_height);
			}
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
			// In portrait the cap is turned: the long side is tested against the width cap. At 480
			// dpi 1080x2340 becomes 1080x1960; at 320 dpi 720x1280 is under 768 wide and becomes
			// 648x1152.
			if(heightDP>=max_width && widthDP>=max_height){
				widthDP = max_height;
				heightDP = max_width;
			}else{//屏幕宽高小于最大值，按比例进行设置
				widthDP = (int) (widthDP*0.90);
				heightDP = (int) (heightDP*0.90);
			}
		}
		// An orientation that is neither landscape nor portrait keeps the full screen size.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = heightDP;
		p.width = widthDP;
		
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void hideProgressBar(){
		// Posted to the UI thread so any thread may call it; it goes through instance, so onCreate
		// must have run.
		instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
			
			}
		});
	}
	
	public void initProcessBar(){
		progressBar = findViewById(getResources().getIdentifier("telrolia_common_progressbar", "id",getPackageName()));
		if(progressBar != null){
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setBackgroundColor(Color.TRANSPARENT);
			progressBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes every touch so taps don't reach views under the overlay while it is
					// shown.
					return true;
				}
			});
		}
	}
	
	public void showProgressBar(){
		instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public String getVersionInfo(){
		// 10203 gives "V1.02.03", 102030 gives "V10.20.30", and any other length is copied whole;
		// a dot and isOperated are then appended.
		String sdkVersion1 = TelroliaConfig.sdkVersion + "";
		StringBuffer sdkinfo = new StringBuffer();
		sdkinfo.append("V");
		if (sdkVersion1.length() == 5) {
			sdkinfo.append(sdkVersion1.substring(0, 1));
			sdkinfo.append(".");
			sdkinfo.append(sdkVersion1.substring(1, 3));
			sdkinfo.append(".");
			sdkinfo.append(sdkVersion1.substring(3, 5));
		}else if(sdkVersion1.length() == 6) {
			sdkinfo.append(sdkVersion1.substring(0, 2));
			sdkinfo.append(".");
			sdkinfo.append(sdkVersion1.substring(2, 4));
			sdkinfo.append(".");
			sdkinfo.append(sdkVersion1.substring(4, 6));
		}else {
			sdkinfo.append(sdkVersion1);
		}

		sdkinfo.append(".");
		sdkinfo.append(TelroliaConfig.isOperated);
		return sdkinfo.toString();
	}

}
