/*
 * Loads plug-in SDK modules and routes SDK events to them. init reads TelroliaConfig.sdks_class, a
 * map from full class name to an init method name, and addSPInsert builds each class by
 * reflection, calls that method and stores the object under its simple class name. excuteMSG
 * switches on the callback type and forwards to the module whose name TelroliaConfig gives for
 * login, share, server, recharge or exit. One shared instance lives in a static field: newInstance
 * creates and initialises it, and after destroySPOpenForm the next getSPOpenForm builds and loads
 * everything again. Exit either shows a confirm dialog on the UI thread or calls the exit module
 * at once.
 */
package com.telrolia.sdk.spInsert;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.spInsert.api.SPOpenAPI;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

/**
 * 
 * SDK接入开放接口
 **/
public class SPOpenForm implements SPOpenAPI{

	public static final String LOGTAG = "SPOpenForm";
	/**
	 * Null until newInstance runs; destroySPOpenForm only drops this reference, so the next lookup
	 * creates a new object and calls init again.
	 */
	public static SPOpenForm sPOpenForm;
	/**
	 * Keyed by the simple class name, the text after the last dot, so "a.b.LoginSdk" is stored as
	 * "LoginSdk"; two classes with the same simple name overwrite each other. Names from
	 * TelroliaConfig are passed to getSPInsert as they are, so they must match these keys.
	 */
	public HashMap<String, SPInsertAPI> spSdks;//接入的模块化sdk名称列表，如登录，充值，分享
	
	/**
	 * 初始化
	 */
	public SPOpenForm(){
		spSdks = new HashMap<String, SPInsertAPI>();
	}
	
	/**
	 * 获取对象
	 * get object
	 * @return
	 */
	public static SPOpenForm newInstance(){
		// init runs only when the object is created here, so the modules are loaded once per
		// singleton.
		if(sPOpenForm == null){
			sPOpenForm = new SPOpenForm();
			sPOpenForm.init();
		}
		return sPOpenForm;
	}
	
	/**
	 * 获取初始化对象
	 * get initialization object
	 * @return
	 */
	public static SPOpenForm getSPOpenForm(){
		if(sPOpenForm == null){
			newInstance();
		}
		return sPOpenForm;
	}
	
	public static void destroySPOpenForm(){
		if(sPOpenForm != null){
			sPOpenForm = null;
		}
	}
	
	/**
	 * 根据模块名称(类名，不含包名)获取sdk
	 * Get SDK according to the module name (simple class name)
	 * @param sdkmodename 模块名称
	 */
	@Override
	public SPInsertAPI getSPInsert(String sdkmodename){
		// An unknown name, or a module that was never loaded, returns null.
		if(spSdks != null){
			if(spSdks.get(sdkmodename) != null){
				return spSdks.get(sdkmodename);
			}
		}
		return null;
	}
	
	/**
	 * sdk加入列表
	 */
	@Override
	public boolean addSPInsert(String classname,String methodName) {
		try {
			System.out.println("开始实例化接入对象："+classname+";method="+methodName);
			// The class needs a no-argument constructor; the method must take no arguments and be
			// declared on that class itself, since getDeclaredMethod skips inherited methods. If
			// the class does not implement SPInsertAPI the cast throws, and that exception is not
			// among those caught below.
			Class<?> clz = Class.forName(classname);
			SPInsertAPI sPInsertAPI = (SPInsertAPI) clz.newInstance();
			Method method = clz.getDeclaredMethod(methodName);
			// The init method runs before registration, so if it throws the module is left out and
			// false is returned.
			method.invoke(sPInsertAPI);
			// With no dot, lastIndexOf gives -1 and the whole name becomes the key.
			String sdkmodename = classname.substring(classname.lastIndexOf(".")+1);
			System.out.println("加载到接入对象："+sdkmodename+" ,"+sPInsertAPI);
			spSdks.put(sdkmodename, sPInsertAPI);
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据回调事件，统一转换给对应的下游sdk
	 * According to the callback events, unified conversion to the corresponding downstream sdk
	 * @param callback 依据其内容发送给对应的sdk
	 */
	@Override
	public boolean excuteMSG(SPCallback callback) {
		// Every known type returns true even when its module is not loaded; false comes only from
		// an unknown type or a recharge-passage call with no bundle.
		if(callback.getType() == Constants.CALLBACK_TYPE_LOGIN){
			// 启动登录
			//Start the login
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).startLogin(callback.getBundle());
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_EXTEND){
			if(getSPInsert(TelroliaConfig.login_class) != null){
				// The extend call receives only the bundle's "data" entry, not the whole bundle.
				getSPInsert(TelroliaConfig.login_class).extend(callback.getBundle().get("data"));
			}
		} else if(callback.getType() == Constants.CALLBACK_TYPE_SHARE){
			if(getSPInsert(TelroliaConfig.share_class) != null){
				getSPInsert(TelroliaConfig.share_class).share(callback.getBundle());
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_SERVER){
			//启动内置功能界面(目前为中心服务)
			//Start the built-in functional interface (currently central service)
			if(getSPInsert(TelroliaConfig.server_class) != null){
				// Opening the service screen or the order list also hides the login module's
				// toolbar.
				getSPInsert(TelroliaConfig.server_class).startServer();
			}
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).hideToolbar();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_LOGINOFF){
			//登录登出
			//Login out
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).loginOff();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_CHECKUPDATE){
			//检查更新
			//Check update
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).checkUpdate();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_TERMINAL){
			// 退出
			//Exit
			Log.i("", "showexit========================"+TelroliaConfig.showExitDialog);
			// The config flag chooses between asking the user first and exiting at once.
			if(TelroliaConfig.showExitDialog){
				showExitDialog();
			}else{
				excuteExitMSG();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_PAUSE){
			// 暂停
			//Suspended
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).pause();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_RESUME){
			// 恢复
			//Resume
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).resume();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_ONSTOP){
			//Stop
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).onStop();
			} 
		}else if(callback.getType() == Constants.CALLBACK_TYPE_ONSTART){
			//Start
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).onStart();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_ONRESTART){
			//Restart
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).onRestart();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_ONDESTROY){
			//Destroy
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).onDestroy();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_OPENUSERCENTER){
			//打开用户中心界面
			//Open the user center interface
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).openUserCenter();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_RECHARGE){
			//订单列表
			Log.i(LOGTAG, "rechargeListClass===="+TelroliaConfig.recharge_list_class);
			if(getSPInsert(TelroliaConfig.recharge_list_class) != null){
				getSPInsert(TelroliaConfig.recharge_list_class).startPayList(callback.getBundle());
			}
			if(getSPInsert(TelroliaConfig.login_class) != null){
				getSPInsert(TelroliaConfig.login_class).hideToolbar();
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_ONACTIVITYRESULT){
			//onActivityResult转发给所有已加载的sdk
			Set<String> keys = TelroliaConfig.sdks_class.keySet();
			for(String key:keys){
				if(!Validator.isBlank(key)){
					String sdkName = key.substring(key.lastIndexOf(".")+1);
					SPInsertAPI sPInsert = getSPInsert(sdkName);
					if(sPInsert != null){
						sPInsert.onActivityResult(callback.getBundle());
					}
				}
			}
		}else if(callback.getType() == Constants.CALLBACK_TYPE_RECHARGE_PASSAGE){
			//启动充值模块
			//Start the charge modules
			SPOpenForm.getSPOpenForm().getSPInsert(TelroliaConfig.login_class).showToolbar();
			MsgBundle data = callback.getBundle();
			if(data == null){
				Log.i(LOGTAG, "充值通道调用失败,callback="+callback);
				return false;
			}
			String sdkmodename = data.getString("modename");
			// The bundle's "modename" selects the recharge class from config. If none is found, a
			// recharge result (type 2) with code -5 reports the failure instead of starting a payment.
			String classname = TelroliaConfig.recharge_class.get(sdkmodename);
			Log.i(LOGTAG, "充值通道调用,sdkName="+sdkmodename+";classname="+classname);
			if(!Validator.isBlank(classname)){
				getSPInsert(classname).startPay(data);
			} else {
				Log.i(LOGTAG, "充值通道调用失败,sdkName="+sdkmodename+";classname="+classname);
				SPCallback mspCallback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE,Constants.CALLBACK_CODE_RECHARGE_PASSFAIL,"通道调用失败");
				TelroliaSDK.getController().sendMSG(mspCallback);
			}
		}else{
			//统一错误输出，返回错误信息
			//Unified error output returns an error message
			System.out.println("接入未知任务指令");
			// Unknown types change nothing and report false to the caller.
			return false;
		}
		return true;
	}
	
	/**
	 * 退出逻辑
	 */
	private void excuteExitMSG() {
		//退出
		//Exit
		String exitSDK = null;
		// The exit module is preferred when configured and loaded; otherwise the login module
		// handles exit; with neither loaded nothing happens.
		if(TelroliaConfig.exit_class != null && getSPInsert(TelroliaConfig.exit_class) != null){
			exitSDK = TelroliaConfig.exit_class;
		}else if(getSPInsert(TelroliaConfig.login_class) != null){
			exitSDK = TelroliaConfig.login_class;
		}else{
			return;
		}
		getSPInsert(exitSDK).exit();// 各渠道SDK提供的退出接口
	}

	/**
	 * 显示退出的dialog界面
	 * Display exit dialog interface
	 */
	private void showExitDialog() {
		// Views must be built on the UI thread, so the dialog is posted to the activity held in
		// TelroliaSDK.context.
		TelroliaSDK.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog dlg = new AlertDialog.Builder(TelroliaSDK.context).create();  
				// The dialog is shown before its window content and size are set; an AlertDialog
				// builds its own content when first shown, which would replace a layout set
				// earlier.
				dlg.show();  
				Window window = dlg.getWindow();  
				//设置窗口的内容页面,telrolia_dialog_other_exit布局中定义view内容  
				LayoutInflater factory = TelroliaSDK.context.getLayoutInflater();
				window.setContentView(factory.inflate(TelroliaSDK.context.getResources().getIdentifier("telrolia_dialog_other_exit", "layout", TelroliaSDK.context.getPackageName()), null));
				DisplayMetrics dm = new DisplayMetrics();
				TelroliaSDK.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;	
				int height = dm.heightPixels;
				WindowManager.LayoutParams attributes = dlg.getWindow().getAttributes();
				// Size follows the screen: on a 1080 x 1920 display the dialog is 540 pixels wide
				// and 1152 high.
				attributes.height = (int) (height*0.6F); 
				attributes.width = (int) (width*0.5F);
				dlg.getWindow().setAttributes(attributes);
				
				TextView isExitBtn=(TextView)window.findViewById(TelroliaSDK.context.getResources().getIdentifier("telrolia_dialog_button", "id", TelroliaSDK.context.getPackageName()));  
				//为按钮绑定点击事件监听器  
				isExitBtn.setOnClickListener(new View.OnClickListener() {  
					@Override  
					public void onClick(View v) { 
						// This button only closes the dialog; the game keeps running.
						dlg.cancel();  
					}  
				});  

				//为按钮绑定点击事件监听器  
				TextView exitBtn=(TextView)window.findViewById(TelroliaSDK.context.getResources().getIdentifier("telrolia_dialog_button2", "id", TelroliaSDK.context.getPackageName()));    
				exitBtn.setOnClickListener(new View.OnClickListener() {  
					@Override  
					public void onClick(View v) {
						// Exit runs before the dialog closes, using the same module choice as a
						// direct exit.
						excuteExitMSG();
						dlg.cancel();
					}  
				});						
			}
		});		
	}

	/**
	 * 初始化所需要的sdk插件；同步模式下只加载第一个
	 * Initialize the desired sdk plugins; in sync mode only the first one is loaded
	 */
	public void init() {
		// Clearing first means a repeated init does not keep modules from an earlier load.
		if(spSdks != null){
			spSdks.clear();
		}
		Set<String> keys = TelroliaConfig.sdks_class.keySet();
		int index = 0;
		for(String key:keys){
			// In sync mode the first pass loads whichever key the map yields first and returns at
			// once, so index never passes 0 there; the rest can be loaded one by one through
			// initSp.
			if(TelroliaConfig.isSync == 1){
				if(index == 0){
					addSPInsert(key, TelroliaConfig.sdks_class.get(key));
				}
				return;
			}
			addSPInsert(key, TelroliaConfig.sdks_class.get(key));
			index++;
		}
	}
	

	/**
	 * 同步的sdk插件加载，加载指定序号的插件
	 * Synchronous sdk plug-in load, loads the plug-in at the given index
	 */
	public void initSp(int index) {
		// Picks the key at the given position in the map's iteration order; an index at or past
		// the number of keys loads nothing. The map is not cleared, so earlier modules stay.
		int count = 0;
		for(String key:TelroliaConfig.sdks_class.keySet()){
			if(index == count){
				addSPInsert(key, TelroliaConfig.sdks_class.get(key));
				break;
			}
			count++;
		}
	}

}
