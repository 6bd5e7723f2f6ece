/*
 * Shows one bulletin whose id arrives in the launching Intent's "bulletinId" extra, which
 * BulletinListActivity.onItemClick puts there. onCreate inflates the layout by resource name,
 * registers the activity, builds the buttons and progress bar, then calls loadBulletin.
 * loadBulletin fetches the bulletin on a worker thread, parses it into a BulletinModel, and sets
 * the title and body back on the UI thread. The back button reopens the bulletin list. The close
 * button and the system back key either start login when there is no session, or send an
 * exit-server callback, and then finish.
 */
package com.telrolia.sdk.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaAccount;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.http.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinActivity extends BaseActivity {

	/**
	 * Holds the most recently created instance; the worker thread and click listeners reach the
	 * activity through it.
	 */
	public static BulletinActivity context;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_activity_bulletin", "layout", getPackageName()), null));		
        
        // Assigned before loadBulletin starts its thread, because that thread posts toasts and
        // view updates through this field.
        context = this;
        //将当前Activity加入栈
        TelroliaSDK.addActivity(this);
        
        this.initUI();
        this.initProcessBar();
        
        Intent intent = context.getIntent();
		String bulletinId = intent.getStringExtra("bulletinId");
		this.loadBulletin(bulletinId);
    }
	
	/**
	 * A blank id returns before the progress bar is shown, so nothing needs hiding in that case.
	 */
	private void loadBulletin (String bulletinId){
		//检查参数是否有效
		if (Validator.isBlank(bulletinId)) return;

		this.showProgressBar();
		
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/bulletin/read.action");
		url.append("?");
		url.append("sessionId");
		url.append("=");
		// Without a session the parameter is sent empty rather than omitted.
		url.append(User.sid == null ? "" : User.sid);
		url.append("&");
		url.append("bulletinId");
		url.append("=");
		url.append(bulletinId);
		
		//不输出包含sessionId的参数部分
		Log.i("BulletinActivity.loadBulletin", "url=" + url.substring(0, url.indexOf("?")));
		
		new Thread() {
			public void run() {
				// The network call runs off the main thread. A null result means the request
				// failed: a toast is shown.
				String result = HttpUtil.get(url.toString(), null);
				
				Log.i("ServerActivity.loadBulletin", "result=" + result);

				if (result == null) {
					Log.i("ServerActivity.loadBulletin", "读取公告失败");
					
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject (result);
						
						// A missing "code" is read as 0. Any other code, or a success without
						// "data", leaves the views untouched and shows no message.
						int code = json.has("code") ? json.getInt("code") : 0;
						
						if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								
								// A null model skips the UI update, but the progress bar below is
								// still hidden.
								final BulletinModel bulletin = BulletinModel.setBulletinModel(data);
								if (bulletin != null) {
									context.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											//设置公告标题
											TextView tv_title = (TextView)findViewById(getResources().getIdentifier("telrolia_layout_bulletin_show_title", "id", getPackageName()));
											if (tv_title != null) {
												tv_title.setText(bulletin.getSubject());
											}
											
											//设置公告内容
											TextView tv_content = (TextView)findViewById(getResources().getIdentifier("telrolia_layout_bulletin_show_content", "id", getPackageName()));
											if (tv_content != null){
												// A null body shows as empty. Text containing a
												// newline is shown as plain text; otherwise, for
												// example "<b>Hi</b>", it is rendered as HTML by
												// Html.fromHtml.
												CharSequence content = bulletin.getContent() == null ? "" : (bulletin.getContent().indexOf("\n") > -1 ? bulletin.getContent() : Html.fromHtml(bulletin.getContent()));
												tv_content.setText(content);
											}
										}
									});
									
								}
							}
						}
					} catch (JSONException e) {
						// Malformed JSON is only printed; the user sees no toast.
						e.printStackTrace();
					}
				}
				// Hidden on every outcome, a network failure included.
				BulletinActivity.this.hideProgressBar();
			}
		}.start();
	}
	
	
	private void initUI() {
		// Returns to a fresh bulletin list and closes this screen, whatever the login state.
		ImageButton btnReturn = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_back", "id", getPackageName()));
		if (btnReturn != null) {
			btnReturn.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, BulletinListActivity.class);
					context.startActivity(intent);
					
					//关闭当前"公告"弹出框
					context.finish();
				}
			});
		}

		ImageButton btnClose = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_close", "id", getPackageName()));
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//判断是否已登录
					if (User.sid == null){
						//启动登录
						TelroliaAccount.startLogin();
					}
					else {
						//发送callback
						SPCallback spCallback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "关闭公告页面");
						
						//回调接口送出事件
						TelroliaSDK.getController().sendMSG(spCallback);
					}
									
					//结束 BulletinActivity 的资源
					context.finish();
				}
			});
		}
	}

	/**
	 * Does the same as the close button: login without a session, otherwise the exit callback,
	 * then finish.
	 */
	@Override
	public void onBackPressed() {		
		//判断是否已登录
		if (User.sid == null){
			//启动登录
			TelroliaAccount.startLogin();
		}
		else {
			//发送callback
			SPCallback spCallback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "关闭公告页面");

			//回调接口送出事件
			TelroliaSDK.getController().sendMSG(spCallback);
		}
		
		context.finish();
	}
	
}
