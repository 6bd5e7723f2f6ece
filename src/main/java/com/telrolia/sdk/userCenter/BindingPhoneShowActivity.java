/*
 * Shows whether a phone number is bound, using two intent extras, and turns the single confirm
 * button into either an unbind or a bind action. initUI reads the flag into hasPhone and, when it
 * is nonzero, reads the number into mBindingPhoneNo. The click listener later reads both fields to
 * open UnbindingPhoneActivity, which receives the number, or BindingPhoneActivity, then calls
 * finish through mContext.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * 显示手机绑定状态界面，底部按钮根据状态显示“绑定”或“解绑”
 *
 */
@SuppressLint("HandlerLeak")
public class BindingPhoneShowActivity extends UserCenterBaseActivity{
	
	/**
	 * Intent extra read as an int: any nonzero value means a phone is bound, while a missing extra
	 * reads as 0 and means not bound.
	 */
	public static final String HAS_PHONE_KEY = "com.telrolia.sdk.userCenter.has_phone_num_key";
	public static final String PHONE_NUM_KEY = "com.telrolia.sdk.userCenter.phone_num_key";
	public String mBindingPhoneNo;
	public int hasPhone;
	
	@Override
	public View getLayout(Bundle savedInstanceState) {
		return getLayoutInflater().inflate(this.getId("telrolia_uc_binding_phone_show", "layout"), null);
	}

	@Override
	public String getTitleText() {
		return getText("telrolia_uc_binding_phone");
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		hasPhone = intent.getIntExtra(HAS_PHONE_KEY, 0);

		TextView tvMsg = (TextView)this.findViewById(this.getId("telrolia_uc_binding_mssage", "id"));
		TextView tvOK = (TextView)this.findViewById(this.getId("telrolia_uc_ok", "id"));

		if(hasPhone != 0){
			// The number is read only when bound, and the click listener forwards it unchanged to
			// the unbinding screen.
			mBindingPhoneNo = getIntent().getStringExtra(PHONE_NUM_KEY);
			
			tvMsg.setText("绑定手机：" + mBindingPhoneNo);
			// This is the int overload of setText, so the id must name a string resource.
			tvOK.setText(this.getId("telrolia_uc_unbinding", "string"));
			tvMsg.setTextColor(Color.rgb(102, 160, 38));
		}else{
			tvMsg.setText("绑定手机：您尚未绑定手机");
			tvOK.setText(this.getId("telrolia_uc_binding_phone", "string"));
			tvMsg.setTextColor(Color.rgb(255, 13, 13));
		}
		
		tvOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(hasPhone != 0){
					intent = new Intent(BindingPhoneShowActivity.this, UnbindingPhoneActivity.class);
					intent.putExtra(PHONE_NUM_KEY, mBindingPhoneNo);
				}else{
					intent = new Intent(BindingPhoneShowActivity.this, BindingPhoneActivity.class);
				}
				BindingPhoneShowActivity.this.startActivity(intent);
				mContext.finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
