/*
 * Builds the Gamebox web page addresses and runs the startup update check. Each URL builder starts
 * from the shared base url and appends stored-account, User and TelroliaConfig values as query
 * parameters. initGamebox sets url, then either shows the logo or calls checkUpdate directly, so
 * it must run before any builder. startPayList copies the caller's MsgBundle into the static
 * msgBundle, which the builders read for optional fields. openWebSite signs the stored account
 * into the member site on a worker thread and opens the result on the UI thread. The activity
 * lifecycle hooks, startPay, share and the toolbar methods are empty.
 */
package com.telrolia.channel.gamebox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telrolia.channel.gamebox.view.WebActivity;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaAccount;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.TelroliaServer;
import com.telrolia.sdk.ad.AdController;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.pipe.core.GritUtil;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.userCenter.UserCenterActivity;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.TelroliaSetting;
import com.telrolia.sdk.util.Security;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.http.HttpUtil;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 自所内部渠道-Gamebox<br>
 * 
 */
public class GameBoxSPInsertImpl implements SPInsertAPI {
	
	/**
	 * Base address that every builder starts from. Page names are appended with no separator, so
	 * it stays null until initGamebox assigns it.
	 */
	public static String url;
	/**
	 * rechargePath is used by getChargeListUrl, while chargePath below is used by getPayListUrl.
	 */
	public static String rechargePath = "rechargeList.htm";
	public static String chargePath = "chargeList.htm";
	public static String serverPath = "areaList.htm";
	public static String userCenterPath = "center.htm";
	public static String loginPath = "login.htm";
	
	/**
	 * Holds the bundle from the latest startPayList call, replaced on each call by setMsg. The
	 * login and pay builders take optional fields from it and skip them while it is null.
	 */
	public static MsgBundle msgBundle;
	
	/**
	 * 获取点卡列表url
	 */
	public static String getChargeListUrl() {
		// The stored account is {account, password, quick flag}. With no account file, password
		// goes out empty and quick goes out as 0. The password is sent exactly as stored;
		// openWebSite runs that stored value through Security.desDecode before using it.
		String[] gameboxAcc = GameboxAcc.getGameboxAcc();
		String chargeUrl = url;
		chargeUrl +=rechargePath+"?";
		chargeUrl +="token="+User.getToken();
		chargeUrl +="&password="+URLEncoder.encode(gameboxAcc==null?"":gameboxAcc[1]);
		chargeUrl += "&quick=" + (gameboxAcc==null?"0":gameboxAcc[2]);
		chargeUrl +="&cpCode="+TelroliaConfig.cpCode;
		chargeUrl +="&gameKey="+TelroliaConfig.gameId;
		chargeUrl +="&cType="+TelroliaConfig.ctype;
		chargeUrl +="&channelId="+TelroliaConfig.channel;
		chargeUrl += "&sdkVersion=" + TelroliaConfig.sdkVersion;
		chargeUrl += "&grade=" + User.getGrade();
		chargeUrl += "&sdk=" + TelroliaConfig.firstName;
		chargeUrl += "&granite=" + TelroliaConfig.granite;
		chargeUrl += "&uid=" + User.getUid();
		chargeUrl += "&marble=" + TelroliaConfig.marble;
		
		// Each optional field is added only when present and not blank. Example: order "A1" with
		// an empty amount adds "&order=A1" and no amount parameter.
		if (msgBundle != null) {
			if(!Validator.isBlank(msgBundle.getString("callback"))){
				chargeUrl += "&callback=" + URLEncoder.encode(msgBundle.getString("callback"));
			}
			if(!Validator.isBlank(msgBundle.getString("order"))){
				chargeUrl += "&order=" + URLEncoder.encode(msgBundle.getString("order"));
			}
			if(!Validator.isBlank(msgBundle.getString("amount"))){
				chargeUrl += "&amount=" + URLEncoder.encode(msgBundle.getString("amount"));
			}
			if(!Validator.isBlank(msgBundle.getString("propsId"))){
				chargeUrl += "&propsId=" + URLEncoder.encode(msgBundle.getString("propsId"));
			}
		}
		
		return chargeUrl;
	}

	/**
	 * 获取登陆界面地址<br>
	 * 
	 */
	public static String getLoginUrl() {
		String[] gameboxAcc = GameboxAcc.getGameboxAcc();
		String loginUrl = url;
		loginUrl +=loginPath+"?";
		// A stored account with at least three fields pre-fills username, password and quick flag,
		// plus the area last saved for that username. Otherwise these parameters are sent empty,
		// with quick=0, and no area parameters are added.
		if (gameboxAcc!=null && gameboxAcc.length >=3) {
			// Area values are read under keys suffixed with the username, so each account keeps
			// its own area. A missing value is sent as an empty string.
			String areaKey = (String) TelroliaSetting.get("areaKey_"
					+ gameboxAcc[0]);
			String areaName = (String) TelroliaSetting.get("areaName_"
					+ gameboxAcc[0]);
			loginUrl += "username=" + gameboxAcc[0];
			loginUrl += "&password=" + URLEncoder.encode(gameboxAcc[1]);
			loginUrl += "&quick=" + gameboxAcc[2];
			loginUrl += "&channelId=" + TelroliaConfig.channel;
			loginUrl += "&version=" + TelroliaConfig.version;
			loginUrl += "&close=" + "0";
			loginUrl += "&gameKey=" + TelroliaConfig.gameId;
			loginUrl += "&sdk=" + TelroliaConfig.firstName;
			loginUrl += "&mica=" + TelroliaConfig.mica;
			loginUrl += "&grit=" + TelroliaConfig.grit;
			loginUrl += "&marble=" + TelroliaConfig.marble;
			loginUrl += "&granite=" + TelroliaConfig.granite;
			loginUrl += "&areaKey=" + URLEncoder.encode(areaKey==null? "" : areaKey);
			loginUrl += "&areaName=" + URLEncoder.encode(areaName==null?"" : areaName);
			loginUrl += "&cType=" + TelroliaConfig.ctype;
		} else {
			loginUrl +="username=";
			loginUrl +="&password=";
			loginUrl +="&quick="+0;
			loginUrl += "&channelId=" + TelroliaConfig.channel;
			loginUrl += "&version=" + TelroliaConfig.version;
			loginUrl += "&close=" + "0";
			loginUrl += "&gameKey=" + TelroliaConfig.gameId;
			loginUrl += "&sdk=" + TelroliaConfig.firstName;
			loginUrl += "&mica=" + TelroliaConfig.mica;
			loginUrl += "&grit=" + TelroliaConfig.grit;
			loginUrl += "&marble=" + TelroliaConfig.marble;
			loginUrl += "&granite=" + TelroliaConfig.granite;
			loginUrl += "&cType=" + TelroliaConfig.ctype;
		}
		
		// The parameters from here on are added in both branches.
		loginUrl += "&isOperated=" + TelroliaConfig.isOperated;
		
        loginUrl += "&sdkVersion=" + TelroliaConfig.sdkVersion;
        //登录成功回调地址
        if(msgBundle != null && !Validator.isBlank(msgBundle.getString("notifyUrl"))){
        	loginUrl += "&notifyUrl=" + URLEncoder.encode(msgBundle.getString("notifyUrl"));
        }
        loginUrl +="&mac="+TelroliaConfig.mac; 
        loginUrl +="&imei="+TelroliaConfig.imei; 
        loginUrl +="&pk="+TelroliaConfig.pk; 
		return loginUrl;
	}

	/**
	 * 充值列表
	 */
	public static String getPayListUrl() {
		// Compared with getChargeListUrl, this also sends session, version, the User's areaKey and
		// the role id. Grade comes from User.getPlayerGrade instead of User.getGrade.
		String[] gameboxAcc = GameboxAcc.getGameboxAcc();
		String payUrl = url;
		payUrl += chargePath + "?";
		payUrl += "session=" + User.getSid();
		payUrl += "&token=" + User.getToken();
		payUrl += "&password=" + URLEncoder.encode(gameboxAcc==null?"":gameboxAcc[1]);
		payUrl += "&quick=" + (gameboxAcc==null?"0":gameboxAcc[2]);
		payUrl += "&cpCode=" + TelroliaConfig.cpCode;
		payUrl += "&gameKey=" + TelroliaConfig.gameId;
		payUrl += "&cType=" + TelroliaConfig.ctype;
		payUrl += "&channelId=" + TelroliaConfig.channel;
		payUrl += "&version=" + TelroliaConfig.version;
		//所属区
		payUrl += "&areaKey=" + User.getAreaKey();
		payUrl += "&sdk=" + TelroliaConfig.firstName;
		payUrl += "&mica=" + TelroliaConfig.mica;
        payUrl += "&grit=" + TelroliaConfig.grit;
        payUrl += "&granite=" + TelroliaConfig.granite;
        payUrl += "&sdkVersion=" + TelroliaConfig.sdkVersion;
        payUrl += "&uid=" + User.getUid();
        payUrl += "&grade=" + User.getPlayerGrade();
        payUrl += "&marble=" + TelroliaConfig.marble;
		if (msgBundle != null) {
			// The bundle key roleId is sent under the parameter name characterId.
			if(!Validator.isBlank(msgBundle.getString("roleId"))){
				payUrl += "&characterId=" + URLEncoder.encode(msgBundle.getString("roleId"));
			}
			if(!Validator.isBlank(msgBundle.getString("callback"))){
				payUrl += "&callback=" + URLEncoder.encode(msgBundle.getString("callback"));
			}
			if(!Validator.isBlank(msgBundle.getString("order"))){
				payUrl += "&order=" + URLEncoder.encode(msgBundle.getString("order"));
			}
			if(!Validator.isBlank(msgBundle.getString("amount"))){
				payUrl += "&amount=" + URLEncoder.encode(msgBundle.getString("amount"));
			}
			if(!Validator.isBlank(msgBundle.getString("propsId"))){
				payUrl += "&propsId=" + URLEncoder.encode(msgBundle.getString("propsId"));
			}
		}
		return payUrl;
	}

	/**
	 * 服务器列表
	 */
	public static String getServerUrl() {
		// Needs no stored account: only the session id and config values are sent.
		String serverUrl = url;
		serverUrl += serverPath + "?";
		serverUrl += "session=" + User.getSid();
		serverUrl += "&channelId=" + TelroliaConfig.channel;
		serverUrl += "&version=" + TelroliaConfig.version;
		serverUrl += "&gameKey=" + TelroliaConfig.gameId; 
		serverUrl += "&sdk=" + TelroliaConfig.firstName;
		serverUrl += "&mica=" + TelroliaConfig.mica;
        serverUrl += "&grit=" + TelroliaConfig.grit;
        serverUrl += "&marble=" + TelroliaConfig.marble;
        serverUrl += "&granite=" + TelroliaConfig.granite;
        serverUrl += "&sdkVersion=" + TelroliaConfig.sdkVersion;
		serverUrl += "&cType=" + TelroliaConfig.ctype;
		return serverUrl;
	}

	/**
	 * 获得用户中心的地址
	 * 
	 */
	public static String getUserCenterUrl() {
		// Sends token and password, but no quick flag, channelId or gameKey, unlike the pay
		// builders.
		String[] gameboxAcc = GameboxAcc.getGameboxAcc();
		String urlstr = url;
		urlstr +=userCenterPath+"?";
		urlstr +="token="+User.getToken();
		urlstr +="&password="+URLEncoder.encode(gameboxAcc==null?"":gameboxAcc[1]);
		urlstr += "&sdk=" + TelroliaConfig.firstName;
		urlstr += "&mica=" + TelroliaConfig.mica;
        urlstr += "&grit=" + TelroliaConfig.grit;
        urlstr += "&marble=" + TelroliaConfig.marble;
        urlstr += "&granite=" + TelroliaConfig.granite;
        urlstr += "&sdkVersion=" + TelroliaConfig.sdkVersion;
		urlstr += "&cType=" + TelroliaConfig.ctype;
		return urlstr;
	}
	
	/**
	 * A new bundle is always created, so a null msg leaves msgBundle empty instead of keeping the
	 * previous call's order fields.
	 */
	private void setMsg(MsgBundle msg){
		msgBundle = new MsgBundle();
		if (msg != null) {
			msgBundle.putAll(msg);
		}
	}
	
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent i) {
	}

	@Override
	public void onActivityResult(MsgBundle msg) {
	}

	@Override
	public void logoAfter() {
		// Runs the same update check that initGamebox calls directly when no logo is shown.
		checkUpdate();
	}

	/**
	 * 检查是否有游戏更新
	 */
	@Override
	public void checkUpdate() {
		System.out.println("检查更新===>");
		// The HTTP request runs off the UI thread. When no update is offered, or any exception
		// occurs, it calls initDone(0, null) so startup still continues.
		new Thread() {
			public void run() {
				try {
					String url = GritUtil.getCheckUpdateUrl();
					String result = HttpUtil.get(url, null);
					System.out.println("checkUpdate:result="+result);
					boolean isupdate = false;
					if(!Validator.isBlank(result)){
						JSONObject resJson = new JSONObject(result);
						// A missing code defaults to -10000 and fails the test below. Only code
						// 10000 together with a data object is acted on.
						int code=resJson.optInt("code", -10000);
						if(code==10000 && resJson.has("data")){
							JSONObject dataJson = resJson.getJSONObject("data");
							// Every field has a default when absent: clientVersion 0 (no prompt),
							// updateUrl empty, updateModel 0, isForce 0, updateContent empty.
							int clientVersion = 0;
							if(dataJson.has("clientVersion")){
								clientVersion = dataJson.getInt("clientVersion");
							}
							
							String updateUrl = "";
							if(dataJson.has("updateUrl")){
								updateUrl = dataJson.getString("updateUrl");
							}
							
							// 更新方式=0:浏览器更新;其他:应用内更新
							int updateModel = 0;
							if(dataJson.has("updateModel")){
								updateModel = dataJson.getInt("updateModel");
							}
							
							// 是否强制更新(0,1)1:强制更新
							int isForce = 0;
							if(dataJson.has("isForce")){
								isForce = dataJson.getInt("isForce");
							}
							
							// 更新内容
							String updateContent = "";
							if(dataJson.has("updateContent")){
								updateContent = dataJson.getString("updateContent");
							}
							
							//判断是否需要更新
							if(clientVersion != 0){
								// Any nonzero clientVersion triggers the prompt; this code does
								// not compare it with the installed version. Example:
								// clientVersion 12 produces a message starting "发现游戏最新版本为V12".
								StringBuffer str = new StringBuffer("发现游戏最新版本为V");
								str.append(clientVersion);
								if(!Validator.isBlank(updateContent)){
									// The server's text holds backslash-n as two characters, which
									// become real line breaks. Example: "fix\\nnew" shows as "fix"
									// and "new" on separate lines.
									updateContent = updateContent.replace("\\n", "\n");
									str.append("，更新内容：\n");
									str.append(updateContent);
								}
								isupdate = true;
								//当强制更新时候，前台只显示一个按钮
								final int tmp_isForce = isForce;
								// Final copies are needed because the UI-thread Runnable and the
								// listeners capture them. mb passes updateUrl to the game for the
								// in-app update path.
								final int tmp_updateModel = updateModel;
								final String tmpUrl = updateUrl;
								final String message = str.toString();
								final MsgBundle mb = new MsgBundle();
								mb.put("updateUrl", updateUrl);
								
								// Dialogs must be built on the UI thread, so this part is posted
								// through the SDK activity.
								TelroliaSDK.getContext().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										AlertDialog.Builder alert = null;
										
										// The forced dialog has a single button that never calls
										// initDone. Because it also cannot be cancelled, startup
										// does not continue past a forced update.
										if(tmp_isForce==1){//强制更新
											alert = new AlertDialog.Builder(TelroliaSDK.context)
											.setTitle("新版本提示")
											.setMessage(message)
											.setPositiveButton("立即更新",
										  			  new DialogInterface.OnClickListener() {
										  				  
										  				@Override
										  				public void onClick(DialogInterface dialog,
									  		  					int which) {
										  					// updateModel 0 opens updateUrl with openWindow. Any
										  					// other value sends a CHECKUPDATE success callback
										  					// carrying mb.
										  					if (tmp_updateModel==0) {
										  						TelroliaSDK.getController().openWindow(tmpUrl);
										  					} else {
										  						SPCallback msg = new SPCallback(Constants.CALLBACK_TYPE_CHECKUPDATE,Constants.CALLBACK_CODE_SUCCESS,null,mb);
										  						TelroliaSDK.getController().sendMSG(msg);
										  					}
										  				}
										  			})
											.setCancelable(false);//返回键也不能关闭，否则无从更新
										} else {//不强制更新
							  				// In the optional dialog, the positive button declines
							  				// and the negative button updates. Declining and the
							  				// back key both call initDone; choosing update does
							  				// not.
							  				alert = new AlertDialog.Builder(TelroliaSDK.context)
											.setTitle("新版本提示")
											.setMessage(message)
											.setPositiveButton("残忍拒绝",
										  			  new DialogInterface.OnClickListener() {
										  				  
										  				@Override
										  				public void onClick(DialogInterface dialog,
									  		  					int which) {
										  					TelroliaSDK.getController().initDone(0, null);
										  				}
										  			})
										  			.setOnCancelListener(new DialogInterface.OnCancelListener() {
										  				@Override
										  				public void onCancel(DialogInterface dialog) {//返回键与"残忍拒绝"相同
										  					TelroliaSDK.getController().initDone(0, null);
										  				}
										  			})
										  			.setNegativeButton("立即更新",
										  			  new DialogInterface.OnClickListener() {
										  				  
										  				@Override
										  				public void onClick(DialogInterface dialog, 
									  		  					int which) {
										  					if (tmp_updateModel==0) {
										  						TelroliaSDK.getController().openWindow(tmpUrl);
										  					} else {
										  						SPCallback msg = new SPCallback(Constants.CALLBACK_TYPE_CHECKUPDATE,Constants.CALLBACK_CODE_SUCCESS,null,mb);
										  						TelroliaSDK.getController().sendMSG(msg);
										  					}
										  				}
										  			});
										}
										
										// alert is never null here, because each branch assigns
										// it.
										AlertDialog al = alert.show();
										al.setCanceledOnTouchOutside(false);//点击背景不能关闭提示框，否则可跳过新版本
									}
								});
							}
						}
					}
					
					if (!isupdate) {//没有更新 
						TelroliaSDK.getController().initDone(0, null);
					}
					
				} catch (Exception e) {
					// Network and JSON failures are treated like "no update", so initialisation
					// still completes.
					e.printStackTrace();	
					TelroliaSDK.getController().initDone(0, null);
				}
				
			}
		}.start();
	}

	/**
	 * 退出
	 */
	@Override
	public void exit() {
		new AdController().showClose(TelroliaSDK.context);
	}
	
	/**
	 * Entry point for this channel. It assigns url first, because the later pages and builders
	 * depend on it.
	 */
	public void initGamebox(){
		System.out.println("initGamebox===>"+TelroliaConfig.showLogo);
		url=TelroliaConfig.getQuartz("");
		if (TelroliaConfig.showLogo) {// 判断是否显示欢迎界面
			// No update check is called on this path; the logo path relies on logoAfter to start
			// it.
			TelroliaSDK.getController().showLogo(this, "telrolia_logo", -1, null,0);
		} else {
			checkUpdate();
		}
	}

	/**
	 * 登出游戏
	 */
	@Override
	public void loginOff() {
		// the game hears of the logout, as the Huawei channel reports it
		TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_LOGINOFF, Constants.CALLBACK_CODE_LOGOFF_SUCCESS, "注销成功"));
	}


	@Override
	public void startLogin(MsgBundle msg) {
		// The incoming msg is ignored; login is handed entirely to TelroliaAccount.
		TelroliaAccount.startLogin();	
	}

	@Override
	public void startPayList(MsgBundle msg) {
		// Must run before the builders below, because they read msgBundle.
		setMsg(msg);
		Intent intent = new Intent(TelroliaSDK.getContext(),WebActivity.class);
		Bundle bundle = new Bundle();
		String urlStr = "";
		// isOperated 0 selects getPayListUrl (chargePath). Any other value selects
		// getChargeListUrl (rechargePath).
		if (TelroliaConfig.isOperated == 0) {
			urlStr = getPayListUrl();
		} else {
			urlStr = getChargeListUrl();
		}
		bundle.putString("url", urlStr);
		bundle.putInt("type",2);
		intent.putExtras(bundle);
		TelroliaSDK.getContext().startActivityForResult(intent,0);		
	}

	@Override
	public void startServer() {
		TelroliaServer.startServer();
	}



	@Override
	public void openUserCenter() {
		final boolean isTestAccount;
		String[] gameboxAcc = GameboxAcc.getGameboxAcc();
		// An account counts as a trial account only with exactly three fields and quick flag "1",
		// whereas getLoginUrl accepts three or more fields. Example: "bob,xyz,1" is a trial
		// account, and "bob,xyz,0" opens the user center.
		if (gameboxAcc!=null && gameboxAcc.length == 3 && "1".equals(gameboxAcc[2])) {
			isTestAccount = true;
		} else {
			isTestAccount = false;
		}
		if (isTestAccount) {
			// Trial accounts get a notice and the bind flow instead of the user center.
			MBTipShowUtil.showTextDialogLong("尊敬的玩家，您当前为试玩账号，无法使用个人中心功能。建议您立即修改密码，获得更好的游戏体验。");
			Bundle bundle = new Bundle();
			bundle.putString("notification", "Telrolia_Start_UserCenter");
			TelroliaAccount.bind(bundle);
		} else {
			// 14 makes openWebSite open the page inside UserCenterActivity, with no returnUrl or
			// type.
			openWebSite(null, null, 14);
		}
	}
	
	

	@Override
	public void startPay(MsgBundle msg) {
		
	}


	@Override
	public void share(MsgBundle msg) {		
	}

	@Override
	public void showToolbar() {		
	}

	@Override
	public void hideToolbar() {		
	}

	@Override
	public void extend(Object msg) {
		// msg is cast to an Android Bundle without a check, so any other object throws
		// ClassCastException. Only type "1" is handled.
		if (msg != null) {
			 Bundle bundle =  (Bundle) msg;
			 String type = bundle.getString("type");
			 if ("1".equals(type)) { //通知游戏当前角色的角色id和角色名称
				 String roleId = bundle.getString("roleId");
				 String roleName = bundle.getString("roleName");
				 User.setRoleId(roleId);
				 User.setRoleName(roleName);
				 // Runs after the role id and name are stored on User.
				 MarbleUtil.submitData("1");
			 }
		}
	}

	/**
	 * @param returnUrl		用户中心返回地址
	 * @param type		网站类型参数
	 * @param uctype 14:在用户中心界面内打开，其他:系统浏览器打开
	 */
	public static void openWebSite(final String returnUrl, final String type, final int uctype) {
		// Runs on the calling thread before the background sign-in starts.
		TelroliaSDK.clearActivity();
		new Thread() {
			public void run() {
				String[] acc = GameboxAcc.getGameboxAcc();
				// The worker returns without opening anything when the account is missing or does
				// not have exactly three fields.
				if(acc==null || acc.length!=3){
					return;
				}
				String url = TelroliaConfig.cherry + "/member/sdk-login.action?"
						+ "token=" + User.token;
				// The stored password goes through Security.desDecode, then
				// MarbleUtil.getRsaPassword. A blank result stops here and nothing is opened.
				String pwd = MarbleUtil.getRsaPassword(Security.desDecode(acc[1]));
				if(Validator.isBlank(pwd)){
					return;
				}
				url += "&userName="+URLEncoder.encode(acc[0]) + "&password="+URLEncoder.encode(pwd);
				// returnUrl and type are appended as given, without URL encoding, unlike userName
				// and password.
				if (!Validator.isBlank(returnUrl)) {
					url += "&returnUrl=" + returnUrl;
				}
				if (!Validator.isBlank(type)) {
					url += "&type=" + type;
				}
				final String siteUrl = url;
					TelroliaSDK.context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 渠道侧
							if (uctype != 14) {

								// Any uctype other than 14 hands the address to the system with
								// ACTION_VIEW.
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(siteUrl));
								TelroliaSDK.getContext().startActivity(intent);

							} else {
								//如果已经被打开，直接返回
								if (UserCenterActivity.isOpen) {	
									// A second call while the user center is open does nothing,
									// because isOpen is set right after the launch below.
									return;
								}
								Intent intent = new Intent(TelroliaSDK.getContext(),
										UserCenterActivity.class);
								intent.putExtra(UserCenterActivity.USER_CENTER_URL_KEY, siteUrl);
								TelroliaSDK.getContext().startActivityForResult(intent,
										0);

								UserCenterActivity.isOpen = true;
							}
						}
					});
			}
		}.start();
	}
}
