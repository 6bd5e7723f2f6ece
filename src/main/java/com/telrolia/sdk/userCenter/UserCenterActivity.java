/*
 * Shows the user-center home grid and sends each tapped entry to its screen. Labels and icons
 * depend on TelroliaConfig.overseas: "1" gives three entries (password, email, charge list), and
 * any other value gives six. Some entries open an activity at once. Others fetch player info on a
 * worker thread, and businessHandler turns the JSON reply into extras for the next screen. The
 * static isOpen flag is cleared when the screen is destroyed.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrolia.channel.gamebox.GameboxConfig;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserCenterActivity extends UserCenterBaseActivity {

	/**
	 * initUI looks the URL up by this exact string, including its leading space.
	 */
	public static final String USER_CENTER_URL_KEY = " com.telrolia.sdk.userCenter.user_center_url_key";

	public String[] mTexts = null;
	public int[] mImages = null;

	public TextView mUserName;

	/**
	 * Static, so it is shared by all instances. This class only ever clears it, in onDestroy.
	 */
	public static boolean isOpen = false;

	public String mUserCenterUrl;

	@Override
	public View getLayout(Bundle savedInstanceState) {
		return this.getLayoutInflater().inflate(
				this.getId("telrolia_uc_index", "layout"), null);
	}

	@Override
	public String getTitleText() {
		return this.getText("telrolia_uc_user_center");
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		// This is the top-level screen, so back is hidden and only close remains.
		mWindowBack.setVisibility(View.GONE);

		Intent intent = this.getIntent();
		mUserCenterUrl = intent.getStringExtra(USER_CENTER_URL_KEY);

		mUserName = (TextView) this.findViewById(this.getId("telrolia_uc_username", "id"));
		mUserName.setText(User.username);

		// Both arrays come from the same overseas test, so they have equal length and index i
		// pairs a label with its icon.
		mTexts = getTexts();
		mImages = getImages();

		GridView gv = (GridView) this.findViewById(this.getId("telrolia_uc_gridview", "id"));
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < mImages.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", mImages[i]);
			map.put("itemText", mTexts[i]);
			lstImageItem.add(map);
		}

		// Each map's "itemImage" drawable id and "itemText" label are bound to the views with
		// those ids in the telrolia_uc_item layout.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,
				this.getId("telrolia_uc_item", "layout"),
				new String[] { "itemImage", "itemText" },
				new int[] { this.getId("itemImage", "id"), this.getId("itemText","id") });

		gv.setAdapter(saImageItems);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = null;
				// Positions mean different things by mode. Overseas has 0 password, 1 email, and 2
				// charge list. Otherwise the order is 0 password, 1 phone, 2 email, 3
				// certification, 4 charge list, and 5 more.
				switch (position) {
				case 0: {
					// 修改密码
					intent = new Intent(UserCenterActivity.this,
							ChangePasswordActivity.class);
					startActivity(intent);
					break;
				}
				case 1: {
					new Thread() {
						public void run() {
							showProgressBar();
							// In overseas mode position 1 is the email entry, so it requests email
							// info. The what code decides which screen the reply opens.
							int field = "1".equals(TelroliaConfig.overseas) ? GameboxConfig.HANDLE_WHAT_UC_BINDING_EMAIL : GameboxConfig.HANDLE_WHAT_UC_BINDING_PHONE;
							MarbleUtil.getPlayerInfo(field, businessHandler);
						}
					}.start();
					break;
				}
				case 2: {
					// 海外为充值明细，否则为绑定邮箱
					new Thread() {
						@Override
						public void run() {
							// Overseas position 2 is the charge list and needs no request.
							// Otherwise it is the email entry.
							if ("1".equals(TelroliaConfig.overseas)) {
								Intent intent = new Intent(UserCenterActivity.this,
										ChargeListActivity.class);
								startActivity(intent);
							} else {
								showProgressBar();
								MarbleUtil.getPlayerInfo(GameboxConfig.HANDLE_WHAT_UC_BINDING_EMAIL, businessHandler);
							}
						}
					}.start();
					break;
				}
				case 3: {
					// 防沉迷认证
					new Thread() {
						public void run() {
							showProgressBar();
							MarbleUtil.getPlayerInfo(GameboxConfig.HANDLE_WHAT_UC_CERTIFICATION, businessHandler);
						}
					}.start();
					break;
				}
				case 4: {
					// 充值明细
					intent = new Intent(UserCenterActivity.this,
							ChargeListActivity.class);
					startActivity(intent);
					break;
				}
				case 5: {
					// 更多
					Intent webIntent = new Intent();
					webIntent.setAction(Intent.ACTION_VIEW);
					// The page address is the URL extra passed in at launch, opened by a view
					// intent through the SDK's context.
					webIntent.setData(Uri.parse(mUserCenterUrl));
					TelroliaSDK.getContext().startActivity(webIntent);
					break;
				}
				default:
					break;
				}

			}
		});

	}

	private String[] getTexts() {
		String[] texts = null;
		if("1".equals(TelroliaConfig.overseas)){
			texts = new String[] { this.getText("telrolia_uc_change_password"), 
					this.getText("telrolia_uc_binding_email"),
					this.getText("telrolia_uc_charge") };
		} else {
			texts = new String[] { this.getText("telrolia_uc_change_password"), 
					this.getText("telrolia_uc_binding_phone"),
					this.getText("telrolia_uc_binding_email"), 
					this.getText("telrolia_uc_certification"),
					this.getText("telrolia_uc_charge"), 
					this.getText("telrolia_uc_more") };
		}
		
		return texts;
	}

	private int[] getImages() {
		int[] images = null;
		if("1".equals(TelroliaConfig.overseas)){
			images = new int[] { this.getId("telrolia_update_pwd", "drawable"), 
					this.getId("telrolia_binding_email", "drawable"),
					this.getId("telrolia_charge_history", "drawable") };
			
		} else {
			images = new int[] { this.getId("telrolia_update_pwd", "drawable"), 
					this.getId("telrolia_binding_phone", "drawable"),
					this.getId("telrolia_binding_email", "drawable"), 
					this.getId("telrolia_certification", "drawable"),
					this.getId("telrolia_charge_history", "drawable"), 
					this.getId("telrolia_much_more", "drawable") };
		}
		
		return images;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		isOpen = false;
		super.onDestroy();
	}

	public Handler businessHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			hideProgressBar();
			try {
				// Each success code carries a JSONObject. getInt throws JSONException when
				// "hasPhone", "indulgeIn" or "hasEmail" is missing, so no screen opens. "phone"
				// and "email" are optional.
				if(what == GameboxConfig.HANDLE_WHAT_UC_BINDING_PHONE){
					//绑定手机
					JSONObject phoneInfo = (JSONObject) msg.obj;
					Intent intent = new Intent(UserCenterActivity.this, BindingPhoneShowActivity.class);
					intent.putExtra("com.telrolia.sdk.userCenter.has_phone_num_key", phoneInfo.getInt("hasPhone"));
					if(phoneInfo.has("phone")){
						intent.putExtra("com.telrolia.sdk.userCenter.phone_num_key", phoneInfo.getString("phone"));
					}
					startActivity(intent);
					
				} else if(what == GameboxConfig.HANDLE_WHAT_UC_CERTIFICATION){
					//防沉迷认证
					JSONObject indulgeInObj = (JSONObject) msg.obj;
					Intent intent = new Intent(UserCenterActivity.this, CertificationActivity.class);
					intent.putExtra("com.telrolia.sdk.userCenter.indulgeIn", indulgeInObj.getInt("indulgeIn"));
					startActivity(intent);
					
				} else if(what == GameboxConfig.HANDLE_WHAT_UC_BINDING_EMAIL){
					// 绑定邮箱
					JSONObject emailObj = (JSONObject) msg.obj;
					Intent intent = new Intent(UserCenterActivity.this,
							BindingEmailShowActivity.class);
					if(emailObj.has("email")){
						intent.putExtra("com.telrolia.sdk.userCenter.email_account_key", emailObj.getString("email"));
					}
					intent.putExtra("com.telrolia.sdk.userCenter.has_email_account_key", emailObj.getInt("hasEmail"));
					startActivity(intent);
				} else {
					// Any other code is expected to carry a String error, shown only when not
					// blank.
					String errorInfo = (String) msg.obj;
					if (!Validator.isBlank(errorInfo)) {
						MBTipShowUtil.showTextDialog(errorInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
