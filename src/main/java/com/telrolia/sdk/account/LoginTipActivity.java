/*
 * Shows a prompt that offers to log in with the saved gamebox account or to switch to the binding
 * screen. onCreate reads the account triple before sizing the window, so the third field decides
 * both the height and the quick flag. The login button runs MarbleUtil.login on a worker thread
 * with businessHandler as the reply target. businessHandler branches on msg.what to close the
 * screen, open CodeActivity, RegisterActivity or ActiveActivity, or show the message text. The
 * static context holds the latest instance so the handler and listeners can finish it.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

@SuppressLint("HandlerLeak")
public class LoginTipActivity extends BaseActivity{
	
	public static LoginTipActivity context;

	/**
	 * Stays 1 unless the account's third field is "0"; read only in the HANDLE_WHAT_20218 branch
	 * to choose registration over activation.
	 */
	public int quick=1;						//快速登录
	/**
	 * Static, so the false written when a trial account cannot be activated outlives this screen.
	 */
	public static boolean active=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Expected as username, DES-encoded password and a flag; any other shape keeps the
		// defaults of height 0.8 and quick 1.
		String[] acc = GameboxAcc.getGameboxAcc();
		float heightRatio = 0.8F;
		if(acc!=null && acc.length == 3) {
			if("0".equals(acc[2])==true) {
				heightRatio = 0.72F;
				quick = 0;
			}
		}
		// Width and height ratios go to BaseActivity; for example a flag of "0" gives a 0.6 by
		// 0.72 window.
		super.onCreate(savedInstanceState, 0.6F,heightRatio);
		View contentView = getLayoutInflater().inflate(
				getResources().getIdentifier("telrolia_account_login_tip", "layout", getPackageName()), null);
		setContentView(contentView);
		context=this;
		TelroliaSDK.addActivity(this);
		initUI(acc);
		initProcessBar();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initUI(final String[] acc) {
		
		//登录
		TextView login = (TextView) findViewById(getResources().getIdentifier("telrolia_account_login", "id", getPackageName()));		
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(acc);
			}
		});
		
		//切换帐号
		TextView modifyPwd = (TextView) findViewById(getResources().getIdentifier("telrolia_account_modify_pwd", "id", getPackageName()));		
		modifyPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换账号，绑定页面展示
				 Intent intent =new Intent(TelroliaSDK.getContext(),BindingActivity.class);
				 TelroliaSDK.getContext().startActivity(intent);
				 context.finish();
			}
		});
	}
	
	private void login(final String[] acc) {
		new Thread() {
			@Override
			public void run() {
				showProgressBar();
				// User receives the credentials captured when the screen opened, before the
				// request is sent.
				User.setUsername(acc[0]);
				User.setPwd(Security.desDecode(acc[1]));

				// 帐号密码从盒子重新获取
				String[] acc = GameboxAcc.getGameboxAcc();
				Log.i("", "user==" + acc[0]);
				// Replies arrive on businessHandler, which was created with the activity on the
				// main thread, so its branches can touch views.
				MarbleUtil.login(acc[0], Security.desDecode(acc[1]), "", "", businessHandler,true);
			}
		}.start();
	}
	
	// 处理与后台交互的线程发过来的消息
	public Handler businessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;
			// The progress bar is hidden for every reply before branching.
			hideProgressBar();
			if (action == GameboxConfig.HANDLE_WHAT_SUCCESS) {	
				if (context!=null) {
					LoginTipActivity.context.finish();
				}
			}else if (action == GameboxConfig.HANDLE_WHAT_20203) {
				// 需要验证码登录
				Intent intent = new Intent();
				intent.setClass(LoginTipActivity.context, CodeActivity.class);
				// arg1 of 1 puts CodeActivity into register mode instead of login.
				if (msg.arg1 == 1) {
					intent.putExtra("cmd", "register");
				} else {
					intent.putExtra("cmd", "login");
				}
				LoginTipActivity.context.startActivity(intent);
				if (LoginTipActivity.context != null) {
					LoginTipActivity.context.finish();
				}
			} else if (action == GameboxConfig.HANDLE_WHAT_20106) {
						// 需要验证码注册
						Intent intent = new Intent();
						intent.setClass(LoginTipActivity.context, CodeActivity.class);
						intent.putExtra("cmd", "register");
						LoginTipActivity.context.startActivity(intent);
						if (LoginTipActivity.context != null) {
							LoginTipActivity.context.finish();
						}
			} else if (action == GameboxConfig.HANDLE_WHAT_20218) {
				// 快速登录后处理方式
					if (quick == 1 || msg.arg1 == 1) {
						active=false;
						MBTipShowUtil.showTextDialog("亲，试玩帐号无法激活， 请注册正式帐号进行激活体验游戏，谢谢。");
						Intent intent1 =new Intent(TelroliaSDK.getContext(),RegisterActivity.class);
						TelroliaSDK.getContext().startActivity(intent1);
					}else {
						Intent intent = new Intent();
						intent.setClass(context, ActiveActivity.class);
						intent.putExtra("activeUrl", (String)msg.obj);
						context.startActivity(intent);
					}
					// The screen closes in both sub-branches.
					context.finish();
			}  else if (!Validator.isBlank((String) msg.obj)) {
				MBTipShowUtil.showTextDialog((String) msg.obj);
			}
		}
	};
	
}
