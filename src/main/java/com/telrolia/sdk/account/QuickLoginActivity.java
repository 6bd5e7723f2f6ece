/*
 * Quick-entry screen: it clears the stored user, shows the saved gamebox account and its last
 * chosen area, and lets the player enter the game or change area. initUI reads the account triple
 * and, without three fields, shows an error and returns before wiring the area, enter and bulletin
 * views. Both actions call MarbleUtil on a worker thread after recording type, so businessHandler
 * can tell CodeActivity which command to resume. loadBulletin fetches at most two bulletins on a
 * thread; showBulletin then starts a Timer that alternates the titles until onDestroy cancels it.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.ad.AdController;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.server.AutoTextView;
import com.telrolia.sdk.server.BulletinActivity;
import com.telrolia.sdk.server.BulletinModel;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.TelroliaSetting;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.http.HttpUtil;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class QuickLoginActivity extends BaseActivity {

	public static QuickLoginActivity context;

	/**
	 * Read from TelroliaSetting under "areaKey_" plus the username, so each account keeps its own
	 * area; sent with the quick login.
	 */
	public String areaKey;	
	/**
	 * Parsed from the account's third field; 1 sends a HANDLE_WHAT_20218 reply to binding, any
	 * other value to the activation page.
	 */
	public  int quick;								//快速登录
	/**
	 * Written on the worker thread just before each request and read by businessHandler when
	 * choosing the CodeActivity command.
	 */
	public int type;														//0表登录，1表切换大区
	
	public AutoTextView textView_bulletin;
	public Timer timer_bulletin;
	public ArrayList<BulletinModel> bulletinList;							// 公告标题列表
	/**
	 * Static index, 0 or 1, shared by the ticker and the click listener.
	 */
	public static int currentBulletin;	
	public LinearLayout gonggao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 0.6F,0.8F);
		View contentView = getLayoutInflater().inflate(
				getResources().getIdentifier("telrolia_account_quick_login", "layout", getPackageName()), null);
		// User starts empty; each button sets the username and password again before its request.
		User.clear();															// 清除登录信息
		setContentView(contentView);
		context=this;
		TelroliaSDK.addActivity(this);
		initUI();
		initProcessBar();
		// 加载公告信息
		loadBulletin();
	}

	private void initUI() {
		final String[] acc = GameboxAcc.getGameboxAcc();
		
		//用户名
		EditText editText_username = (EditText)findViewById(getResources().getIdentifier("telrolia_account_username", "id", getPackageName()));
		// The username box is display only; tapping it opens LoginActivity to sign in with another
		// account.
		editText_username.setCursorVisible(false);
		editText_username.setFocusable(false);
		editText_username.setFocusableInTouchMode(false);
		editText_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(TelroliaSDK.getContext(),LoginActivity.class);
				TelroliaSDK.getContext().startActivity(intent);
				context.finish();
			}
		});
		
		//上次选择区服
		EditText editText_area = (EditText)findViewById(getResources().getIdentifier("telrolia_account_area", "id", getPackageName()));
		editText_area.setCursorVisible(false);
		editText_area.setFocusable(false);
		editText_area.setFocusableInTouchMode(false);
		
		//没有取到用户名，提示
		if (acc==null || acc.length!=3) {
			MBTipShowUtil.showTextDialog("获取玩家帐号失败。");			
			return;
		}
		
		//切换大区
		editText_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						showProgressBar();
						User.setUsername(acc[0]);
						User.setPwd(Security.desDecode(acc[1]));
						type = 1;
						MarbleUtil.changeArea(acc[0], Security.desDecode(acc[1]), "", "", businessHandler);
					}
				}.start();
			}
		});
		
		quick = Integer.parseInt(acc[2]);
		// Both settings are keyed by username, e.g. "areaName_" plus acc[0].
		areaKey = (String) TelroliaSetting.get("areaKey_" + acc[0]);
		String areaName = (String) TelroliaSetting.get("areaName_" + acc[0]);
		editText_username.setText(acc[0]);
		editText_area.setText(areaName);
		
		//进入游戏
		TextView btn_enter = (TextView)findViewById(getResources().getIdentifier("telrolia_account_enter", "id", getPackageName()));
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						showProgressBar();
						User.setUsername(acc[0]);
						User.setPwd(Security.desDecode(acc[1]));
						User.setAreaKey(areaKey);
						type = 0;
						MarbleUtil.quickLogin(acc[0], Security.desDecode(acc[1]), areaKey, "", "", businessHandler);
					}
				}.start();
			}
		});
		
		//公告摘要
		textView_bulletin = (AutoTextView) findViewById(getResources().getIdentifier("telrolia_bulletin_title", "id", getPackageName()));
		textView_bulletin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bulletinList != null) {
					// currentBulletin indexes the list, so the detail page opens the title
					// currently shown.
					BulletinModel bulletin = bulletinList.get(currentBulletin);
					if (bulletin != null) {
						// 跳转至公告详情页面
						Intent intent = new Intent();
						intent.setClass(QuickLoginActivity.context, BulletinActivity.class);
						intent.putExtra("bulletinId", bulletin.getId());
						context.startActivity(intent);
						context.finish();
					}
				}
			}
		});
		gonggao=(LinearLayout)findViewById(getResources().getIdentifier("telrolia_layout_gonggao", "id", getPackageName()));
		// Hidden until showBulletin has at least one title.
		gonggao.setVisibility(View.GONE);
		
		TextView version=(TextView) findViewById(getResources().getIdentifier("telrolia_sdk_version", "id", getPackageName()));
		version.setText(getVersionInfo());
		new AdController().showActivity(context);
	}
	
	/**
	 * 获取公告信息
	 */
	private void loadBulletin() {
		// pageSize=2 limits the list to two entries, matching the ticker's toggle between indexes
		// 0 and 1; values are appended without URL encoding.
		final StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/bulletin/list.action");
		url.append("?");
		url.append("pageSize");
		url.append("=");
		url.append(2);
		url.append("&");
		url.append("channelCode");
		url.append("=");
		url.append(TelroliaConfig.channel);
		url.append("&");
		url.append("gameCode");
		url.append("=");
		url.append(TelroliaConfig.gameId);
		url.append("&");
		url.append("clientType");
		url.append("=");
		url.append(TelroliaConfig.ctype);
		url.append("&");
		url.append("clientVersion");
		url.append("=");
		url.append(TelroliaConfig.version);
		Log.i("loadBulletin", "url=" + url);
		new Thread() {
			@Override
			public void run() {
				// A null result is treated as a network failure; the toast must be posted to the
				// UI thread because this runs on a worker.
				String result = HttpUtil.get(url.toString(), null);
				Log.i("loadBulletin", "result="+result);
				// 异常情况，没找到公告信息
				if (result == null) {
					Log.i("loadBulletin", "读取公告失败");
					QuickLoginActivity.context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(QuickLoginActivity.context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject jObject = new JSONObject(result);
						// A missing code counts as 0.
						int code = jObject.has("code") ? jObject.getInt("code") : 0;
						// 拉取到公告信息
						if (code == Constants.HTTP_LINK_CODE_SUCCESS && jObject.has("data")) {
							jObject = jObject.getJSONObject("data");
							if (jObject.has("list")) {
								JSONArray jsonArray = jObject.getJSONArray("list");
								// An empty or missing list leaves any previous bulletinList and
								// ticker untouched.
								if (jsonArray != null && jsonArray.length() > 0) {
									bulletinList = null;
									bulletinList = new ArrayList<BulletinModel>();
									BulletinModel bulletin;
									for (int i = 0; i < jsonArray.length(); i++) {
										// Entries for which setBulletinModel returns null are
										// skipped, so the list can be shorter than the array.
										bulletin = BulletinModel.setBulletinModel(jsonArray.getJSONObject(i));
										if (bulletin != null) {
											bulletinList.add(bulletin);
										}
									}
									// Called from the worker thread; showBulletin posts its view
									// work to the UI thread itself.
									showBulletin();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	// 展示公告信息
	public void showBulletin() {
		// 展示公告
		// without a saved account initUI stops before the ticker's views are looked up
		if (bulletinList != null && bulletinList.size() > 0 && gonggao != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					gonggao.setVisibility(View.VISIBLE);
					currentBulletin = 0;
					textView_bulletin.setCurrentText(getBulletinTitle(0));
				}
			});

			// The timer is created once; a later load reuses it, and it reads the replaced list.
			if (timer_bulletin == null) {
				timer_bulletin = new Timer();
				timer_bulletin.schedule(new TimerTask() {
					@Override
					public void run() {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 取下一个公告标题
								currentBulletin = (0 == currentBulletin) ? 1 : 0;
								currentBulletin = (bulletinList.size() != 1) ? currentBulletin : 0;
								// 滚动标题
								textView_bulletin.setText(getBulletinTitle(currentBulletin));
								textView_bulletin.next();
							}
						});
					}
				}, 6000L, 8000L);
			}
		}
	}
	
	// 处理与服务器或SDK交互的线程发过来的消息
	public Handler businessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;
			hideProgressBar();
			if (action == GameboxConfig.HANDLE_WHAT_SUCCESS) {
				if (context!=null) {
					QuickLoginActivity.context.finish();	
				}			
			} else if (action == GameboxConfig.HANDLE_WHAT_20203) {
				// 需要验证码登录
				Intent intent = new Intent();
				intent.setClass(QuickLoginActivity.context, CodeActivity.class);
				// type 1 resumes "changeArea", anything else "quickLogin".
				intent.putExtra("cmd", type == 1 ? "changeArea" : "quickLogin");
				QuickLoginActivity.context.startActivity(intent);
				if (QuickLoginActivity.context != null) {
					QuickLoginActivity.context.finish();
				}
			} else if (action == GameboxConfig.HANDLE_WHAT_20218) {
				// 快速登录后处理方式
					if (quick == 1) {
						MBTipShowUtil.showTextDialog("亲，此试玩帐号无法激活， 请绑定正式帐号进行激活体验游戏，谢谢。");
						Intent intent1 =new Intent(TelroliaSDK.getContext(),BindingActivity.class);
						TelroliaSDK.getContext().startActivity(intent1);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, ActiveActivity.class);
						intent.putExtra("activeUrl", (String)msg.obj);
						context.startActivity(intent);
					}
					if (QuickLoginActivity.context != null) {
						QuickLoginActivity.context.finish();
					}
			} else if (!Validator.isBlank((String) msg.obj)) {
				MBTipShowUtil.showTextDialog((String) msg.obj);
			}
		}
	};

	/**
	 * A 20-character subject returns its first 16 characters plus "..."; a null entry gives "",
	 * and a null subject is returned as null.
	 */
	private String getBulletinTitle(int index) {		
	    BulletinModel bulletin = bulletinList.get(index);
	    
	    String title = null;
	    
		if(bulletin == null) {
			title = "";
		} else {
			title = bulletin.getSubject();
		}
		if(title != null) {
			if(title.length() > 16) {
				title = title.substring(0, 16) + "...";
			}
		}
		return title;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise post to a destroyed activity.
		if (timer_bulletin != null) {
			timer_bulletin.cancel();
			timer_bulletin = null;
		}
	}

	@Override
	public void onBackPressed(){
		// Back does not close the screen directly; AdController.showClose handles it.
		new AdController().showClose(this);
	}

}
