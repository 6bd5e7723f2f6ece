/*
 * Shows whether an email is bound and leads on to the matching screen. A nonzero
 * HAS_EMAIL_ACCOUNT_KEY int extra means bound, with the address read from EMAIL_ACCOUNT_KEY. The
 * OK button then opens UnbindingEmailActivity with that address, otherwise BindingEmailActivity,
 * and finishes this screen.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

@SuppressLint("HandlerLeak")
public class BindingEmailShowActivity extends UserCenterBaseActivity {

	/**
	 * Intent extra keys; senders must use these constants, and the address key is passed on to
	 * UnbindingEmailActivity too.
	 */
	public static final String EMAIL_ACCOUNT_KEY = "com.telrolia.sdk.userCenter.email_account_key";
	public static final String HAS_EMAIL_ACCOUNT_KEY = "com.telrolia.sdk.userCenter.has_email_account_key";
	public String mBindingEmailAccount;
	public int hasEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getLayout(Bundle bundle) {
		return getLayoutInflater().inflate(getId("telrolia_uc_binding_email_show", "layout"), null);
	}

	@Override
	public String getTitleText() {
		return getText("telrolia_uc_binding_email");
	}

	@Override
	public void initUI(Bundle bundle) {
		Intent intent = getIntent();
		// A missing extra defaults to 0, which is treated as not bound.
		hasEmail = intent.getIntExtra(HAS_EMAIL_ACCOUNT_KEY, 0);
		TextView mMessage = (TextView) findViewById(this.getId("telrolia_uc_binding_mssage", "id"));
		TextView mOK = (TextView) findViewById(this.getId("telrolia_uc_ok", "id"));
		if(hasEmail != 0){
			mBindingEmailAccount = intent.getStringExtra(EMAIL_ACCOUNT_KEY);
			mMessage.setText("绑定邮箱：" + mBindingEmailAccount);
			mMessage.setTextColor(Color.rgb(102, 160, 38));
			// Passing a resource id makes setText load that string resource.
			mOK.setText(getId("telrolia_uc_unbinding", "string"));
		}else{
			mMessage.setText("绑定邮箱：您尚未绑定邮箱");
			mMessage.setTextColor(Color.rgb(255, 13, 13));
			mOK.setText(getId("telrolia_uc_binding_email", "string"));
		}
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(hasEmail != 0){
					intent = new Intent(BindingEmailShowActivity.this, UnbindingEmailActivity.class);
					intent.putExtra(EMAIL_ACCOUNT_KEY, mBindingEmailAccount);
				}else{
					intent = new Intent(BindingEmailShowActivity.this, BindingEmailActivity.class);
				}
				startActivity(intent);
				// Finishing here takes this screen off the back stack once the next one starts.
				mContext.finish();
			}
		});
	}
	
}
