/*
 * Hosts one WebView screen for the page named by the launching Intent's "url" extra, either
 * full-screen (cmd 0) or as a dialog layout with a close button (any other cmd). onCreate finishes
 * any earlier live screen, builds the layout and WebView clients, exposes JsBridge, loads the url
 * and, in full-screen mode, sizes the window by screen density and orientation. The static
 * instance and handler let other code finish the screen or load a new url by message. The "type"
 * extra (webProcedure) picks the SDK callback sent on the back key or on an empty url, and a
 * delayed network check closes the screen when no network is found.
 */
package com.telrolia.channel.gamebox.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.channel.gamebox.jsBridge.JsBridge;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.ad.AdController;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.pipe.C2SPipeController;
import com.telrolia.sdk.util.NetworkDetector;
import com.telrolia.sdk.util.TelroliaConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 活动查看器,充值界面，账号界面，代理界面
 * @ClassName: WebActivity
 */
@SuppressLint("HandlerLeak")
public class WebActivity extends Activity {

	/**
	 * The running screen, set in onCreate; the close button and closehandler finish it through
	 * this reference.
	 */
	public WebActivity context;
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback stored by openFileChooser and answered once in onActivityResult.
	 */
	public ValueCallback<Uri> mUploadMessage;

	/**
	 * Root view inflated in onCreate; onDestroy clears it only while this screen still owns the
	 * statics.
	 */
	public static View Cur_Layout;
	// Bound to the main looper: the class may first be loaded on a worker thread (clearActivity).
	public static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The most recently created screen; the static handler's messages act on it.
	 */
	public static WebActivity instance = null;// 保证只有一个界面
	public WebView webview;
	public View pb = null;
	public String url;
	/**
	 * webProcedure comes from the "type" extra and selects callbacks; cmd comes from the "cmd"
	 * extra and selects full-screen (0) or dialog mode.
	 */
	public int webProcedure, cmd;

	// 最大窗口尺寸
	public static final int MAX_VIEW_WIDTH_240 = 700;
	/**
	 * Pixel caps picked by resizeWebActivty: the 240 pair below DENSITY_XHIGH, the 320 pair from
	 * XHIGH, the 480 pair from XXHIGH; in portrait the width cap bounds the height and the height
	 * cap bounds the width.
	 */
	public static final int MAX_VIEW_HEIGHT_240 = 500;
	public static final int MAX_VIEW_WIDTH_320 = 1024;
	public static final int MAX_VIEW_HEIGHT_320 = 768;
	public static final int MAX_VIEW_WIDTH_480 = 1960;
	public static final int MAX_VIEW_HEIGHT_480 = 1080;
	// 当前窗口尺寸
	public static int SHOW_VIEW_WIDTH = 0;
	/**
	 * Last size set by resizeWebActivty; zero until it first runs.
	 */
	public static int SHOW_VIEW_HEIGHT = 0;

	@SuppressLint("InlinedApi")
	@Override
	public void setTheme(int resid) {
		// resid is ignored, so every call, including setTheme(0) in onCreate, applies the black
		// no-title theme.
		super.setTheme(android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled chooser or an absent intent yields null, so the page's callback still
			// completes.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that a later result with no new request is dropped by the null check
			// above.
			mUploadMessage = null;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(0);
		super.onCreate(savedInstanceState);
		// 保证只有一个界面
		if (instance != null) {
			// A previous screen that is not already finishing is closed, and this one then takes
			// over the statics.
			boolean isFinishing = instance.isFinishing();
			if (!isFinishing) {
				instance.finish();
			}
		}
		instance = this;
		context = this;
		TelroliaSDK.addActivity(WebActivity.this);
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");
		webProcedure = extras.getInt("type");
		cmd = extras.getInt("cmd");
		// Only schedules the check; it runs 100 ms later, after the layout below is in place.
		checkNetwork();
		if (cmd == 0) {
			// Layouts and views are resolved by name through getIdentifier in the app's own
			// package rather than through R constants.
			Cur_Layout = getLayoutInflater().inflate(getResources().getIdentifier("telrolia_webview", "layout", getPackageName()), null);
		} else {
			Cur_Layout = getLayoutInflater().inflate(getResources().getIdentifier("telrolia_webview_dialog", "layout", getPackageName()), null);
		}
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(Cur_Layout);
		// 初始化页面
		webview = findViewById(getResources().getIdentifier("webview", "id", getPackageName()));
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// With no url the screen closes and exitError reports the failure for the current type.
		if (url == null) {
			url = null;
			finish();
			exitError();
			return;
		} else {
			initialProgressbar();
			initialWebViewUI();
			webview.loadUrl(url);
			// 如果是活动，需要再里面添加关闭按钮，充值，个人中心需要捕获keyevent，需要返回按钮
			if(cmd==0){
				// Full-screen mode is sized now and again in onConfigurationChanged; dialog mode
				// keeps the layout's own size.
				resizeWebActivty();
			}else{
				ImageView imageView = findViewById(getResources().getIdentifier("telrolia_dialog_close", "id", getPackageName()));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The close button shows an ad in the SDK context before finishing this
						// screen.
						new AdController().showAd(TelroliaSDK.context);
						if(context!=null){
							context.finish();
						}
					}
				});
			}
		}
		// Replaces the static handler with one bound to this thread's looper. FINISHACT finishes
		// the current instance; RELOADURL takes the url from obj and the type from arg1, then
		// loads the url or, if it is null, finishes and reports as onCreate does.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GameboxConfig.HANDLE_WHAT_FINISHACT:
					// 销毁自己
					if (instance != null) {
						instance.finish();
					}
					break;
				case GameboxConfig.HANDLE_WHAT_RELOADURL:
					String path = (String) msg.obj;
					instance.url = path;
					instance.webProcedure = msg.arg1;
					if (instance.url == null) {
						instance.url = null;
						instance.finish();
						instance.exitError();
					} else {
						// 刷新页面
						instance.webview.loadUrl(instance.url);
					}
					// obj is cleared once its url has been read.
					msg.obj = null;
					break;
				}
			}
		};
	}

	// 收到消息1时关闭界面
	@SuppressLint("HandlerLeak")
	public Handler closehandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only FINISHACT is handled, finishing this screen; other codes are ignored.
			switch (msg.what) {
			case GameboxConfig.HANDLE_WHAT_FINISHACT:
				if(context!=null){
					context.finish();
				}
				break;
			}
		}
	};

	public void initialWebViewJS() {
		// Page scripts reach the bridge under the name "JsBridge"; this runs at the end of
		// initialWebViewUI, after JavaScript is enabled.
		webview.addJavascriptInterface(new JsBridge(), "JsBridge");

	}

	/**
	 * 初始化进度条
	 */
	public void initialProgressbar() {
		// Shown at start; onPageStarted shows it again and onPageFinished hides it.
		pb = findViewById(getResources().getIdentifier("webProgressBar", "id", getPackageName()));
		pb.setVisibility(View.VISIBLE);
		pb.setBackgroundColor(Color.TRANSPARENT);// 设置进度条背景区为透明
	}

	public void showProgress() {
		pb.setVisibility(View.VISIBLE);
	}

	public void cancelProgress() {
		// INVISIBLE keeps the bar's layout space, so the page does not shift.
		pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Empty, so progress values from onProgressChanged have no visible effect.
	 */
	public void setProgressValue(int progress) {
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initialWebViewUI() {
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setProgressValue(newProgress);
			}

			// These three overloads carry no @Override; they match the signatures older WebView
			// versions look up. Each stores the callback and opens an image chooser, ignoring
			// acceptType and capture.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				// The result returns to onActivityResult under FILECHOOSER_RESULTCODE.
				WebActivity.instance.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebActivity.instance.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebActivity.instance.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);

			}

		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				System.out.println("链接错误" + description);
				System.out.println("链接错误" + failingUrl.split("\\?")[0]);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("加载地址" + url.split("\\?")[0]);
				// only the configured servers' pages stay here with the page bridge; others open in the browser
				String host = Uri.parse(url).getHost();
				for (String server : (String.join(",", TelroliaConfig.quartzes) + "," + TelroliaConfig.mica + "," + TelroliaConfig.grit
						+ "," + TelroliaConfig.granite + "," + TelroliaConfig.cherry + "," + TelroliaConfig.marble).split(",")) {
					if (host != null && host.equals(Uri.parse(server).getHost())) {
						webview.loadUrl(url);
						// Returning true in both branches means WebView never loads the url on its
						// own; a matching page is loaded here explicitly.
						return true;
					}
				}
				// Pages on any other host go to the SDK controller's openWindow instead of this
				// WebView.
				TelroliaSDK.getController().openWindow(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				cancelProgress();
				System.out.println("加载完毕" + url.split("\\?")[0]);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
				System.out.println("准备加载" + url.split("\\?")[0]);
			}
		});
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus on touch lets page inputs receive the keyboard; returning false leaves the
				// touch to the WebView.
				webview.requestFocus();
				return false;
			}
		});
		// WebView加载页面优化
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setNeedInitialFocus(false);
		// No cache, so each load goes to the network.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.clearFormData();
		webview.getSettings().setSaveFormData(false);
		// Overrides the transparent background set in onCreate: white in dialog mode, transparent
		// in full-screen mode.
		webview.setBackgroundColor(cmd!=0?Color.WHITE:Color.TRANSPARENT);
		webview.setClickable(true);
		initialWebViewJS();
	}

	/**
	 * 根据界面适配尺寸
	 */
	public void resizeWebActivty() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		System.out.println("webview 检测到界面属性===》");
		System.out.println("width===》" + screenWidth);
		System.out.println("height===》" + screenHeight);
		System.out.println("density===》" + density);
		System.out.println("densityDpi===》" + densityDPI);

		int show_max_width = 0;
		int show_max_height = 0;
		// Example: a 420 dpi screen is at least XHIGH (320) but below XXHIGH (480), so it gets the
		// 1024x768 caps.
		if (densityDPI >= DisplayMetrics.DENSITY_XXHIGH) {
			show_max_width = MAX_VIEW_WIDTH_480;
			show_max_height = MAX_VIEW_HEIGHT_480;

		} else if (densityDPI >= DisplayMetrics.DENSITY_XHIGH) {
			show_max_width = MAX_VIEW_WIDTH_320;
			show_max_height = MAX_VIEW_HEIGHT_320;

		} else {
			show_max_width = MAX_VIEW_WIDTH_240;
			show_max_height = MAX_VIEW_HEIGHT_240;

		}
		
		// Landscape example at 480 dpi, 1920x1080: the width is below the 1960 cap, so the screen
		// is scaled to 1536x972 (80% and 90%). At 2400x1200 both caps are reached and it becomes
		// 1960x1080.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏的时候
			if (screenWidth >= show_max_width && screenHeight >= show_max_height) {
				// 超过最大尺寸，使用最大尺寸
				screenWidth = show_max_width;
				screenHeight = show_max_height;
			} else {
				// 小于最大尺寸，那么按比例缩小
				screenWidth = (int) (screenWidth * 0.8);
				screenHeight = (int) (screenHeight * 0.9);
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			if (screenHeight >= show_max_width && screenWidth >= show_max_height) {
				// 超过最大尺寸，使用最大尺寸
				screenHeight = show_max_width;
				screenWidth = show_max_height;
			} else {
				// 小于最大尺寸，那么按比例缩小
				screenWidth = (int) (screenWidth * 0.9);
				screenHeight = (int) (screenHeight * 0.9);
			}
		}
		SHOW_VIEW_WIDTH = screenWidth;
		SHOW_VIEW_HEIGHT = screenHeight;
		super.getWindow().getAttributes().height = SHOW_VIEW_HEIGHT;
		super.getWindow().getAttributes().width = SHOW_VIEW_WIDTH;
		// The edited attributes are set back on the window so the new size is applied.
		super.getWindow().setAttributes(super.getWindow().getAttributes());
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 横竖屏切换时重新适配界面
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("翻转属性，重新加载");
		// 重做所有界面，再执行一遍即可
		if(cmd==0){
			resizeWebActivty();
		}
	}

	/**
	 * 捕获系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键
			// 需要判读页面是谁，如果是充值界面，退出提示充值取消 如果是登录界面，退出提示登录失败
			SPCallback spCallback = null;
			// Types 1, 2, 4 and 14 report leaving login, recharge, server or user center; any
			// other type sends nothing. super.onKeyDown still runs, so back behaves as usual.
			switch (webProcedure) {
			case 1:
				spCallback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
				break;
			case 2:
				spCallback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, Constants.CALLBACK_CODE_EXIT_RECHARGE, "退出充值");
				break;
			case 4:
				spCallback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "退出区服");
				break;
			case 14:
				spCallback = new SPCallback(Constants.CALLBACK_TYPE_EXIT, Constants.CALLBACK_CODE_EXIT_USERCENTER, "退出个人中心");
				break;
			default:
				break;
			}
			if (spCallback != null) {
				TelroliaSDK.getController().sendMSG(spCallback);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放组件 (not the statics of a newer screen that has already registered itself)
		if (instance == this) {
			Cur_Layout = null;
			instance = null;
		}
		url = null;

		// Reset on every destroy, whichever screen owns the statics.
		C2SPipeController.isOpen = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public class MyWebViewDownLoadListener implements DownloadListener {

		private MyWebViewDownLoadListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Download links are handed to an external app through ACTION_VIEW rather than fetched
			// here.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	public void reLoad() {
		// Loads the current url again, including one set by a RELOADURL message.
		webview.loadUrl(url);
	}

	public void exitError() {
		// Types 1, 2, 4 and 14 all send the same EXIT/STARTERROR callback; other types report
		// nothing.
		switch (webProcedure) {
		case 1:
			TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_EXIT, Constants.CALLBACK_CODE_EXIT_STARTERROR, "目标地址为空"));
			break;
		case 2:
			TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_EXIT, Constants.CALLBACK_CODE_EXIT_STARTERROR, "目标地址为空"));
			break;
		case 14:
			TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_EXIT, Constants.CALLBACK_CODE_EXIT_STARTERROR, "目标地址为空"));
			break;
		case 4:
			TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_EXIT, Constants.CALLBACK_CODE_EXIT_STARTERROR, "目标地址为空"));
			break;
		}
	}

	private void checkNetwork() {
		// The Timer task runs once, 100 ms later, on the timer's thread, and then hops to the UI
		// thread of the SDK context.
		Timer time = new Timer();
		time.schedule(new TimerTask() {

			@Override
			public void run() {
				// 需要主线程
				TelroliaSDK.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean isOpen = NetworkDetector.detect(TelroliaSDK.getContext());
						if (!isOpen) {
							// 网络故障，直接finished
							Toast.makeText(TelroliaSDK.getContext(), "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
							// With no network the screen is closed through the static handler and
							// the SDK gets the code -1001.
							handler.sendEmptyMessage(GameboxConfig.HANDLE_WHAT_FINISHACT);
							TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_EXIT, -1001, "网络不可用"));
						}
					}
				});
			}
		}, 100L);
	}

}
