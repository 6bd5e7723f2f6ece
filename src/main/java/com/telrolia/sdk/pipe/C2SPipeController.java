/*
 * Turns the game's SDK calls into SPCallback messages, plus a few direct actions that open
 * activities or web pages. Many methods build a callback from a type constant, result 0, a null
 * message and an optional MsgBundle, then hand it straight to SPOpenForm.getSPOpenForm().excuteMSG
 * on the calling thread. Only sendMSG delays delivery and can route to CPOpenForm. Static state is
 * shared across instances: initChannel counts init reports across channels, and isOpen blocks
 * openUserCenter. Both payment methods and startServerSdk first require a logged-in User, meaning
 * a non-blank sid or token.
 */
package com.telrolia.sdk.pipe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telrolia.channel.gamebox.GameBoxSPInsertImpl;
import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.UI.showlogo.LogoActivity;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.cpInteger.CPOpenForm;
import com.telrolia.sdk.help.HelpMainActivity;
import com.telrolia.sdk.sharesdk.ShareActivity;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.tip.MBTipShowUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * controller
 */
public class C2SPipeController {

	public static final String LOGTAG = "C2SPipeController";
	/**
	 * Counts initDone calls while more than one channel is configured, and is reset to 0 once the
	 * init callback has been sent.
	 */
	public static int initChannel;
	/**
	 * When true, openUserCenter returns without sending anything.
	 */
	public static boolean isOpen;

	/**
	 * Runs the callback after a 100 ms delay on the UI thread of TelroliaSDK.getContext(). Type 3
	 * goes to SPOpenForm and every other type to CPOpenForm. Each call creates its own Timer, which
	 * ends with its one run.
	 */
	public void sendMSG(final SPCallback callback) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				TelroliaSDK.getContext().runOnUiThread(new Runnable() {
					public void run() {
						if (callback.getType() == Constants.CALLBACK_TYPE_RECHARGE_PASSAGE) {
							SPOpenForm.getSPOpenForm().excuteMSG(callback);
						} else {
							CPOpenForm.getCPOpenForm().excuteMSG(callback);
						}
					}
				});
				timer.cancel();
			}
		}, 100L);
	}

	/**
	 * 初始化完成
	 */
	@SuppressWarnings("static-access")
	public void initDone(int resultCode, String message) {
		Log.i(LOGTAG, "initDone=================>");
		// Example with channelCount 3: the first call sets the count to 1 and returns, the second
		// sets it to 2 and returns, and the third reaches 3 and sends the init callback. Only that
		// third call's resultCode and message are reported. With one channel or fewer, every call
		// sends at once.
		if(TelroliaConfig.channelCount>1) {
			// initChannel is static, so this counts across all controller instances; the
			// annotation silences the warning about reaching it through this.
			this.initChannel++;
			if(TelroliaConfig.isSync==1) {
				// When isSync is 1, each call also passes the new count to initSp, including the
				// call that completes the set.
				SPOpenForm.getSPOpenForm().initSp(initChannel);
			}
			if(!(TelroliaConfig.channelCount==initChannel)){
				return;
			}
		}
		sendMSG(new SPCallback(Constants.CALLBACK_TYPE_INIT, resultCode, message));
		this.initChannel = 0;
	}
	
	/**
	 * 开始登录
	 * @param referral 通知地址
	 */
	public void startLoginSDK(String referral) {
		Log.i(LOGTAG, "startLoginSDK=================>");
		MsgBundle bundle = null;
		// A blank referral leaves the bundle null, so the login callback carries no extras.
		if (!Validator.isBlank(referral)) {
			bundle = new MsgBundle();
			bundle.put("notifyUrl", referral);
		}
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGIN, 
				0, null, bundle);
		// Unlike the init callback, this goes straight to excuteMSG, with no timer or UI-thread
		// hop.
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 账号注销
	 */
	public void loginOff() {
		Log.i(LOGTAG, "loginOff=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_LOGINOFF, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
		
		// The user is cleared only after excuteMSG returns.
		User.clear();
	}
	
	/**
	 * 暂停游戏
	 */
	public void pause() {
		Log.i(LOGTAG, "pause=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_PAUSE, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 恢复游戏
	 */
	public void resume() {
		Log.i(LOGTAG, "resume=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RESUME, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 退出游戏
	 */
	public void exit() {
		Log.i(LOGTAG, "exit=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_TERMINAL, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		Log.i(LOGTAG, "checkUpdate=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_CHECKUPDATE, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 分享
	 */
	public void share(String shareUrl, String shareContent, String imagePath) {
		// All three values are stored even when null or blank, unlike the payment methods, which
		// leave blank ones out.
		MsgBundle bundle = new MsgBundle();
		bundle.put("shareUrl", shareUrl);
		bundle.put("shareText", shareContent);
		bundle.put("shareImagePath", imagePath);
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_SHARE, 0, null, bundle);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	public void extend(Object data) {
		MsgBundle bundle = new MsgBundle();
		bundle.put("data", data);
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_EXTEND, 0, null, bundle);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 开始服务器推送
	 */
	public void startServerSdk() {
		Log.i(LOGTAG, "startServerSdk=================>");
		// Blocks only when both sid and token are blank; either one is enough. A toast is shown
		// and nothing is sent.
		if(Validator.isBlank(User.sid) && Validator.isBlank(User.token)) {
			Toast.makeText(TelroliaSDK.getContext(), "请先登录。", Toast.LENGTH_SHORT).show();
			return;
		}
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 开始支付
	 * @param roleId 角色id
	 * @param callbackUrl 回调地址
	 * @param order 订单号
	 */
	public void startPaySdk(String roleId, String callbackUrl, String order) {
		Log.i(LOGTAG, "startPaySdk=================>");
		if(Validator.isBlank(User.sid) && Validator.isBlank(User.token)) {
			Toast.makeText(TelroliaSDK.getContext(), "请先登录。", Toast.LENGTH_SHORT).show();
			return;
		}
		// The order number is required only when isOperated is 1; otherwise a blank order is
		// simply left out of the bundle.
		if (TelroliaConfig.isOperated == 1 
				&& Validator.isBlank(order)) {
			Toast.makeText(TelroliaSDK.getContext(), "订单号不能为空。", Toast.LENGTH_SHORT).show();
			return;
		}
		MsgBundle bundle = new MsgBundle();
		// Blank optional values are omitted, so the handler sees absent keys rather than empty
		// strings.
		if(!Validator.isBlank(roleId)){
			bundle.put("roleId", roleId);
		}
		if(!Validator.isBlank(callbackUrl)){
			bundle.put("callback", callbackUrl);
		}
		if(!Validator.isBlank(order)){
			bundle.put("order", order);
		}
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, 0, null, bundle);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 开始支付
	 * @param roleId 角色id
	 * @param order 订单号
	 * @param price 金额（分）
	 * @param pid 道具id
	 * @param productName 商品名称
	 */
	public void startPaySdk(String roleId, String order, int price, String pid, String productName) {
		Log.i(LOGTAG, "startPaySdk11=================>");
		// Same login and order checks as the other overload. This one carries price, product id
		// and name instead of a callback URL.
		if(Validator.isBlank(User.sid) && Validator.isBlank(User.token)) {
			Toast.makeText(TelroliaSDK.getContext(), "请先登录。", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TelroliaConfig.isOperated == 1 
				&& Validator.isBlank(order)) {
			Toast.makeText(TelroliaSDK.getContext(), "订单号不能为空。", Toast.LENGTH_SHORT).show();
			return;
		}
		MsgBundle bundle = new MsgBundle();
		if(!Validator.isBlank(roleId)){
			bundle.put("roleId", roleId);
		}
		if(!Validator.isBlank(order)){
			bundle.put("order", order);
		}
		// price is in cents, so 100 becomes the string "1.0" and 1999 "19.99". A price of zero
		// or less leaves amount out.
		if(price >0){
			bundle.put("amount", ""+price/100.0);
		}
		if(!Validator.isBlank(pid)){
			bundle.put("propsId", pid);
		}
		if(!Validator.isBlank(productName)){
			bundle.put("productName", productName);
		}
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, 0, null, bundle);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	/**
	 * 开始社交功能
	 * @param url 各页面要打开的网址
	 */
	public void showShare(String url) {
		ShareActivity.startShare(url);
	}
	
	public void startTencentLoginSDK(String platform) {
		Log.i(LOGTAG, "startTencentLoginSDK==============platform===>" + platform);
		MsgBundle bundle = new MsgBundle();
		//获取传入平台类型
		if(Validator.isBlank(platform)){
			platform = "qq";		//默认qq
		}
		bundle.put("platform", platform);
		
		// Login goes directly to the insert registered under TelroliaConfig.login_class, bypassing
		// excuteMSG. If none is found, nothing happens.
		SPInsertAPI api = SPOpenForm.getSPOpenForm().getSPInsert(TelroliaConfig.login_class);
		if (api != null) {
			api.startLogin(bundle);
		}
		
	}
	
	/**
	 * 显示LOGO
	 * @param api 
	 * @param gImage 图片名
	 * @param gColor logo动画的背景色
	 * @param cImage 第二张图片名
	 * @param cColor 第二张图片的背景色
	 */
	public void showLogo(SPInsertAPI api, String gImage, int gColor, String cImage, int cColor){
		LogoActivity.startLogo(api, gImage, gColor, cImage, cColor);
	}
	
	public void onRestart() {
		Log.i(LOGTAG, "onRestart=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_ONRESTART, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	public void openUserCenter() {
		Log.i(LOGTAG, "openUserCenter=================>");
		if (isOpen) {
			return ;
		}
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_OPENUSERCENTER, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
		
	}
	
	public void openHelpCenter() {
		Log.i(LOGTAG, "openHelpCenter=================>");
		// Starts the help screen from TelroliaSDK.getContext() directly; no callback is sent.
		Intent intent = new Intent(TelroliaSDK.getContext(), HelpMainActivity.class);
		TelroliaSDK.getContext().startActivity(intent);
	}
	
	public void onStart() {
		Log.i(LOGTAG, "onStart=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_ONSTART, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	public void onStop() {
		Log.i(LOGTAG, "onStop=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_ONSTOP, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	public void onDestroy() {
		Log.i(LOGTAG, "onDestroy=================>");
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_ONDESTROY, 0, null);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	public void onActivityResult(int requestcode, int resultcode, Intent i) {
		Log.i(LOGTAG, "onActivityResult=================>");
		MsgBundle bundle= new MsgBundle();
		// The Intent is stored as given, even when null.
		bundle.put("requestCode", requestcode);
		bundle.put("resultCode", resultcode);
		bundle.put("data", i);
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_ONACTIVITYRESULT, 0, null, bundle);
		SPOpenForm.getSPOpenForm().excuteMSG(callback);
	}
	
	public void notification(Bundle bundle) {
		Log.i(LOGTAG, "notification=================>");
		// A null bundle is ignored.
		if(bundle == null) return;
		
		String notifyType = bundle.getString("notification");	//通知类型
		String roleId = bundle.getString("roleId");				//角色id
		String order = bundle.getString("order");				//订单号
		
		// The paylist notice passes an empty callback URL, which the payment method then drops as
		// blank. It still goes through the login and order checks. Unknown notification types do
		// nothing.
		if ("Telrolia_Start_Paylist".equals(notifyType)) {
			startPaySdk(roleId, "", order);
		} else if ("Telrolia_Start_UserCenter".equals(notifyType)) {
			openUserCenter();
		}
	}
	
	public void onNewIntent(Intent intent) {
		Log.i(LOGTAG, "onNewIntent=================>");
		SPOpenForm spOpenForm = SPOpenForm.getSPOpenForm();
		
		if(spOpenForm!=null) {
			// Only the login_class insert receives the new intent. The lookup is made twice, once
			// to test for null and once to call.
			if(spOpenForm.getSPInsert(TelroliaConfig.login_class)!=null) {
				spOpenForm.getSPInsert(TelroliaConfig.login_class).onNewIntent(intent);
			}
		}
	}
	
	/**
	 * The four open* methods differ only in the page key passed to openWebSite.
	 */
	public void openGift(){
		Log.i("controller", "It's now openning activity.");
		GameBoxSPInsertImpl.openWebSite(null, "activity", -1);
	}
	
	public void openRaiders(){
		Log.i("controller", "It's now openning raiders.");
		GameBoxSPInsertImpl.openWebSite(null, "raiders", -1);	//攻略
	}
	
	public void officialBBS(){
		Log.i("controller", "It's now openning bbs.");
		GameBoxSPInsertImpl.openWebSite(null, "bbs", -1);		//论坛
	}
	
	public void officialWebsite(){
		Log.i("controller", "It's now openning web.");
		GameBoxSPInsertImpl.openWebSite(null, "area", -1);		//官网
	}
	
	/**
	 * 打开窗口
	 * @param url
	 */
	@SuppressLint("DefaultLocale")
	public void openWindow(String url) {
		Log.i("C2SPipeController", "openWindow=================>");
		// Only null is rejected. An empty or malformed string still reaches startActivity, which
		// throws ActivityNotFoundException if no app handles the URI.
		if(url == null) {
			MBTipShowUtil.showTextDialog("无效地址");
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		TelroliaSDK.getContext().startActivity(intent);
	}
	
	/**
	 * 登录
	 * @param username
	 * @param password
	 */
	public void login(String username, String password) {
	}
	
	/**
	 * 注册
	 * @param username
	 * @param password
	 * @param phone
	 */
	public void regist(String username, String password, String phone, boolean flag) {
	}
	
}
