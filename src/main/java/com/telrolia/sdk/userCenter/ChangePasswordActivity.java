/*
 * Lets a user change their password. The old, new and repeated password fields are validated on
 * focus loss and again, in that order, on confirm. A strength meter made of three buttons is
 * recoloured on every edit of the new password. On confirm a worker thread calls
 * MarbleUtil.resetPassword with all three values, and businessHandler receives the result. On
 * success the handler also rewrites the game-box account record when its stored username matches
 * User.username, then finishes; on failure it shows the hint from msg.obj.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxAcc;
import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.regex.Pattern;

/**
 * 修改密码界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends UserCenterBaseActivity {
	public TextView mCancalChange;
	public TextView mChangePassword;
	public EditText mOldPassword;
	public EditText mNewPassword;
	public EditText mRepeatPassword;

	// 密码强度检测相关
	public Button mPsswordWeak;
	public Button mPsswordMiddle;
	public Button mPsswordStrong;
	
	/**
	 * 检查是否输入了原密码
	 */
	@SuppressLint("ShowToast")
	private boolean checkOldPassword() {
		String oldPassword = mOldPassword.getText().toString();
		
		// Only blankness is checked for the old password.
		if (Validator.isBlank(oldPassword)) {
			Toast.makeText(mContext, "请输入原密码。",Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 检查输入新密码的合法性
	 */
	@SuppressLint("ShowToast")
	private boolean checkNewPassword() {
		String newPassword = mNewPassword.getText().toString();

		if (Validator.isBlank(newPassword)) {
			Toast.makeText(mContext, "请输入新密码。", Toast.LENGTH_SHORT).show();
			return false;
		} else if (newPassword.length() < 6 || newPassword.length() > 12) {
			Toast.makeText(mContext, "密码长度不对，长度为6到12位。", Toast.LENGTH_SHORT).show();
			return false;
		}else if(newPassword.equals(mOldPassword.getText().toString())){
			Toast.makeText(mContext, "新密码不能与原密码一致", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 检查重复输入的密码是否和新密码一致
	 */
	@SuppressLint("ShowToast")
	private boolean checkRepeatPassword() {
		String repeatPassword = mRepeatPassword.getText().toString();

		if (Validator.isBlank(repeatPassword)) {
			Toast.makeText(mContext, "请输入重复密码。", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!repeatPassword.equals(mNewPassword.getText().toString())) {
			Toast.makeText(mContext, "密码与重复密码不一致，请重新输入。", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;
	}

	public Handler businessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int marbleCode = msg.what;

			hideProgressBar();

			if (marbleCode == GameboxConfig.HANDLE_WHAT_SUCCESS) {
				MBTipShowUtil.showTextDialog("密码修改成功!");
				
				// The saved game-box account entry is updated only if it has exactly three parts
				// and its first part equals User.username. Parts 0 and 2 are kept and part 1 is
				// replaced.
				String info[] = GameboxAcc.getGameboxAcc();
				if(info != null && info.length == 3 && info[0].equals(User.username)){
					// 同步更新游戏盒子保存的加密密码
					String savePsw = Security.desEncode(mNewPassword.getText().toString());
					GameboxAcc.setGameboxAcc(info[0], savePsw, info[2]);
				}
				
				if (mContext != null) {
					mContext.finish();
				}
			} else {
				String hint = (String) msg.obj;

				if (!Validator.isBlank(hint)) {
					MBTipShowUtil.showTextDialog(hint);
				}
			}
		}
	};
	
	/**
	 * 设置密码强度
	 */
	public void changePasswordStrength(String password) {
		// 是否包含 数字
		boolean isContainsNumber = Pattern.compile("[0-9]").matcher(password).find();
		// 是否包含 字母
		boolean isContainsLetter = Pattern.compile("[a-zA-Z]").matcher(password).find();
		// 是否包含 特殊字符
		String pattern = "[!,@,#,$,%,^,&,*,?,_,~,`,(,),=,+,-,.,<,>,:,;,\\,\",',\\[,\\],{,},|,\\/]";
		// Commas inside the character class are literal, so "," also counts as a symbol.
		boolean isContainsSymbol = Pattern.compile(pattern).matcher(password).find();

		// Because isContainsSymbol appears in both parts, this condition reduces to any symbol
		// plus a length of at least 6, which gives three green bars. For example, "abc12!" lands
		// here.
		if ((isContainsNumber || isContainsSymbol || isContainsLetter) && isContainsSymbol && (password.length() >= 6)) {
			mPsswordWeak.setBackgroundColor(Color.rgb(24, 195, 102));
			mPsswordMiddle.setBackgroundColor(Color.rgb(24, 195, 102));
			mPsswordStrong.setBackgroundColor(Color.rgb(24, 195, 102));
		} else if (((isContainsNumber && isContainsLetter) || (isContainsSymbol && isContainsLetter) || (isContainsSymbol && isContainsNumber)) && (password.length() >= 6)) {
			mPsswordWeak.setBackgroundColor(Color.rgb(255, 115, 17));
			mPsswordMiddle.setBackgroundColor(Color.rgb(255, 115, 17));
			mPsswordStrong.setBackgroundColor(Color.rgb(144, 144, 144));
		} else {
			// Everything else, such as "abcdef" or "ab1", shows one red bar, and an empty password
			// resets all three bars to grey.
			if (password.length() > 0) {
				mPsswordWeak.setBackgroundColor(Color.rgb(255, 13, 13));
			} else {
				mPsswordWeak.setBackgroundColor(Color.rgb(144, 144, 144));
			}
			mPsswordMiddle.setBackgroundColor(Color.rgb(144, 144, 144));
			mPsswordStrong.setBackgroundColor(Color.rgb(144, 144, 144));
		}
	}
	
	@Override
	public View getLayout(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(getResources().getIdentifier("telrolia_uc_change_password", "layout", getPackageName()), null);
	}

	@Override
	public String getTitleText() {
		return getText("telrolia_uc_change_password");
	}

	@Override
	public void initUI(Bundle savedInstanceState) {

		// 密码强度相关
		mPsswordWeak = (Button)findViewById(this.getId("telrolia_uc_password_weak", "id"));
		mPsswordMiddle = (Button)findViewById(this.getId("telrolia_uc_password_middle", "id"));
		mPsswordStrong = (Button)findViewById(this.getId("telrolia_uc_password_strong", "id"));
		
		
		// 原密码
		mOldPassword = (EditText)findViewById(this.getId("telrolia_uc_old_password", "id"));
		mOldPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkOldPassword();
				}
			}
		});
		
		// 新密码
		mNewPassword = (EditText)findViewById(this.getId("telrolia_uc_new_password", "id"));
		mNewPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							checkNewPassword();
						}
					}
				});
		
		// This runs on every change, including deletions, so clearing the field greys out the
		// whole meter.
		mNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 密码强度检测
				changePasswordStrength(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// 重复密码
		mRepeatPassword = (EditText)findViewById(this.getId("telrolia_uc_repeat_password", "id"));
		mRepeatPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							checkRepeatPassword();
						}
					}
				});
		
		// 确定
		mChangePassword = (TextView) findViewById(this.getId("telrolia_uc_ok", "id"));
		mChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in the order old, new, repeat, and the first failure refocuses its
				// field and stops submission.
				if (!checkOldPassword()) {
					mOldPassword.requestFocus();
					return;
				}
				
				if (!checkNewPassword()) {
					mNewPassword.requestFocus();
					return;
				}

				if (!checkRepeatPassword()) {
					mRepeatPassword.requestFocus();
					return;
				}

				// 启动线程
				new Thread() {

					@Override
					public void run() {
						showProgressBar();

						// All three field values are sent as typed, and the outcome comes back
						// through businessHandler.
						MarbleUtil.resetPassword(mOldPassword.getText()
								.toString(), mNewPassword.getText().toString(),
								mRepeatPassword.getText().toString(),
								businessHandler);
					}

				}.start();
			}
		});

		// 取消
		mCancalChange = (TextView) findViewById(this.getId("telrolia_uc_cancal", "id"));
		mCancalChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel finishes without sending any request.
				mContext.finish();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
