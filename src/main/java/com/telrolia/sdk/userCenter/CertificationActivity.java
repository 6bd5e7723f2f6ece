/*
 * Collects a real name and an ID card number for real-name verification and submits them. Each
 * field is checked when it loses focus, and both are checked again in order when the confirm
 * button is pressed. Only if both pass does a worker thread call MarbleUtil.modifyIndulgeIn, which
 * reports back through businessHandler. The handler hides the progress bar, then either shows a
 * success dialog and finishes or shows the hint carried in msg.obj. An int intent extra picks
 * which of four layout sections are visible.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.util.IdentityCertification;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

/**
 * 实名认证界面
 *
 */
public class CertificationActivity extends UserCenterBaseActivity{
	/**
	 * Int intent extra: a nonzero value shows only layout_one, while 0 or a missing extra hides it
	 * and shows the other three sections.
	 */
	public static final String INDULGEIN_KEY = "com.telrolia.sdk.userCenter.indulgeIn";

	public EditText mRealName;
	public EditText mIdCardNo;

	/**
	 * 检查真实姓名
	 */
	private boolean checkRealName() {
		String realName = mRealName.getText().toString();

		// A blank name fails with a toast, and no other format rule is applied to the name.
		if (Validator.isBlank(realName)) {
			Toast.makeText(mContext, "请输入真实姓名。", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 检查身份证号码
	 */
	@SuppressLint("ShowToast")
	private boolean checkIdCardNo() {
		String idCardNo = mIdCardNo.getText().toString();

		if (Validator.isBlank(idCardNo)) {
			Toast.makeText(mContext, "请输入身份证号。", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The IdentityCertification format check runs only after the blank check, so an empty
		// field gets the "enter ID" toast rather than the "correct ID" one.
		if (!IdentityCertification.checkIDCard(idCardNo)) {
			Toast.makeText(mContext, "请输入正确的身份证号。", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@SuppressLint("HandlerLeak")
	public Handler businessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.what carries the result code, and any value other than HANDLE_WHAT_SUCCESS is
			// treated as a failure.
			int marbleCode = msg.what;
			
			hideProgressBar();

			if(marbleCode == GameboxConfig.HANDLE_WHAT_SUCCESS){
				MBTipShowUtil.showTextDialog("实名验证成功！");
				
				if(mContext != null){
					mContext.finish();
				}
			}else{
				// The failure hint is expected as a String in msg.obj, and a blank hint shows no
				// dialog at all.
				String hint = (String)msg.obj;
				
				if(!Validator.isBlank(hint)){
					MBTipShowUtil.showTextDialog(hint);
				}
			}
		}
	};

	@Override
	public View getLayout(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(getResources().getIdentifier("telrolia_uc_certification", "layout", getPackageName()), null);
	}

	@Override
	public String getTitleText() {
		return getText("telrolia_uc_certification");
	}

	@Override
	public void initUI(Bundle savedInstanceState) {

		Intent intent = this.getIntent();
		int indulgeIn = intent.getIntExtra(INDULGEIN_KEY, 0);
		LinearLayout layoutOne = (LinearLayout)this.findViewById(this.getId("layout_one", "id"));
		LinearLayout layoutTwo = (LinearLayout)this.findViewById(this.getId("layout_two", "id"));
		LinearLayout layoutThree = (LinearLayout)this.findViewById(this.getId("layout_three", "id"));
		LinearLayout layoutFour = (LinearLayout)this.findViewById(this.getId("layout_four", "id"));
		
		if(indulgeIn != 0){
			layoutOne.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.GONE);
			layoutThree.setVisibility(View.GONE);
			layoutFour.setVisibility(View.GONE);
		}else{
			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.VISIBLE);
			layoutThree.setVisibility(View.VISIBLE);
			layoutFour.setVisibility(View.VISIBLE);
		}
		
		
		// 真实姓名
		mRealName = (EditText) this.findViewById(this.getId("telrolia_uc_realname", "id"));
		mRealName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation on focus loss only shows a toast, and its boolean result is ignored
				// here.
				if (!hasFocus) {
					checkRealName();
				}
			}
		});

		// 身份证号
		mIdCardNo = (EditText) this.findViewById(this.getId("telrolia_uc_idcard", "id"));
		mIdCardNo.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkIdCardNo();
				}
			}
		});

		// 确定
		TextView mTvBinding = (TextView) this.findViewById(this.getId("telrolia_uc_ok", "id"));
		mTvBinding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is checked before the ID number, and focus moves to the first field
				// that fails before submission stops.
				if (!checkRealName()) {
					mRealName.requestFocus();
					return;
				}

				if (!checkIdCardNo()) {
					mIdCardNo.requestFocus();
					return;
				}

				// 启动线程
				new Thread() {

					@Override
					public void run() {
						showProgressBar();

						// The field texts are read on the worker thread at submission time, and
						// the result arrives later through businessHandler.
						MarbleUtil.modifyIndulgeIn(mRealName.getText()
								.toString(), mIdCardNo.getText().toString(),
								businessHandler);
					}

				}.start();
			}
		});

		// 取消
		TextView mTvCancal = (TextView) this.findViewById(this.getId("telrolia_uc_cancal", "id"));
		mTvCancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
