/*
 * Runs the account login screen. The login button checks the typed name and password, the guest
 * button registers a guest account, and both then call MarbleUtil from a new thread with
 * businessHandler as the reply target. The handler finishes the screen on success, or sends the
 * player to the code, register or activation screen depending on the reply's what value. The
 * static context field holds the screen that the listeners and the handler act on.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

/**
 * 登录界面：帐号密码登录、注册入口、试玩（快速注册登录）。
 * Name and password are prefilled from the saved box account.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	/**
	 * Set in onCreate, so it always points at the last LoginActivity created, and every finish or
	 * startActivity in the listeners and the handler goes through that instance.
	 */
	public static LoginActivity context;

	public EditText userName, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_account_login_main", "layout", getPackageName()), null));
		context = this;
		TelroliaSDK.addActivity(this);
		initUI();
		initProcessBar();
	}

	private void initUI() {
		userName = (EditText) findViewById(getResources().getIdentifier("telrolia_account_username", "id", getPackageName()));
		password = (EditText) findViewById(getResources().getIdentifier("telrolia_account_password", "id", getPackageName()));
		String[] acc = GameboxAcc.getGameboxAcc();
		// Only a three-element saved account is used; acc[1] is decoded with Security.desDecode,
		// and a null result leaves the password field empty rather than showing "null".
		if (acc != null && acc.length == 3) {
			userName.setText(acc[0]);
			String pwd = Security.desDecode(acc[1]);
			password.setText(pwd == null ? "" : pwd);
		}

		Button btn_login = (Button) findViewById(getResources().getIdentifier("telrolia_account_login_button", "id", getPackageName()));
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		TextView btn_register = (TextView) findViewById(getResources().getIdentifier("telrolia_account_to_register", "id", getPackageName()));
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The register screen is started from the SDK context, not from this activity, and
				// this screen is finished right after.
				Intent intent = new Intent(TelroliaSDK.getContext(), RegisterActivity.class);
				TelroliaSDK.getContext().startActivity(intent);
				context.finish();
			}
		});

		Button btn_guest = (Button) findViewById(getResources().getIdentifier("telrolia_account_guest", "id", getPackageName()));
		btn_guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guest flag is stored in User before the request, and register gets empty
				// strings with 1 as its third argument; the reply comes back through
				// businessHandler.
				new Thread() {
					public void run() {
						showProgressBar();
						User.setGuest(1);
						MarbleUtil.register("", "", 1, "", "", businessHandler, "", "");
					}
				}.start();
			}
		});
	}

	/** The same checks as the register screen, then the login on a worker thread. */
	private void login() {
		final String name = userName.getText().toString();
		final String pwd = password.getText().toString();
		if (Validator.isBlank(name)) {
			userName.requestFocus();
			Toast.makeText(context, "请输入帐号。", Toast.LENGTH_SHORT).show();
		} else if (!Validator.isUserName(name)) {
			userName.requestFocus();
			Toast.makeText(context, "格式错误，帐号长度6-12位，由字母、数字组成。", Toast.LENGTH_SHORT).show();
		} else if (Validator.isBlank(pwd)) {
			password.requestFocus();
			Toast.makeText(context, "请输入密码。", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 12) {
			password.requestFocus();
			Toast.makeText(context, "密码长度不对，长度为6到12位。", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				public void run() {
					showProgressBar();
					// User gets the name, password and a guest flag of 0 before the request, so a
					// later 20218 reply reads this login's flag rather than an earlier guest one.
					User.setUsername(name);
					User.setPwd(pwd);
					User.setGuest(0);
					MarbleUtil.login(name, pwd, "", "", businessHandler, true);
				}
			}.start();
		}
	}

	// 处理与后台交互的线程发过来的消息
	public Handler businessHandler = new Handler() {
		// The handler is created as a field, so it is bound to the looper of the thread that
		// builds the activity, and handleMessage runs there even though the requests run on worker
		// threads.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// The progress bar is hidden for every reply, whatever its what value.
			hideProgressBar();
			if (what == GameboxConfig.HANDLE_WHAT_SUCCESS) {
				context.finish();
			} else if (what == GameboxConfig.HANDLE_WHAT_20203) {
				// 需要验证码登录
				Intent intent = new Intent(context, CodeActivity.class);
				// For 20203, an arg1 of 1 sends the code screen into register mode; any other arg1
				// sends it into login mode.
				intent.putExtra("cmd", msg.arg1 == 1 ? "register" : "login");
				context.startActivity(intent);
				context.finish();
			} else if (what == GameboxConfig.HANDLE_WHAT_20106) {
				// 需要验证码注册
				Intent intent = new Intent(context, CodeActivity.class);
				intent.putExtra("cmd", "register");
				context.startActivity(intent);
				context.finish();
			} else if (what == GameboxConfig.HANDLE_WHAT_20218) {
				// A guest is recognised either by arg1 of 1 or by the stored guest flag; a guest
				// gets a tip and the register screen, and anyone else gets the activation screen
				// with msg.obj cast to String as its URL.
				if (msg.arg1 == 1 || User.getGuest() == 1) {
					MBTipShowUtil.showTextDialog("亲，试玩帐号无法激活， 请注册正式帐号进行激活体验游戏，谢谢。");
					Intent intent = new Intent(TelroliaSDK.getContext(), RegisterActivity.class);
					TelroliaSDK.getContext().startActivity(intent);
				} else {
					Intent intent = new Intent(context, ActiveActivity.class);
					intent.putExtra("activeUrl", (String) msg.obj);
					context.startActivity(intent);
				}
				context.finish();
			} else if (msg.obj instanceof String && !Validator.isBlank((String) msg.obj)) {
				MBTipShowUtil.showTextDialog((String) msg.obj);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back does not return to an earlier screen: it tells the game through the controller that
		// login was exited, then closes this screen.
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
		TelroliaSDK.getController().sendMSG(callback);
		context.finish();
	}
}
