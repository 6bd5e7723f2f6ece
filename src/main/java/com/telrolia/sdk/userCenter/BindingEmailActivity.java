/*
 * Lets the user bind an email address by requesting a code and then submitting it. Send and OK
 * each start a background thread that calls MarbleUtil, and the outcome comes back as a Message on
 * businessHandler. That handler finishes the screen on success, starts the resend countdown when a
 * code was sent, or shows the error text. The address the code went to is kept in the static
 * cacheEmailAccount so OK can refuse a different one, and mTimer with mCount drive the countdown
 * until its last tick or onDestroy.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class BindingEmailActivity extends UserCenterBaseActivity {

	public EditText mEmailAccount;
	public EditText mCertificationCode;
	public TextView mMessageLayout;
	public TextView mSendCode;
	public Timer mTimer;
	public int mCount;
	/**
	 * Static, so it outlives this Activity and is shared by later instances in the same process;
	 * while it is empty the address-match check on OK is skipped.
	 */
	public static String cacheEmailAccount = "";
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the Activity and
	 * handleMessage runs there; every message hides the progress bar before branching.
	 */
	public Handler businessHandler = new Handler() {// 主线程的handler，用于接收其他线程执行后的结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			hideProgressBar();
			if (what == GameboxConfig.HANDLE_WHAT_SUCCESS) {
				MBTipShowUtil.showTextDialog("绑定邮箱成功！");
				if (mContext != null) {
					mContext.finish();
				}
			}else if(what == GameboxConfig.HANDLE_WHAT_EMAIL_CODE){
				// msg.obj is read as the address the code was sent to; it must be a String or the
				// cast fails.
				cacheEmailAccount = (String) msg.obj;
				getCodeSuccess();
			}else{
				// Any other what value is treated as a failure; a blank or null message text shows
				// nothing.
				if(!Validator.isBlank((String) msg.obj)){
					MBTipShowUtil.showTextDialog((String) msg.obj);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getLayout(Bundle bundle) {
		return getLayoutInflater().inflate(getResources().getIdentifier("telrolia_uc_binding_email", "layout", getPackageName()), null);
	}

	@Override
	public String getTitleText() {
		return getText("telrolia_uc_binding_email");
	}

	@Override
	public void initUI(Bundle bundle) {
		mEmailAccount = (EditText) findViewById(this.getId("telrolia_uc_email", "id"));
		mEmailAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkEmailAccount();
				}
			}
		});
		mCertificationCode = (EditText) findViewById(this.getId("telrolia_uc_vertification_code", "id"));
		mCertificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkCertificationCode();
				}
			}
		});
		LinearLayout codeLayout = (LinearLayout) findViewById(this.getId("telrolia_uc_code_layout", "id"));
		codeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mCertificationCode.requestFocus();
				InputMethodManager manager = (InputMethodManager) mCertificationCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		});
		mMessageLayout = (TextView) findViewById(this.getId("telrolia_uc_mssage_layout", "id"));
		mSendCode = (TextView) findViewById(this.getId("telrolia_uc_send", "id"));
		mSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		TextView mOK = (TextView) findViewById(this.getId("telrolia_uc_ok", "id"));
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, refocusing that field: email,
				// then code, then the address match.
				if (!checkEmailAccount()) {
					mEmailAccount.requestFocus();
					return;
				}
				if(!checkCertificationCode()){
					mCertificationCode.requestFocus();
					return;
				}
				if(!Validator.isBlank(cacheEmailAccount) && !mEmailAccount.getText().toString().equals(cacheEmailAccount)){
					Toast.makeText(mContext, "您输入的Email与获取验证码的Email不一致。", Toast.LENGTH_SHORT).show();
					mEmailAccount.requestFocus();
					return;
				}
				// The bind request runs off the UI thread; its result reaches businessHandler.
				new Thread() {
					@Override
					public void run() {
						showProgressBar();
						MarbleUtil.bindEmailCode(mCertificationCode.getText().toString(), mEmailAccount.getText().toString(), businessHandler);
					}
				}.start();
			}
		});
		TextView mCancal = (TextView) findViewById(this.getId("telrolia_uc_cancal", "id"));
		mCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}
	/**
	 * 检查邮箱
	 */
	private boolean checkEmailAccount() {
		// Only a blank entry is rejected; no address format is checked here.
		String account = mEmailAccount.getText().toString();
		// 邮箱账号
		if (Validator.isBlank(account)) {
			Toast.makeText(mContext, "请输入邮箱账号。", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	private boolean checkCertificationCode() {
		// Accepts 4 to 8 characters inclusive: "123" and a 9-character code are refused, "1234"
		// and "12345678" pass.
		String code = mCertificationCode.getText().toString();
		// 邮箱验证码
		if (Validator.isBlank(code)) {
			Toast.makeText(mContext, "请输入邮箱验证码。", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!(code.length() >= 4 && code.length() <= 8)) {
			Toast.makeText(mContext, "请输入4-8位邮箱验证码。", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Validates the address first, then asks for a code on a background thread; a sent code comes
	 * back as HANDLE_WHAT_EMAIL_CODE.
	 */
	private void getCode() {
		if(!checkEmailAccount()){
			mEmailAccount.requestFocus();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				showProgressBar();
				MarbleUtil.getBindEmailCode(mEmailAccount.getText().toString(), businessHandler);
			}
		}.start();
	}
	private void getCodeSuccess(){
		// Removing the listener keeps Send from firing again until the last tick restores it.
		mSendCode.setOnClickListener(null);
		String account = mEmailAccount.getText().toString();
		if(account.length() > 6){
			account = account.substring(0, 3) + "***" + account.substring(6);
		}
		mMessageLayout.setText("邮箱验证码已经发送到您的邮箱" + account + "，验证码有效期30分钟");
		// With a 1 ms delay and 1000 ms period, ticks show 59, 58 and so on down to 0, so Send
		// returns about 59 seconds after the code is sent.
		mCount = 60;
		// A cancelled Timer takes no new tasks, so both cancel paths set mTimer to null and the
		// next countdown builds a fresh one.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(new TimerTask() {
			public void run() {
				// Counted on the timer thread; views are touched only inside runOnUiThread.
				// Each tick shows the count it made, and the tick that makes 0 is the last.
				final int count = --mCount;
				if (count == 0) {
					// Stops this task from running again; the Timer itself is cancelled on the UI
					// thread below.
					cancel();
				}
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSendCode.setText("(" + count + ")重新发送");
						mSendCode.setBackgroundDrawable(getResources().getDrawable(getId("telrolia_uc_resend_disable", "drawable")));
						if (count == 0) {
							mSendCode.setText("重新发送");
							mSendCode.setBackgroundDrawable(getResources().getDrawable(getId("telrolia_button_bg", "drawable")));
							// Restores the click listener removed when the countdown began.
							mSendCode.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getCode();
								}
							});
							if (mTimer != null) {    // onDestroy may have cleared it already
								mTimer.cancel();
								mTimer = null;
							}
						}
					}
				});
			}
		}, 1, 1000);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks that would otherwise keep posting view updates after the
		// Activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
}
