/*
 * Runs the screen that removes the phone number bound to the account by checking an SMS code. The
 * bound number comes from the intent, and the send button asks MarbleUtil on a worker thread for a
 * code. Replies arrive in businessHandler: a code-sent reply starts a 60-second resend countdown,
 * and the OK button, once both fields pass their checks, asks MarbleUtil to unbind with the typed
 * code. The countdown shares mTimer and mCount between the timer thread and the UI thread, and
 * onDestroy cancels the timer.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
public class UnbindingPhoneActivity extends UserCenterBaseActivity {
	
	public static final int PHONE_RESULT = 515165251;
	
	/**
	 * Intent extra key holding the bound phone number; UserCenterActivity writes the same literal
	 * string when it forwards a phone number.
	 */
	public static final String PHONE_NUM_KEY = "com.telrolia.sdk.userCenter.phone_num_key";
	
	public String mBindingPhoneNo;
	
	public TextView mPhoneNo;
	
	public EditText mCertificationCode;
	
	public TextView mMessageLayout;
	
	public TextView mSendCode;
	
	public Timer mTimer;
	
	/**
	 * Seconds left before resend is allowed. getCodeSuccess sets it to 60 and only the timer
	 * thread decrements it.
	 */
	public int mCount;
	
	@Override
	public View getLayout(Bundle savedInstanceState) {
		return this.getLayoutInflater().inflate(
				this.getId("telrolia_uc_unbinding_phone", "layout"), null);
	}

	@Override
	public String getTitleText() {
		return this.getText("telrolia_uc_binding_phone");
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		
		Intent intent = this.getIntent();
		// With no extra this is null, so the field shows empty and the phone check stops both
		// sending and unbinding.
		mBindingPhoneNo = intent.getStringExtra(PHONE_NUM_KEY);

		mPhoneNo = (TextView) this.findViewById(this.getId("telrolia_uc_phone", "id"));
		mPhoneNo.setText(mBindingPhoneNo);
		// Checking on focus loss shows the toast as soon as the user leaves the field, not only on
		// submit.
		mPhoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkPhoneNo();
				}
			}
		});
		
		mCertificationCode = (EditText) this.findViewById(this.getId("telrolia_uc_vertification_code", "id"));
		mCertificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkCertificationCode();
				}
			}
		});

		// Tapping anywhere in the code row focuses the input and toggles the soft keyboard, so the
		// whole row acts as the input's target.
		LinearLayout certificationView =(LinearLayout) this.findViewById(this.getId("telrolia_uc_code_layout", "id"));
		certificationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCertificationCode.requestFocus();
				InputMethodManager imm = (InputMethodManager) mCertificationCode.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mMessageLayout = (TextView) this.findViewById(this.getId("telrolia_uc_mssage_layout", "id"));

		mSendCode = (TextView) this.findViewById(this.getId("telrolia_uc_send", "id"));
		mSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		
		TextView okButton = (TextView) this.findViewById(this.getId("telrolia_uc_ok", "id"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked before the code, so only the first failing field gets focus
				// and a toast.
				if (!checkPhoneNo()) {
					mPhoneNo.requestFocus();
					return;
				}
				if (!checkCertificationCode()) {
					mCertificationCode.requestFocus();
					return;
				}

				// The request runs off the UI thread. showProgressBar can be called here because
				// it posts its view change, and businessHandler hides the bar when the reply
				// arrives.
				new Thread() {
					public void run() {
						showProgressBar();
						MarbleUtil.unbindPhoneCode(mCertificationCode.getText()
								.toString(), businessHandler);
					}
				}.start();
			}
		});
		
		TextView cancalButton = (TextView) this.findViewById(this.getId("telrolia_uc_cancal", "id"));
		cancalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}
	
	/**
	 * <p>
	 * 检查手机号
	 */
	private boolean checkPhoneNo() {
		String mobile = mPhoneNo.getText()
				.toString();
		if (Validator.isBlank(mobile)) {
			Toast.makeText(mContext,
					"请输入手机号。", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}
	
	/**
	 * <p>
	 * 获取验证码
	 */
	private void getCode() {
		if (!checkPhoneNo()) {
			mPhoneNo.requestFocus();
			return;
		}
		new Thread() {
			public void run() {
				showProgressBar();
				MarbleUtil.getUnbindPhoneCode(mPhoneNo.getText().toString(), businessHandler);
			}
		}.start();
	}
	
	/**
	 * <p>
	 * 检查验证码
	 */
	private boolean checkCertificationCode() {
		String code = mCertificationCode.getText().toString();
		if (Validator.isBlank(code)) {
			Toast.makeText(mContext, "请输入短信验证码。", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (code.length() < 4 || code.length() > 8) {
			Toast.makeText(mContext, "请输入4-8位短信验证码。", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 获取验证码成功的回调方法
	 */
	private void getCodeSuccess() {
		// Removing the listener disables resend for the countdown. The final tick puts a listener
		// back.
		mSendCode.setOnClickListener(null);
		String phoneNum = mPhoneNo.getText().toString();
		// Example: "13812345678" (11 characters) becomes "138" + "***" + "5678" = "138***5678".
		// Numbers of 7 characters or fewer are shown unmasked.
		if(phoneNum.length()>7){
			phoneNum = phoneNum.substring(0, 3) + "***" + phoneNum.substring(phoneNum.length() - 4);
		}
		mMessageLayout.setText("短信验证码已经发送到您的手机" +
				phoneNum + "，验证码有效期30分钟");
		// With a 1 ms delay and a 1000 ms period, the first tick shows 59 almost at once and the
		// tick showing 0 comes about 59 seconds later.
		mCount = 60;
		// A leftover timer is reused. After the last tick or onDestroy it is null, so a fresh one
		// is made.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread. View updates are posted to the UI thread because
				// Android views may only be touched there.
				// Each tick shows the count it made, and the tick that makes 0 is the last.
				final int count = --mCount;
				if (count == 0) {
					cancel();
				}
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSendCode.setText("(" + count + ")重新发送");
						// Every tick sets the disabled background. On the zero tick the block
						// below overrides both the text and the background.
						mSendCode.setBackgroundDrawable(getResources()
										.getDrawable(getId("telrolia_uc_resend_disable", "drawable")));
						if (count == 0) {
							mSendCode.setText("重新发送");
							mSendCode.setBackgroundDrawable(getResources()
											.getDrawable(getId("telrolia_button_bg", "drawable")));
							mSendCode
									.setOnClickListener(new View.OnClickListener() {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from posting view updates to a finished screen.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Built as a field while the activity is being constructed, so it handles messages on the main
	 * thread. Every reply hides the progress bar first.
	 */
	public Handler businessHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			hideProgressBar();
			if(what == GameboxConfig.HANDLE_WHAT_PHONE_CODE){
				getCodeSuccess();
			} else if(what == GameboxConfig.HANDLE_WHAT_SUCCESS){
				MBTipShowUtil.showTextDialog("解绑手机成功！");
				if(mContext != null){
					mContext.finish();
				}
			} else {
				// Any other code is expected to carry a String error in obj. A blank message shows
				// nothing.
				String errorInfo = (String) msg.obj;
				if (!Validator.isBlank(errorInfo)) {
					MBTipShowUtil.showTextDialog(errorInfo);
				} 
			}
		}
	};
}
