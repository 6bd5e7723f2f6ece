/*
 * Displays the account agreement, rendered from an HTML string resource. The window's back button
 * returns to RegisterActivity. The system back key instead reports an exit-login callback to the
 * game and closes.
 */
package com.telrolia.sdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;

public class ProtocalActivity extends BaseActivity{
	/**
	 * Static handle to the latest instance, used by the listener and onBackPressed to finish it.
	 */
	public static ProtocalActivity context;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(
				getResources().getIdentifier("telrolia_account_protocal", "layout", getPackageName()), null);
		setContentView(contentView);
		context=this;
		TelroliaSDK.addActivity(this);
		initUI();
		initProcessBar();

	}

	private void initUI() {
		TextView protocal=(TextView)findViewById(getResources().getIdentifier("telrolia_account_protocol_content_id", "id", getPackageName()));
		String data=getString(getResources().getIdentifier("telrolia_account_protocol_content", "string", getPackageName()));
		// Html.fromHtml turns the tags in the string resource into styled text.
		protocal.setText(Html.fromHtml(data));
		
		//返回
		ImageButton regbtn = (ImageButton)findViewById(getResources().getIdentifier("telrolia_window_back", "id", getPackageName()));	
		regbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent =new Intent(TelroliaSDK.getContext(),RegisterActivity.class);
				TelroliaSDK.getContext().startActivity(intent);
				context.finish();		
			}
		});		
	}		

	@Override
	public void onBackPressed() {
		// 回调游戏方法
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
		TelroliaSDK.getController().sendMSG(callback);
		context.finish();
	}
}
