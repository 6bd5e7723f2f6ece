/*
 * Lets the user bind a phone number by requesting an SMS code and then submitting it. Send and OK
 * each start a background thread that calls MarbleUtil, and businessHandler receives the outcome:
 * success finishes the screen, a sent code starts the resend countdown, anything else shows its
 * error text. The number the code went to is held in the static cachePhoneNo so OK can refuse a
 * different one. mTimer and mCount run the countdown and are released at its last tick or in
 * onDestroy.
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
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class BindingPhoneActivity extends UserCenterBaseActivity {

	public EditText mPhoneNo;
	public EditText mCertificationCode;
	public TextView mMessageLayout;
	public TextView mSendCode;
	public Timer mTimer;
	public int mCount;
	/**
	 * Static, so it is shared across instances in the same process; while empty the number-match
	 * check on OK is skipped.
	 */
	public static String cachePhoneNo = "";
	public Handler businessHandler = new Handler() {// 主线程的handler，用于接收其他线程执行后的结果
		// Runs on the thread that created the Activity, since the Handler takes that thread's
		// Looper; every message hides the progress bar first.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			hideProgressBar();
			if (what == GameboxConfig.HANDLE_WHAT_SUCCESS) {
				MBTipShowUtil.showTextDialog("绑定手机成功！");
				if (mContext != null) {
					mContext.finish();
				}
			}else if(what == GameboxConfig.HANDLE_WHAT_PHONE_CODE){
				// msg.obj must be the number as a String, or this cast fails.
				cachePhoneNo = (String) msg.obj;
				getCodeSuccess();
			}else{
				// Any other what value is a failure; blank or null text is not shown.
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
		return getLayoutInflater().inflate(getId("telrolia_uc_binding_phone", "layout"), null);
	}

	@Override
	public String getTitleText() {
		return getText("telrolia_uc_binding_phone");
	}

	@Override
	public void initUI(Bundle bundle) {
		mPhoneNo = (EditText) findViewById(this.getId("telrolia_uc_phone", "id"));
		mPhoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkPhoneNo();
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
				// Checks stop at the first failure and refocus that field: number, then code, then
				// the match with the number the code went to.
				if (!checkPhoneNo()) {
					mPhoneNo.requestFocus();
					return;
				}
				if(!checkCertificationCode()){
					mCertificationCode.requestFocus();
					return;
				}
				// Example: a code was sent to 13800000001 and the field now reads 13800000002; the
				// toast shows and nothing is sent.
				if(!Validator.isBlank(cachePhoneNo) && !mPhoneNo.getText().toString().equals(cachePhoneNo)){
					Toast.makeText(mContext, "您输入的手机号与获取验证码的手机号不一致。", Toast.LENGTH_SHORT).show();
					mPhoneNo.requestFocus();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						showProgressBar();
						MarbleUtil.bindPhoneCode(mCertificationCode.getText().toString(), mPhoneNo.getText().toString(), businessHandler);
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
	 * 检查手机号
	 */
	private boolean checkPhoneNo() {
		// Requires exactly 11 digits: matches() tests the whole string, so "1380013800" (10
		// digits) and "138-0013-8000" both fail.
		String phoneNo = mPhoneNo.getText().toString();
		// 手机号
		if (Validator.isBlank(phoneNo)) {
			Toast.makeText(mContext, "请输入手机号。", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Pattern.compile("\\d{11}").matcher(phoneNo).matches()) {
			Toast.makeText(mContext, "请输入正确手机号。", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	private boolean checkCertificationCode() {
		// Accepts 4 to 8 characters inclusive; "123" or a 9-character code is refused.
		String code = mCertificationCode.getText().toString();
		// 短信验证码
		if (Validator.isBlank(code)) {
			Toast.makeText(mContext, "请输入短信验证码。", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!(code.length() >= 4 && code.length() <= 8)) {
			Toast.makeText(mContext, "请输入4-8位短信验证码。", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Validates the number, then requests a code on a background thread; a sent code returns as
	 * HANDLE_WHAT_PHONE_CODE.
	 */
	private void getCode() {
		if(!checkPhoneNo()){
			mPhoneNo.requestFocus();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				showProgressBar();
				MarbleUtil.getBindPhoneCode(mPhoneNo.getText().toString(), businessHandler);
			}
		}.start();
	}
	private void getCodeSuccess(){
		// Send stays inert until the last countdown tick puts a listener back.
		mSendCode.setOnClickListener(null);
		String phoneNo = mPhoneNo.getText().toString();
		// Keeps the first 3 and last 4 characters: "13812345678" becomes "138***5678"; text of 7
		// characters or fewer is shown whole.
		if(phoneNo.length() > 7){
			phoneNo = phoneNo.substring(0, 3) + "***" + phoneNo.substring(phoneNo.length() - 4);
		}
		mMessageLayout.setText("短信验证码已经发送到您的手机" + phoneNo + "，验证码有效期30分钟");
		// First tick after 1 ms, then every 1000 ms, showing 59 down to 0, so resend returns about
		// 59 seconds later.
		mCount = 60;
		// Both cancel paths null mTimer, so a cancelled Timer, which accepts no new tasks, is
		// never reused.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(new TimerTask() {
			public void run() {
				// Counted on the timer thread; views are touched only inside runOnUiThread.
				// Each tick shows the count it made, and the tick that makes 0 is the last.
				final int count = --mCount;
				if (count == 0) {
					// Ends this task's repeats; the Timer is cancelled on the UI thread below.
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
							// Restores the listener removed when the countdown began.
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
		// Stops pending ticks so none post view updates after destruction.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
}
