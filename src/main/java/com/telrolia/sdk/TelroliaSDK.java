/*
 * Static entry point that holds the host activity, the pipe controller and a list of opened SDK
 * activities. The game first calls cfgSDK or cfgHelpSDK, which set the context and controller and
 * write ids into TelroliaConfig. It then calls initSDK, which reads the config, rebuilds the SP
 * form, collects device data and sends a one-time activation. Setters copy display and tool
 * options into TelroliaConfig. clearActivity closes every tracked activity before another screen
 * opens, and the two callback methods forward Wechat intents to the matching insert.
 */
package com.telrolia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telrolia.channel.gamebox.view.WebActivity;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.cpInteger.CPOpenForm;
import com.telrolia.sdk.cpInteger.api.CPIntegrAPI;
import com.telrolia.sdk.pipe.C2SPipeController;
import com.telrolia.sdk.pipe.core.CoreHttpController;
import com.telrolia.sdk.pipe.core.GritUtil;
import com.telrolia.sdk.spInsert.TelroliaCallbackHandler;
import com.telrolia.sdk.spInsert.TelroliaCallbckFinish;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.userCenter.UserCenterBaseActivity;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.TelroliaSetting;

import java.util.ArrayList;
import java.util.List;

public class TelroliaSDK {

	/**
	 * Activities registered by addActivity; the list is created on the first add and emptied by
	 * clearActivity.
	 */
	public static List<Activity> currentActivity;
	/**
	 * Host activity set by the cfg methods; getDeviceInfo and the screen launchers dereference it,
	 * so it must be set before they run.
	 */
	public static Activity context;
	public static C2SPipeController controller;

	/**
	 * SDK辅助初始化接口方法
	 *
	 * @param context
	 *            Activity
	 * @param gameId
	 * 			String,游戏的唯一id
	 * @param grit
	 * 			String,写入TelroliaConfig.grit
	 */
	public static void cfgHelpSDK(Activity context, String gameId, String grit) {
		TelroliaSDK.context = context;
		controller = new C2SPipeController();
		//设置游戏的gameid
		TelroliaConfig.gameId = gameId;
		TelroliaConfig.grit = grit;
	}

	/**
	 * SDK初始化接口方法
	 *
	 * @param context
	 *            Activity
	 * @param cpInfo
	 *            CPIntegrAPI，CP整合游戏的类需要实现这个接口类
	 * @param cpCode
	 *            String,外放当前CP的渠道号，此渠道号为CP自身的，用于统计
	 * @param gameId
	 * 			String,游戏的唯一id
	 * @param gameVersion
	 *            String,可以外放当前cp游戏的版本号，用于统计的时候使用
	 * @param cType
	 *            String,写入TelroliaConfig.ctype
	 */
	public static String cfgSDK(Activity context, CPIntegrAPI cpInfo, String cpCode, String gameId, String gameVersion, String cType) {
		Log.i("TelroliaSDK", "cfgSDK,cpCode==>" + cpCode + ";gameId=" + gameId + ";gameVersion=" + gameVersion + ";cType=" + cType);
		
		
		TelroliaSDK.context = context;
		// Context and controller are replaced before the null check, so even a call rejected for a
		// null cpInfo changes them; the returned string is the only error signal.
		controller = new C2SPipeController();
		
		if (cpInfo == null) {
			return "整合对象为空";
		}
		
		CPOpenForm.getCPOpenForm().setCPIntegr(cpInfo);
		
		TelroliaConfig.cpCode = cpCode;
		TelroliaConfig.gameId = gameId;
		TelroliaConfig.version = gameVersion;
		TelroliaConfig.ctype = cType;		
		return "success";
	}

	public static void callbackCreate(Intent intent, TelroliaCallbckFinish callback) {
		// The Wechat entry must implement TelroliaCallbackHandler or the cast fails; when the entry
		// is absent, nothing happens.
		SPInsertAPI spInsert = SPOpenForm.getSPOpenForm().getSPInsert("WechatSPInsertImpl");
		if (spInsert != null) {
			((TelroliaCallbackHandler)spInsert).callbackCreate(intent, callback);
		}
	}

	public static void callbackNewIntent(Intent intent, TelroliaCallbckFinish finishCallback) {
		SPInsertAPI spInsert = SPOpenForm.getSPOpenForm().getSPInsert("WechatSPInsertImpl");
		if (spInsert != null) {
			((TelroliaCallbackHandler)spInsert).callbackNewIntent(intent, finishCallback);
		}
	}

	public static void addActivity(Activity activity) {
		if (currentActivity == null) {
			currentActivity = new ArrayList<Activity>();
		}
		currentActivity.add(activity);
	}

	public static void clearActivity() {
		// The web screen is told to close through its static handler even when the list is empty.
		WebActivity.handler.sendEmptyMessage(1);
		if (currentActivity != null && currentActivity.size() > 0) {
			for (int i = 0; i < currentActivity.size(); i++) {

				if (currentActivity.get(i) != null) {
					Handler closehandler;
					// BaseActivity and WebActivity close through their own handler with message 1,
					// while UserCenterBaseActivity is finished directly. Any other type is skipped
					// here but still dropped from the list by the clear below.
					if (currentActivity.get(i) instanceof BaseActivity) {
						BaseActivity activity = (BaseActivity) currentActivity.get(i);
						closehandler = activity.handler;

					} else if (currentActivity.get(i) instanceof WebActivity) {
						WebActivity activity = (WebActivity) currentActivity.get(i);
						closehandler = activity.closehandler;
					}else{
						if(currentActivity.get(i) instanceof  UserCenterBaseActivity){
							UserCenterBaseActivity baseActivity = (UserCenterBaseActivity)currentActivity.get(i);
							baseActivity.finish();
						}
						continue;
					}
					closehandler.sendEmptyMessage(1);
				}
			}
			// Because the list is emptied after the loop, each activity gets one close request; a
			// later call with no new adds only sends the web message.
			currentActivity.clear();
		}
	}

	public static Activity getContext() {
		
		return context;
	}

	public static C2SPipeController getController() {
		return controller;
	}

	public static void exit() {
		// Does nothing until a cfg method has created the controller.
		if (getController() != null)
			getController().exit();
	}

	/**
	 * 是否显示广告窗口
	 */
	public static void setShowAdDialog(boolean isShow){
		TelroliaConfig.isShowAdDialog = isShow;
	}



	/**
	 * 是否使用静态logo
	 */
	public static void setUseStaticLogo(boolean useStaticLogo) {
		TelroliaConfig.showStaticLogo = useStaticLogo;
	}

	/**
	 * 手机横屏时是否要翻转
	 * @param isOppositeAutorotate	是否翻转
	 */
	public static void setOppositeAutorotate(boolean isOppositeAutorotate){
		TelroliaConfig.opposite = isOppositeAutorotate;
	}
	
	public static void showLogo(boolean show) {
		Log.i("TelroliaSDK", "showLogo,show==>" + show);
		
		TelroliaConfig.showLogo = show;
	}

	public static void setIsDebug(boolean isDebug) {
		Log.i("TelroliaSDK", "setIsDebug,isDebug==>" + isDebug);
		
		TelroliaConfig.isDebug = isDebug;
	}

	public static void setNeedFloatTool(boolean needTool, Constants.CATSFloatToolLocation location) {
		Log.i("TelroliaSDK", "setNeedFloatTool,needTook==>" + needTool);
		
		TelroliaConfig.needTool = needTool;
		TelroliaConfig.toolLocation = location;
	}

	public static void setOrientation(byte orientation) {
		Log.i("TelroliaSDK", "setOrientation,orientation==>" + orientation);
		
		TelroliaConfig.orientation = orientation;
	}

	public static void setVersion(String version) {
		Log.i("TelroliaSDK", "cfgSDK,setVersion==>" + version);
		TelroliaConfig.version = version;
	}
	
	public static void setFloatToolLoc(int x, int y) {
		TelroliaConfig.toolLocation_x = x;
		TelroliaConfig.toolLocation_y = y;
	}

	public static void activitySdk(){
		System.out.println("发送激活信息==>");
		// Activation is sent only while no isActivity setting is stored; once setActivity stores
		// it, later starts skip the request.
		if (TelroliaSetting.get("isActivity") == null) {
			new Thread(new CoreHttpController(Constants.CORECONTROLL_ACTIVITY, GritUtil.getActivityUrl(), null,
					null)).start();

		}
	}

	public static void setActivity(){
		TelroliaSetting.put("isActivity","1");
	}
	/**
	 * SDK初始化
	*/
	public static  boolean initSDK(){
		//读取配置文件
		TelroliaConfig.analyze();
		System.out.println("读取配置文件完成。");
		//重新获取接入平台对象
		SPOpenForm.destroySPOpenForm();
		SPOpenForm.getSPOpenForm();
		System.out.println("获取接入平台对象完成。");
		//获取设备信息 (before the activation, whose request carries them)
		getDeviceInfo();
		//激活
		activitySdk();
		System.out.println("发送激活信息完成"+"isOperated="+ TelroliaConfig.isOperated);
		// Always returns true; the steps above report no failure to the caller.
		return true;
	}

	/**
	 * 获取设备信息
	 */
	public static void getDeviceInfo(){
		//获取包名
		TelroliaConfig.pk = context.getPackageName();
		//获取imei
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Since Android 10 an app may not read the device id: imei then stays null.
			if(tm!=null){
				TelroliaConfig.imei = tm.getDeviceId();
			}
		}catch (SecurityException e){}
		//由Build各字段长度拼接出的15位数字
		try {
			// Each field adds one digit, its length modulo 10. For example, a BRAND of "samsung"
			// (7 characters) gives 7, and a 12-character MODEL gives 2, after the fixed "35"
			// prefix.
			TelroliaConfig.Unique_ID = "35" + //we make this look like a valid IMEI
					Build.BOARD.length()%10+ Build.BRAND.length()%10 +
					Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
					Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
					Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
					Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
					Build.TAGS.length()%10 + Build.TYPE.length()%10 +
					Build.USER.length()%10 ; //13 digits

		}catch (Exception e){}

		//获取ANDROID_ID
		try {
			// A failure here or in the block above leaves the earlier value in TelroliaConfig.
			TelroliaConfig.Android_ID =Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch (Exception e){
		}
		//获取mac地址
		WifiManager  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Either the service or the connection info can be null; mac then keeps its earlier value.
		if(wifiManager!=null ){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo!=null) {
				TelroliaConfig.mac = wifiInfo.getMacAddress();
			}
		}
		System.out.println("获取设备信息="+TelroliaConfig.mac);
	}

}
