/*
 * Shows the account registration form, checks its fields and sends the registration request from a
 * background thread, then reacts to replies that arrive through businessHandler. On creation the
 * views are looked up by resource name and the real-name section is hidden. A background request
 * then asks whether real-name fields are needed, and its reply (what == 3) stores the flag in
 * indulge and shows or hides that section. register() reads indulge to decide whether name and ID
 * card must be filled in. Other replies finish the screen, open a follow-up screen or show the
 * server's text, always acting through the static context.
 */
package com.telrolia.sdk.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	
	/**
	 * Set in onCreate and used at click or reply time by the listeners, the validation toasts and
	 * businessHandler, so it always means the most recently created instance.
	 */
	public static RegisterActivity context = null;
	
	public EditText userName,password,repeatPassword,realName,idCard;
	public CheckBox agreeProtocol;
	public LinearLayout layout_indulge;
	/**
	 * 0 keeps the real-name section hidden and its fields optional; 1 makes realName and idCard
	 * required. It stays 0 until the real-name reply arrives, so a register tap before then skips
	 * those two checks.
	 */
	public int indulge;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name at runtime, so a renamed resource gives id 0
		// and no view rather than a build error.
		setContentView(this.getLayoutInflater().inflate(getResources().getIdentifier("telrolia_account_register", "layout", getPackageName()), null));
		
		context = this;
		
		TelroliaSDK.addActivity(this);
		
		initUI();
		
		initProcessBar();
		
	}
	
	private void initUI(){
		
		userName = (EditText) this.findViewById(getResources().getIdentifier("telrolia_account_username", "id", getPackageName()));
		password = (EditText) this.findViewById(getResources().getIdentifier("telrolia_account_password", "id", getPackageName()));
		repeatPassword = (EditText) this.findViewById(getResources().getIdentifier("telrolia_account_repeatpassword", "id", getPackageName()));
		
		realName = (EditText) this.findViewById(getResources().getIdentifier("telrolia_account_realName", "id", getPackageName()));
		idCard = (EditText) this.findViewById(getResources().getIdentifier("telrolia_account_idcard", "id", getPackageName()));
		agreeProtocol = (CheckBox) this.findViewById(getResources().getIdentifier("telrolia_account_protocol_read", "id", getPackageName()));
		
		layout_indulge = (LinearLayout) this.findViewById(getResources().getIdentifier("telrolia_account_indulge", "id", getPackageName()));
		layout_indulge.setVisibility(View.GONE);
		
		ImageButton btn_back = (ImageButton) RegisterActivity.this.findViewById(getResources().getIdentifier("telrolia_window_back", "id", getPackageName()));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TelroliaSDK.getContext(),LoginActivity.class);	
				TelroliaSDK.getContext().startActivity(intent);
				context.finish();
			}
		});
		
		TextView btn_read_protocol = (TextView) RegisterActivity.this.findViewById(getResources().getIdentifier("telrolia_account_protocol", "id", getPackageName()));
		// Opening the protocol screen also finishes this one, so whatever was typed into the form
		// is not kept.
		btn_read_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TelroliaSDK.getContext(),ProtocalActivity.class);
				TelroliaSDK.getContext().startActivity(intent);
				context.finish();
			}
		});
		
		Button btn_register = (Button) RegisterActivity.this.findViewById(getResources().getIdentifier("telrolia_account_register", "id", getPackageName()));
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				register();
			}
		});
		
		loadIndulge();
	}
	
	/**
	 * The progress bar shown here is hidden again by businessHandler, which hides it on every
	 * message it receives.
	 */
	private void loadIndulge(){
    	new Thread(){
			public void run() {
				showProgressBar();
	    		MarbleUtil.switchRealName(businessHandler);
			}
		}.start();
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported, with focus moved to that
	 * field: blank account, account format, blank password, password length, blank repeat,
	 * mismatch, then real name and ID card when indulge is 1, then the protocol box. A request is
	 * sent only when all pass.
	 */
	private void register(){
		if(Validator.isBlank(userName.getText().toString())){
			RegisterActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					userName.requestFocus();
					Toast.makeText(RegisterActivity.context, "请输入帐号。", Toast.LENGTH_SHORT).show();
				}
			});
		}else if(! Validator.isUserName(userName.getText().toString())){
			RegisterActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					userName.requestFocus();
					Toast.makeText(RegisterActivity.context, "格式错误，帐号长度6-12位，由字母、数字组成。", Toast.LENGTH_SHORT).show();
				}
			});
		}else if(Validator.isBlank(password.getText().toString())){
			RegisterActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					password.requestFocus();
					Toast.makeText(RegisterActivity.context, "请输入密码。", Toast.LENGTH_SHORT).show();
				}
			});
		}else if((password.getText().toString().length() < 6) || (password.getText().toString().length() > 12)){
			RegisterActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					password.requestFocus();
					Toast.makeText(RegisterActivity.context, "密码长度不对，长度为6到12位。", Toast.LENGTH_SHORT).show();
				}
			});
		}else if(Validator.isBlank(repeatPassword.getText().toString())){
			RegisterActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					repeatPassword.requestFocus();
					Toast.makeText(RegisterActivity.context, "请输入重复密码。", Toast.LENGTH_SHORT).show();
				}
			});
		}else if(!password.getText().toString().equals(repeatPassword.getText().toString())){
			RegisterActivity.context.runOnUiThread(new Runnable() {
				public void run() {
					repeatPassword.requestFocus();
					Toast.makeText(RegisterActivity.context, "密码与重复密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// Only the exact value 1 makes name and ID card required, while showIndulge shows the
			// section for any non-zero value.
			if(indulge == 1){
				if(Validator.isBlank(realName.getText().toString())){
					RegisterActivity.context.runOnUiThread(new Runnable() {
						public void run() {
							realName.requestFocus();
							Toast.makeText(RegisterActivity.context, "请输入真实姓名。", Toast.LENGTH_SHORT).show();
						}
					});
				}else if(Validator.isBlank(idCard.getText().toString())){
					RegisterActivity.context.runOnUiThread(new Runnable() {
						public void run() {
							idCard.requestFocus();
							Toast.makeText(RegisterActivity.context, "请输入身份证号。", Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					
					if(!agreeProtocol.isChecked()){
						RegisterActivity.context.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RegisterActivity.context, "请同意用户注册服务协议。", Toast.LENGTH_SHORT).show();
							}
						});
					}else{
			    		// User is filled in before the request is sent, so those values stay set
			    		// even when the server rejects the registration.
			    		new Thread(){
							public void run() {
								showProgressBar();
								User.setUsername(userName.getText().toString());
								User.setPwd(password.getText().toString());
								User.setRealName(realName.getText().toString());
								User.setIdCard(idCard.getText().toString());
								User.setGuest(0);
					    		MarbleUtil.register(userName.getText().toString(), password.getText().toString(), 0, "", "", businessHandler, realName.getText().toString(), idCard.getText().toString());
							}
						}.start();
					}
				}
			}else if(!agreeProtocol.isChecked()){
				RegisterActivity.context.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(RegisterActivity.context, "请同意用户注册服务协议。", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
	    		// Same request as the real-name branch; realName and idCard were not checked here,
	    		// so they are sent as they stand, possibly empty.
	    		new Thread(){
					public void run() {
						showProgressBar();
						User.setUsername(userName.getText().toString());
						User.setPwd(password.getText().toString());
						User.setRealName(realName.getText().toString());
						User.setIdCard(idCard.getText().toString());
						User.setGuest(0);
			    		MarbleUtil.register(userName.getText().toString(), password.getText().toString(), 0, "", "", businessHandler, realName.getText().toString(), idCard.getText().toString());
					}
				}.start();
			}
		}
	}
	
	/**
	 * 0 hides the real-name section and any other value shows it; the change is posted to the UI
	 * thread.
	 */
	private void showIndulge(){
		RegisterActivity.context.runOnUiThread(new Runnable() {  
            public void run() {  
            	if(indulge == 0){
            		layout_indulge.setVisibility(View.GONE);
            	}else{
            		layout_indulge.setVisibility(View.VISIBLE);
            	}
            }  
        });
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there. Each message hides the progress bar first, then what picks the
	 * outcome: success finishes the screen, HANDLE_WHAT_20203 and HANDLE_WHAT_20106 open
	 * CodeActivity with cmd "login" or "register", HANDLE_WHAT_20218 opens ActiveActivity with
	 * msg.obj as its URL, 3 carries the real-name flag in arg1, and any other code is read as a
	 * String in msg.obj.
	 */
	public Handler businessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			hideProgressBar();
			if(what == GameboxConfig.HANDLE_WHAT_SUCCESS){
				
				if(RegisterActivity.context != null){
					RegisterActivity.context.finish();	
				}

			}else if(what == GameboxConfig.HANDLE_WHAT_20203){
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.context, CodeActivity.class);
				intent.putExtra("cmd", "login");
				RegisterActivity.context.startActivity(intent);
				
				if(RegisterActivity.context != null){
					RegisterActivity.context.finish();	
				}

			}else if(what == GameboxConfig.HANDLE_WHAT_20106){
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.context, CodeActivity.class);
				intent.putExtra("cmd", "register");
				RegisterActivity.context.startActivity(intent);
				
				if(RegisterActivity.context != null){
					RegisterActivity.context.finish();	
				}
				
			}else if(what == GameboxConfig.HANDLE_WHAT_20218){
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.context, ActiveActivity.class);
				intent.putExtra("activeUrl", (String) msg.obj);
				RegisterActivity.context.startActivity(intent);
				
				if(RegisterActivity.context != null){
					RegisterActivity.context.finish();	
				}

			}else if(what == 3){
				// Stored before updating the view so that a register tap uses the new rule at
				// once.
				indulge = msg.arg1;
				showIndulge();
			}else{
				// A blank response shows no dialog.
				String response = (String) msg.obj;
				if(! Validator.isBlank(response)){
					MBTipShowUtil.showTextDialog(response);	
				}
			}
		}
	};
	
	/**
	 * Back here does not return to the login screen: it sends an exit-login callback to the SDK
	 * controller and finishes, without calling super.
	 */
	public void onBackPressed() {
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, Constants.CALLBACK_CODE_EXIT_LOGIN, "退出登录");
		TelroliaSDK.getController().sendMSG(callback);
		context.finish();
	}
}
