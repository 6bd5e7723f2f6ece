/*
 * Connects the host game SDK to Huawei Mobile Services: it reads channel settings from an asset
 * properties file, signs the player in with a Huawei ID, opens and closes game sessions, enforces
 * play-time limits for minors, and runs in-app payments with signature checks and server-side
 * delivery. Login flows from startLogin through onActivityResult to getCurrentPlayer, which stores
 * the player id and calls gameBegin, which then calls gamePlayExtra to learn age and today's play
 * time. Almost all state is static (context, player id, session id, timers, age flags), so every
 * instance and callback shares one session. Payments start in startPay, return through
 * onActivityResult, and pending purchases are recovered by queryPurchases; both paths hand
 * verified purchase data to reqPaySuccess. curContext is assigned only in initHuawei, so the
 * static helpers that cast it to Activity depend on initialisation having run.
 */
package com.telrolia.channel.huawei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaCharge;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.TelroliaServer;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.pipe.core.CoreHttpController;
import com.telrolia.sdk.pipe.core.MicaUtil;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.http.HttpUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.feature.service.AuthService;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import priteRa.NativeBridge;
import priteRa.TaskFailureListener;
import priteRa.TaskResult;
import priteRa.TaskSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks (onStart, resume, pause, onStop, onDestroy) bracket a play session with
 * gameBegin and gameEnd, and each of them acts only once isInit is true.
 */
@SuppressLint("HandlerLeak")
public class HuaweiSPInsertImpl implements SPInsertAPI {
	public static final String TAG = "HuaweiSPInsertImpl";
	/**
	 * Request codes are passed to startActivityForResult or startResolutionForResult and matched
	 * again in onActivityResult, so they must stay distinct from each other.
	 */
	public static final int REQUEST_SIGN_IN_LOGIN = 1002;
	/**
	 * Matched in onActivityResult, but that branch does nothing.
	 */
	public static final int REQ_CODE_NOT_LOGIN = 1003;
	/**
	 * The payment UI returns under this code, and onActivityResult parses the purchase result from
	 * the intent.
	 */
	public static final int REQ_CODE_START_PAY = 1006;
	/**
	 * The resolution launched after a failed purchase intent returns under this code; a response
	 * code of 0 retries startPay with the saved payMsg.
	 */
	public static final int REQ_CODE_START_ORDERFAIL = 1008;		
	/**
	 * Base64 X.509 public key that doCheck uses for every purchase and payment signature in this
	 * class.
	 */
	public static final String RSA_PUBLIC = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA8oObuylxFkRDiRG8RFif1xyJzSBoaJh6/aqhhQWv4L2WsYAIyeYK0dWlahHOCbXEN3jLQnLsZoiYyJ7aqYUYNWUtvZ3bqRx0eA+uyCDkaFrpz+MMLhkj1ajtSWnlmzYMmKtZPROAvIWryYsSZGrAyx/osm5owNDFFnDPzpBH30GlUPKhP4HNnE/MG538de/ZyhUcQPRA7R9Fo3TnoI/otsF8surNhTwXje3l2B4T1cYNaMeYqvG0o6fIAeC/vfvUKeq2oiym/W4FmKmeexCXhg2oc51qvd/xhW7OH6IxYXvAgDn2YmV6YFzmp5llsxdz6pyTpHeLGdFMisSoIaJ6mvkENZ1HTDiVc/u34ygwPgeBdBNk1JEVkJUhMQc/KPBqp5M3MgAjETs6VBnYWu+Q3ZW6jE9DGo3CdWHpnsCXX+meIIu9qrU878uxdoBSkOioXIG+17u7Aqb/DgMrxyBpABclvC/Djgi52dU7hH9USYLT8jMMLtCsgAvbcJPkFdyNAgMBAAE=";
	/**
	 * The last bundle passed to startPay, kept so the order-failure resolution can replay the same
	 * payment.
	 */
	public static MsgBundle payMsg;
	/**
	 * isIniting blocks re-entry while initHuawei runs; isInit becomes true only at the end of
	 * initHuawei, and the lifecycle methods check it.
	 */
	public static boolean isIniting;
	public static boolean isInit;
	/**
	 * The fields below are filled from the properties file keys in initHuawei and stay empty
	 * strings until then.
	 */
	public String cpId = "";
	public String appId = "";
	public String payId = "";
	public String fileProviderName = "";
	public String HuaweiPrivate = "";
	public String HuaweiPublic = "";

	/**
	 * Loaded from PRODUCT_NAME, then overwritten by startPay whenever its bundle carries a
	 * productName.
	 */
	public String productName = "";

	/**
	 * Sign-in result passed to the JOS and Games clients; it is null until sign-in succeeds, so
	 * the JOS init on the first initHuawei call receives null.
	 */
	public static AuthHuaweiId currentAuthHuaweiId;
	/**
	 * Holds every transactionId returned by GAMEBEGIN, so gameEnd can close any sessions still
	 * open; the value is always 1.
	 */
	public static HashMap<String, Integer> sessionMaps = new HashMap<String, Integer>();
	/**
	 * Purchase tokens already announced by queryPurchases, so the success toast appears once per
	 * token; startLogin replaces it with an empty map.
	 */
	public static HashMap<String, Integer> buyTokens = new HashMap<String, Integer>();
		
	
	/**
	 * Set only in initHuawei from TelroliaSDK.getContext(); it is cast to Activity throughout.
	 */
	public static Context curContext;
	
	/**
	 * Wall-clock milliseconds at the last play-time fetch; the per-minute recount runs only while
	 * this is above zero.
	 */
	public static long startRMSTime;  					//开始游戏时间
	/**
	 * Player id from getCurrentPlayer; null after startLogin, and gameBegin, gameEnd and
	 * gamePlayExtra all return early while it is empty.
	 */
	public static String uid;
	/**
	 * gameAuthSign and signTs come from the Player object and are sent to the server in gameLogin.
	 */
	public static String gameAuthSign;
	public static String signTs;
	/**
	 * transactionId of the open GAMEBEGIN event; gameEnd sets it back to null.
	 */
	public static String sessionId;
	/**
	 * Defaults to true, so a player whose age is not yet known is not blocked by startPay or the
	 * timers.
	 */
	public static boolean isAdult = true; 									// false为未成年, true为已成年
	/**
	 * The daily limit in minutes that gamePlayExtra, getCurrentPlayer and the minute timer compare
	 * against.
	 */
	public static final int ONLINETIMELIMIT = 90;							    //单位：分钟
	public static int playerLevel;
	/**
	 * Minutes played today: set from the server in gamePlayExtra and advanced each minute by
	 * timerTask1; -1 means not yet known.
	 */
	public static int onLineTime = -1; 									// 用户当日已累计在线时间（分钟）
	/**
	 * Server-reported minutes at the last fetch; the minute timer adds elapsed time to this
	 * baseline.
	 */
	public static int startOnLineTime = -1; 									// 用来算新增时间
	/**
	 * timerTask sends the 15-minute heartbeat, timerTask1 runs the per-minute minor checks, and
	 * timerTask2 repeats purchase delivery every 20 seconds; null means the timer is not running.
	 */
	public static Timer timerTask;
	public static Timer timerTask1;
	public static Timer timerTask2;
	/**
	 * amount and order are set by startPay and read by createPayReq, so the request must be built
	 * after startPay fills them.
	 */
	public String amount;
	public String order;
	/**
	 * Counts entries into the initialisation branch and is only logged.
	 */
	public static int isFirstInit = 0;// 初始化次数
	public boolean isNeedStart = false;
	/**
	 * 15 × 60 × 1000 = 900000 ms, which is both the first delay and the period of the heartbeat
	 * timer.
	 */
	public static final int HEARTBEAT_TIME = 15 * 60 * 1000;		// 刷新防沉迷信息的间隔

	/**
	 * Loads config and initialises HMS once; while isIniting or isInit is true, later calls do
	 * nothing.
	 */
	public void initHuawei() {
		if (!isIniting && !isInit) {
			isIniting = true;
			
			// isInit stays false until the JOS init and the update check have been issued, so
			// lifecycle hooks ignore calls made mid-initialisation.
			isInit = false;
			// 判断是否是第一次掉init
			isFirstInit += 1;
			Log.i("inithuawei isFirstInit", isFirstInit + "");
			
			try {
				// The properties file is read from the assets of the SDK's context under
				// config/telrolia_huawei.properties.
				InputStream is = TelroliaSDK.getContext().getAssets().open("config/telrolia_huawei.properties");
	            Properties p = new Properties();
	            p.load(is);
	            appId = p.getProperty("APP_ID");
	            cpId = p.getProperty("CP_ID");
	            payId = p.getProperty("PAY_ID");
	            fileProviderName = p.getProperty("fileProviderName");
	            HuaweiPrivate = p.getProperty("HUAWEI_PRIVATEKEY");
	            HuaweiPublic = p.getProperty("HUAWEI_PUBLICKEY");
	            productName = p.getProperty("PRODUCT_NAME");
	            // The exit dialog is enabled only when the property value is exactly "1".
	            TelroliaConfig.showExitDialog = p.getProperty("showExitDialog").equals("1");
	            
	            Log.i(TAG, "payId="+payId+";appId="+appId+";fileProviderName="+fileProviderName);
	            is.close();
	            
	            curContext = TelroliaSDK.getContext();

				// Initialisation is reported done to the controller before the JOS init and the
				// update check are issued.
				TelroliaSDK.getController().initDone(0, "");
			} catch (IOException e) {
				e.printStackTrace();
			}

			JosApps.getJosAppsClient((Activity)curContext, currentAuthHuaweiId).init();
			Log.i("huawei", "init success");
			
			// 检查应用更新
			checkUpdateSdk();
			Log.i("huawei", "check update success");
			
			isIniting = false;
			isInit = true;
		}
	}


	/**
	 * Created in getCurrentPlayer after a login that is not blocked; every heartbeat message it
	 * receives calls gamePlayExtra(1) to refresh age and play time. startTimer sends to it, so it
	 * must exist before the timers fire.
	 */
	public static Handler handler;// 定时刷新防沉迷信息的handler

	@Override
	public void startServer() {
		TelroliaServer.startServer();
	}

	@Override
	public void startLogin(MsgBundle ms) {
		if (isInit == false) {
			initHuawei();
		}

		TelroliaSDK.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "HuaweiSPInsertImpl.startLogin===>"+(TelroliaSDK.getContext().isFinishing())+TelroliaConfig.mica);
				// gameEnd runs before uid is cleared because it needs the old uid to report
				// GAMEEND for the previous session.
				gameEnd();
				buyTokens = new HashMap<String, Integer>();
				isAdult = true;
				onLineTime = -1;
				startOnLineTime = -1;
				startRMSTime = -1;
				uid = null;
				
		         // 华为登录验证
		    	HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
		        AuthService authService = HuaweiIdAuthManager.getService((Activity)curContext, authParams);
		        ((Activity)curContext).startActivityForResult(authService.getSignInIntent(), REQUEST_SIGN_IN_LOGIN);
		        Log.i("huawei", "end Login");
			}
		});
	}

	@Override
	public void startPayList(MsgBundle ms) {
		TelroliaCharge.amountCharge(ms);
	}

	/**
	 * Verifies a Base64 SHA256withRSA signature over the UTF-8 bytes of content, using a Base64
	 * X.509 public key. It returns false when the key, content or signature is empty or when one
	 * of the caught crypto exceptions occurs, and true only when verify passes.
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		if(TextUtils.isEmpty(publicKey)) {
			Log.e("huaweiPay", "publicKey is null");
			return false;
		}
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
			Log.e("huaweiPay", "data is error");
			return false;
		}
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			java.security.Signature signature = java.security.Signature.getInstance("SHA256WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));
			boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
			return bverify;
		} catch (NoSuchAlgorithmException e) {
			Log.e("huaweiPay", "doCheck NoSuchAlgorithmException" + e);
		} catch (InvalidKeySpecException e) {
			Log.e("huaweiPay", "doCheck InvalidKeySpecException" + e);
		} catch (InvalidKeyException e) {
			Log.e("huaweiPay", "doCheck InvalidKeyException" + e);
		} catch (SignatureException e) {
			Log.e("huaweiPay", "doCheck SignatureException" + e);
		} catch (UnsupportedEncodingException e) {
			Log.e("huaweiPay", "doCheck UnsupportedEncodingException" + e);
		}
		return false;
	}	
	
	/**
	 * Builds a priced purchase request from the amount and order that startPay has just set. The
	 * order travels as the developer payload, so it comes back inside the purchase data that the
	 * server receives. Price type is 0, currency is CNY and country is CN.
	 */
	private PurchaseIntentWithPriceReq createPayReq() {
		PurchaseIntentWithPriceReq purchaseIntentWithPriceReq = new PurchaseIntentWithPriceReq();

		purchaseIntentWithPriceReq.setProductId("9105163812218558507");
		purchaseIntentWithPriceReq.setPriceType(0);
		purchaseIntentWithPriceReq.setCurrency("CNY");

		purchaseIntentWithPriceReq.setDeveloperPayload(this.order);
		purchaseIntentWithPriceReq.setSdkChannel("1");

		purchaseIntentWithPriceReq.setProductName("黄金");

		purchaseIntentWithPriceReq.setAmount(this.amount + "");
		purchaseIntentWithPriceReq.setServiceCatalog("X6");
		
		purchaseIntentWithPriceReq.setCountry("CN");

		return purchaseIntentWithPriceReq;
	}

	@Override
	public void onActivityResult(MsgBundle data) {
		int requestCode = (int) data.get("requestCode");
		int resultCode = (int) data.get("resultCode");
		Intent intent = (Intent) data.get("data");
		Log.i("TAG", "requestCode = " + requestCode);
		if (requestCode == REQUEST_SIGN_IN_LOGIN) {// 登录成功，获取帐号信息
			// 从intent获取华为帐号登录授权信息
			if (intent == null) {
				Log.i("TAG", "signIn intent is null"); // 如果intent等于空，退出该操作
				return;
			}
		    // 从intent读取signIn信息
	    	TaskResult<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(intent);
			authHuaweiIdTask.addOnSuccessListener(new TaskSuccessListener<AuthHuaweiId>() {
				@Override
				public void onSuccess(AuthHuaweiId authHuaweiId) {
					Log.i("TAG", "sign in success. authHuaweiId = " + authHuaweiId + " playerId = " + uid + " onLineTime = " +onLineTime);
					// The id is stored before getCurrentPlayer runs because getCurrentPlayer
					// builds its PlayersClient from currentAuthHuaweiId.
					currentAuthHuaweiId = authHuaweiId;
					
					getCurrentPlayer();  									// 获取用户信息
				}
			});
			authHuaweiIdTask.addOnFailureListener(new TaskFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.e("TAG", "parseAuthResultFromIntent failed" + e.toString());
					Toast.makeText(curContext, "登录失败", Toast.LENGTH_LONG).show();
					// On sign-in failure gameEnd stops the anti-addiction timers; uid was already
					// cleared in startLogin, so no GAMEEND is sent.
					gameEnd();
				}
			});
			
			
		} else if (requestCode == REQ_CODE_NOT_LOGIN) {
		} else if (requestCode == REQ_CODE_START_PAY) {
			if(intent == null) {
				Log.e("huaweiPay", "data is null");
				return;
			}
			PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(curContext).parsePurchaseResultInfoFromIntent(intent);
			// 60000 shows the cancellation toast; -1 and 60051 both fall through to
			// queryPurchases(0) so an owned purchase can be found and delivered; 0 is the success
			// path; any other code is ignored.
			switch(purchaseResultInfo.getReturnCode()) {
				case 60000:
					Toast.makeText(curContext, "订单已取消", Toast.LENGTH_LONG).show();
					break;
				case -1:
				case 60051:
					queryPurchases(0);
					break;
				case 0:
					String purchaseData = purchaseResultInfo.getInAppPurchaseData();
					String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
					// Purchase data is used only after its signature verifies against RSA_PUBLIC;
					// a failed check stops before any toast or delivery.
					if (!doCheck(purchaseData, inAppDataSignature, RSA_PUBLIC)) {
						Log.e("huaweiPay", "purchase data signature check fail");
						break;
					}

					InAppPurchaseData inAppPurchaseDataBean = null;
					try {
						inAppPurchaseDataBean = new InAppPurchaseData(purchaseData);

						String purchaseToken  = inAppPurchaseDataBean.getPurchaseToken();//交易凭证
						String productId =  inAppPurchaseDataBean.getProductId();
						
						Log.i("paySuccess jiexi", purchaseToken + "_" +productId);
						
						Toast.makeText(curContext, "购买成功，预计2分钟内到账，请稍后查收邮件！", Toast.LENGTH_LONG).show();
						// The full signed purchase JSON is what reqPaySuccess sends; the token and
						// product id are parsed here only for logging and the call.
						reqPaySuccess(purchaseData, purchaseToken , productId, "支付成功通知发货...");
					} catch(JSONException e) {
						e.printStackTrace();
					}
					Log.i("paySuccess", purchaseData);
					break;
			}
		} else if (requestCode == REQ_CODE_START_ORDERFAIL) {
				
				// Only a response code of 0 from the resolution retries the payment, reusing the
				// bundle that startPay saved.
				int returnCode = IapClientHelper.parseRespCodeFromIntent(intent);
				
				switch(returnCode) {
					case 0:
						startPay(payMsg);
						break;
				}
		}
	}
	
	
	
	
	/**
	 * Thread that posts a purchase token and product id to the purchase endpoint and shows the
	 * reply message as a toast.
	 */
	public static class reqPaySuccessResult extends Thread {
		public Map<String, String> mapParan;
		/**
		 * The URL is built from TelroliaConfig.mica when the object is constructed, not when it
		 * runs.
		 */
		public String url = TelroliaConfig.mica + "/asset/charge/hmspurchase.action";
		
		public reqPaySuccessResult(String purchaseToken , String productId) {
			super();
			mapParan = new HashMap<String, String>();
			mapParan.put("purchaseToken", purchaseToken);
			mapParan.put("productId", productId);
			
		}
		
		@Override
		public void run() {
			String result = HttpUtil.post(url, mapParan, null);
			
			if (result != null) {
				// Replies are expected as "code`message"; only exactly two parts are handled, so
				// "0`ok" gives retCode "0" and errMsg "ok", while a reply without a backtick is
				// ignored.
				final String split[] = result.split("`");
				int len = 0;
				if (split != null)
					len = split.length;
				if(len == 2) {
					final String retCode = split[0];
					final String errMsg = split[1];
					try {
						Toast.makeText(curContext, NativeBridge.toDisplayText(errMsg), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	
	/**
	 * Starts timerTask2 only when it is not already running. It posts the URL-encoded purchase
	 * JSON at once and then every 20000 ms until the server replies with code "0". A call made
	 * while the timer runs returns without effect. Only fullResult goes into the request.
	 */
	public static void reqPaySuccess(final String fullResult, String purchaseToken, String productId, String msg) {
		
		if(timerTask2 == null) {
			timerTask2 = new Timer();
			timerTask2.schedule(new TimerTask() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					
					String url = TelroliaConfig.mica + "/asset/charge/hmspurchase.action";
					Log.i("reqPaySuccess = ", url + " fullResult = " + fullResult);
					
					String encodeData = "";
					try {
						// If encoding fails, encodeData stays an empty string and that is posted.
						encodeData = URLEncoder.encode(fullResult,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("purchaseData", encodeData);
					
					String result = HttpUtil.post(url, map, null);
					Log.i("result = ", result == null ? "kong" : result);
					
					if (result != null) {
						final String split[] = result.split("`");
						int len = 0;
						if (split != null)
							len = split.length;
						if (len == 2) {
							final String retCode = split[0];
							final String errMsg = split[1];
							try {
								Log.i("pay vial", "支付验证回调" + errMsg);
								TelroliaSDK.getContext().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The timer is cancelled on the UI thread only for code
										// "0": "0`delivered" stops delivery, while "1`pending", a
										// null reply or a reply that is not two parts retries 20
										// seconds later.
										if(retCode.equals("0")) {
											if(timerTask2 != null) {
												timerTask2.cancel();
												timerTask2 = null;
											}
										}
									}
								});
							} catch (Exception e) {
							}
						}
					}
				}
			},0,20000);
		}
	}
	

	/**
	 * Asks IAP for owned consumables (price type 0) with no continuation token, so only the first
	 * page comes back. Each entry whose signature verifies is passed to reqPaySuccess and its
	 * token is recorded. isMainThread only selects the msg argument: 1 passes null, anything else
	 * passes the progress text.
	 */
	public static void queryPurchases(final int isMainThread) {
		Log.i("huaweiObtainOrder", "call obtainOwnedPurchases");
		OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
		ownedPurchasesReq.setPriceType(0);
		ownedPurchasesReq.setContinuationToken(null);

		TaskResult<OwnedPurchasesResult> task = Iap.getIapClient(curContext).obtainOwnedPurchases(ownedPurchasesReq);
		task.addOnSuccessListener(new TaskSuccessListener<OwnedPurchasesResult>() {
			@Override
			public void onSuccess(OwnedPurchasesResult result) {
				Log.i("huaweiObtainOrder", "obtainOwnedPurchases, success");
				// A null result or an empty list cancels any running delivery timer, since there
				// is nothing left to deliver.
				if(result == null) {
					Log.e("huaweiObtainOrder", " result is null");
					if(timerTask2 != null) {
						timerTask2.cancel();
						timerTask2 = null;
					}
					return;
				}
				int size = 0;
				if(result.getInAppPurchaseDataList() != null)
					size = result.getInAppPurchaseDataList().size();
				Log.i("huaweiObtainOrder", "result.getInAppPurchaseDataList() = " + (result.getInAppPurchaseDataList() == null ? 0 : result.getInAppPurchaseDataList().size()));
				if(size <= 0) {
					if(timerTask2 != null) {
						timerTask2.cancel();
						timerTask2 = null;
					}
				}
				// 判断返回值是否不为空并进行逻辑处理
				if (result.getInAppPurchaseDataList() != null) {
					List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
					List<String> inAppSignature = result.getInAppSignature();
					String inAppPurchaseData = null;
					String signature = null;
					for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
						inAppPurchaseData = inAppPurchaseDataList.get(i);
						// The signature list is read with the same index as the data list, so the
						// two lists must line up entry for entry.
						signature = inAppSignature.get(i);
						if (!doCheck(inAppPurchaseData, signature, RSA_PUBLIC)) {
							Log.e("huaweiObtainOrder", "purchase data signature check fail");
							continue;
						}
						InAppPurchaseData inAppPurchaseDataBean = null;
						try {
							inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);

							String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
							String productId = inAppPurchaseDataBean.getProductId();
							
							Log.i("pay掉单 jiexi", purchaseToken + "_" +productId);
							
							// The success toast appears only for a token not yet seen since the
							// last login; the token is recorded after the delivery call.
							if(buyTokens.get(purchaseToken) == null) {
								Toast.makeText(curContext, "购买成功，预计2分钟内到账，请稍后查收邮件！", Toast.LENGTH_LONG).show();
							}
							
							reqPaySuccess(inAppPurchaseData, purchaseToken, productId, isMainThread == 1 ? null : "处理发货中...");
							buyTokens.put(purchaseToken, 1);
						} catch(JSONException e) {
							e.printStackTrace();
							Log.i("pay掉单", e.toString());
						}
						
						Log.i("pay掉单", inAppPurchaseData);
					}
				}
			}
		});
		task.addOnFailureListener(new TaskFailureListener () {
			@Override
			public void onFailure(Exception e) {
				Log.e("huaweiObtainOrder", "obtainOwnedPurchases, fail " + e.toString());
			}
		});
	}

	/**
	 * Empty; the update check runs from initHuawei through checkUpdateSdk.
	 */
	@Override
	public void checkUpdate() {
	}

	@Override
	public void exit() {
		TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_TERMINAL, Constants.CALLBACK_CODE_SUCCESS, null));
		if (isInit) {
			gameEnd();
		}
	}

	@Override
	public void logoAfter() {

	}

	@Override
	public void openUserCenter() {
	}
	
	//初始化定时器
	public static void startTimer() {
		if(timerTask == null) {
			timerTask = new Timer();
			timerTask.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					handler.sendMessage(message);
				}
			},HEARTBEAT_TIME,HEARTBEAT_TIME);
		}
		
		if(timerTask1 == null) {
			timerTask1 = new Timer();
			// Every minute, for minors only, recomputes onLineTime and shows a dialog on the UI
			// thread when the curfew applies or the limit is passed. Example: startOnLineTime 80
			// with 660000 ms elapsed gives 80 + 11 = 91, which is above 90, so the limit dialog is
			// shown.
			timerTask1.schedule(new TimerTask() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					if(isAdult == false) {
						long time = System.currentTimeMillis();
						long addTime = time - startRMSTime;
						// The recount needs a real server figure (at least 0) and a start time;
						// otherwise it keeps the last value.
						if(onLineTime >= 0 && startRMSTime > 0) {
							onLineTime = (int)(startOnLineTime + addTime/(1000 * 60));
						}
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(time);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						Log.i("timecallback", " hour = " +hour+" onLineTime = " + onLineTime + " addTime/1000 = " + addTime/1000 + " startRMSTime = " + addTime);
						// hour >= 22 or hour < 8 covers 22:00 through 07:59; the curfew check
						// comes before the play-time check.
						if(hour >= 22 || hour < 8) {
							// 强制下线
							TelroliaSDK.getContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FCMDialog("根据健康系统限制，由于您是未成年玩家，每天22:00~次日8:00无法登陆游戏，请注意休息");
								}
							});
						} else {
							if(onLineTime > ONLINETIMELIMIT) {
								TelroliaSDK.getContext().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										FCMDialog("您今日累计在线超过1小时30分钟，请休息");
									}
								});
							}
						}
					}
				}
			},60 * 1000,60 * 1000);
		}
	}
	
	/**
	 * Requires uid and closes any open session first. It then submits GAMEBEGIN with a fresh
	 * random trace id, stores the returned transactionId as sessionId, records it in sessionMaps
	 * and calls gamePlayExtra. controlType 0 (login) allows the reminder toasts; 1 (lifecycle)
	 * suppresses them.
	 */
	public static void gameBegin(final int controlType) {	        								//游戏开始
		if(TextUtils.isEmpty(uid)) {
			Log.i("gameBegin", "uid is nil");
			return;
		}
		
		if(!TextUtils.isEmpty(sessionId)) {
			Log.i("gameBegin", "please gameEnd() = " + sessionId);
			gameEnd();
		}

		String traceId = UUID.randomUUID().toString();
		TaskResult<String> task = Games.getPlayersClient((Activity)curContext, currentAuthHuaweiId).submitPlayerEvent(uid, traceId, "GAMEBEGIN");
		task.addOnSuccessListener(new TaskSuccessListener<String>() {
			@Override
			public void onSuccess(String jsonRequest) {
				if (jsonRequest == null) {
					Log.i("gameBegin", "jsonRequest is null");
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(jsonRequest);
					// If transactionId is missing, getString throws, the catch returns, and no
					// session is recorded.
					sessionId = jsonObj.getString("transactionId");
					sessionMaps.put(sessionId, 1);
					Log.i("gameBegin", "sessionId = " + sessionId);
					
					gamePlayExtra(controlType);														//获取是否成年 

				} catch (JSONException e) {
					Log.i("gameBegin", "parse jsonArray meet json exception");
					return;
				}
				Log.i("gameBegin", "submitPlayerEvent traceId: " + jsonRequest);
			}
		});
		task.addOnFailureListener(new TaskFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					int rtnCode = ((ApiException) e).getStatusCode();
					Log.i("gameBegin", "gameBegin rtnCode:" + rtnCode);
				}
			}
		});
	}
	
	/**
	 * Always stops the heartbeat and minute timers, even without a uid, but leaves timerTask2 so
	 * purchase delivery continues. It then submits GAMEEND for the current session and for every
	 * other id still in sessionMaps, and clears the map.
	 */
	public static void gameEnd() {														//游戏结束
		try {
			if(timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if(timerTask1 != null) {
				timerTask1.cancel();
				timerTask1 = null;
			}
		} catch(Exception e) {  }
		
		if(TextUtils.isEmpty(uid)) {
			Log.i("gameEnd", "uid is empty");
			return;
		}
		
		if(TextUtils.isEmpty(sessionId)) {
			Log.i("gameEnd", "SessionId is empty.");
			return;
		}
		
		final PlayersClient client = Games.getPlayersClient((Activity)curContext, currentAuthHuaweiId);
		// The id is copied because sessionId is set to null below while the success callback still
		// needs to log it.
		final String delSessionId = sessionId;
		TaskResult<String> task = client.submitPlayerEvent(uid, delSessionId, "GAMEEND");
		task.addOnSuccessListener(new TaskSuccessListener<String>() {
			@Override
			public void onSuccess(String jsonRequest) {
				Log.i("gameEnd", " sessionId = " + delSessionId + " success");
			}
		});
		task.addOnFailureListener(new TaskFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					int rtnCode = ((ApiException) e).getStatusCode();
					Log.i("gameEnd", "rtnCode:" + rtnCode);
				}
			}
		});

		// The current id is removed before counting, so the loop covers only older sessions.
		// Example: the map holds {A, B} with B current; B is removed, size 1 remains, A gets its
		// own GAMEEND, and the map is cleared.
		sessionMaps.remove(sessionId);
	
		
		int mapSize = 0;
		if(sessionMaps != null) {
			mapSize = sessionMaps.size();
		}
		
		Log.i("gameEnd", "mapSize = " + mapSize + "del = " + sessionId);
		sessionId = null;
		
		if(mapSize > 0) {
			for(final Map.Entry<String, Integer> entry : sessionMaps.entrySet()) {
				final String theSessionId = entry.getKey();
				Log.i("gameEnd", "many sessionId = " + theSessionId);
				TaskResult<String> task1 = client.submitPlayerEvent(uid, theSessionId, "GAMEEND");
				task1.addOnSuccessListener(new TaskSuccessListener<String>() {
					@Override
					public void onSuccess(String jsonRequest) {
						Log.i("gameEnd", "sessionMaps success" + " sessionId = "+theSessionId + " uid = " + uid);
					}
				});
				task1.addOnFailureListener(new TaskFailureListener() {
					@Override
					public void onFailure(Exception e) {
						if (e instanceof ApiException) {
							int rtnCode = ((ApiException) e).getStatusCode();
							Log.i("gameEnd", "sessionMaps" + "rtnCode:" + rtnCode);
						}
					}
				});
			}
			sessionMaps.clear();
		}
	}

	/**
	 * Needs uid and sessionId. It fetches extra info for the session and stores isAdult, today's
	 * minutes as both onLineTime and the baseline, and the current time. For minors it ends the
	 * session with a dialog during curfew or at 90 minutes or more; otherwise, for controlType 0,
	 * it shows a toast by band: 60–89, 30–59, or the exact minutes below 30 (for example, 45 falls
	 * in the 30–59 band).
	 */
	public static void gamePlayExtra(final int controlType) {										//游戏开始获取玩家年龄
		if(TextUtils.isEmpty(uid)) {
			Log.i("gamePlayExtra", "uid is Empty.");
			return;
		}
		
		if(TextUtils.isEmpty(sessionId)) {
			Log.i("gamePlayExtra", "sessionId is Empty");
			return;
		}
		
		TaskResult<PlayerExtraInfo> task = Games.getPlayersClient((Activity)curContext, currentAuthHuaweiId).getPlayerExtraInfo(sessionId);
		task.addOnSuccessListener(new TaskSuccessListener<PlayerExtraInfo>() {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(PlayerExtraInfo result) {
				if (result != null) {
					Log.i("TAG", "IsRealName: " + result.getIsRealName() + ", IsAdult: " + result.getIsAdult() + ", PlayerId: " + result.getPlayerId()
							+ ", PlayerDuration: " + result.getPlayerDuration());
					isAdult = result.getIsAdult();
					onLineTime = result.getPlayerDuration();
					startOnLineTime = onLineTime;
					// The start time is reset on every fetch so the minute timer counts only time
					// played since this server figure.
					startRMSTime = System.currentTimeMillis();

					if (isAdult == false) {
					    long time = System.currentTimeMillis();
					    Calendar calendar = Calendar.getInstance();
					    calendar.setTimeInMillis(time);
					    int hour = calendar.get(Calendar.HOUR_OF_DAY);
					    if(hour >= 22 || hour < 8) {
					    	gameEnd();
					    	FCMDialog("根据健康系统限制，由于您是未成年玩家，每天22:00~次日8:00无法登陆游戏，请注意休息");
					    	return;
						}
					    
						if (onLineTime >= ONLINETIMELIMIT) { 	// 直接判断时间是否大于1个半小时
							gameEnd();
							FCMDialog("您今日累计在线超过1小时30分钟，请休息");
						} else {
							if(controlType == 0) {
								if (onLineTime < 90 && onLineTime >= 60) {
									Toast.makeText(curContext, "温馨提示：未成年玩家请合理安排游戏时间，每日仅能游戏1小时30分钟，您今天已经进行游戏超1小时，请注意休息", Toast.LENGTH_LONG).show();
								} else if (onLineTime < 60 && onLineTime >= 30) {
									Toast.makeText(curContext, "温馨提示：未成年玩家请合理安排游戏时间，每日仅能游戏1小时30分钟，您今天已经进行游戏超30分钟，请注意休息", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(curContext, "温馨提示：未成年玩家请合理安排游戏时间，每日仅能游戏1小时30分钟，您今天已经进行游戏超" + onLineTime + "分钟，请注意休息", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else {
					Log.i("gamePlayExtra", "Player extra info is empty.");
				}
			}
		});
		
		task.addOnFailureListener(new TaskFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ApiException) {
					int rtnCode = ((ApiException) e).getStatusCode();
					Log.i("gamePlayExtra result", "rtnCode:" + rtnCode);
				}
			}
		});
	}
	
	/**
	 * Fetches the signed-in player and stores id, signature, timestamp and level, then calls
	 * gameBegin(0). The block check below reads isAdult and onLineTime as they are currently
	 * stored. When not blocked it reports login, creates the heartbeat handler and starts the
	 * timers.
	 */
	public static void getCurrentPlayer() {			// 获取用户信息
		// 获取Player对象
	    TaskResult<Player> task = Games.getPlayersClient((Activity)curContext, currentAuthHuaweiId).getCurrentPlayer();
	    task.addOnSuccessListener(new TaskSuccessListener<Player>() {
	        @SuppressLint("NewApi")
			@Override
	        public void onSuccess(Player player) {
	            Log.i("TAG", "display:" + player.getDisplayName() + "\nplayerId:" 
	            		+ player.getPlayerId() + "\nplayerLevel:" 
	            		+ player.getLevel() + "\ntimestamp:" 
	            		+ player.getSignTs()  + "\nplayerSign:"
	            		+ player.getPlayerSign());
	            uid = player.getPlayerId();
	            
	            gameAuthSign = player.getPlayerSign();
	            signTs = player.getSignTs();
	            playerLevel = player.getLevel();
	            
	    		gameBegin(0);
	    		
	    		boolean controlLogin = false;
	    		if(!isAdult) {
	    			long time = System.currentTimeMillis();
				    Calendar calendar = Calendar.getInstance();
				    calendar.setTimeInMillis(time);
				    int hour = calendar.get(Calendar.HOUR_OF_DAY);
				    if(hour >= 22 || hour< 8) {
				    	controlLogin = true;
					}
				    
					if (onLineTime > ONLINETIMELIMIT) { 	// 直接判断时间是否大于1个半小时
						controlLogin = true;
					}
	    		}
			
	    		Log.i("isAdult", isAdult ? "启动" : "不启动");
	    		
	    		if(!controlLogin) {
	    			// A null uid reports login failure and ends the session, but the handler and
	    			// timers are still set up below.
	    			if(uid != null) {
	    				Toast.makeText(curContext, "登录成功", Toast.LENGTH_LONG).show();
	    				gameLogin();
					} else {
						Toast.makeText(curContext, "登录失败", Toast.LENGTH_LONG).show();
						gameEnd();
					}
	    			
					// The handler must be assigned before startTimer, because the heartbeat timer
					// sends its messages to it.
					handler = new Handler() {														// 定时刷新防沉迷信息
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							gamePlayExtra(1);
						}
					};
		    		startTimer();						// 开始游戏后调用
	    		}
	        }
	    });
	    task.addOnFailureListener(new TaskFailureListener() {
	        @Override
	        public void onFailure(Exception e) {
	            if (e instanceof ApiException) {
	                ApiException apiException = (ApiException) e;
	                Log.i("TAG", "rtnCode:" + apiException.getStatusCode());
	            }
	        }
	    });
	}

	// 登录成功后向服务器验证登录
	public static void gameLogin() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gameAuthSign", gameAuthSign);
		map.put("ts", signTs);
		map.put("token", "1");
		map.put("playerId", uid);
		map.put("playerLevel", "" + playerLevel);
		map.put("gameCode", TelroliaConfig.gameId);
		map.put("channelCode", TelroliaConfig.channel);
		map.put("clientType", TelroliaConfig.ctype);
		map.put("clientVersion", TelroliaConfig.version);
		
		
		String url = MicaUtil.getLoginUrl("/huawei/player/hmslogin.action");
		Thread th = new Thread(new CoreHttpController(1, url, map, "验证登录"));
		th.start();
	}
    
	/**
	 * Builds a dialog on curContext, so it must run on the UI thread; timer callers post it with
	 * runOnUiThread. Its only button sends SPCallback(8, 0, ...) with the logout text and then
	 * ends the session if initialised.
	 */
	public static void FCMDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
        		curContext
        	);
    	dialog.setTitle("提示");
    	dialog.setMessage(msg);
    	dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			TelroliaSDK.getController().sendMSG(new SPCallback(8, 0, "注销成功"));
    			if (isInit) {
    				gameEnd();
    			}
    		}
    	});
    	
    	dialog.show();
	}

	/**
	 * Shows the update dialog for the info delivered to UpdateCallBack.onUpdateInfo.
	 */
	public static void checkUpdatePop(ApkUpgradeInfo updateInfo) {			// 弹出更新提示框
		JosApps.getAppUpdateClient((Activity)curContext).showUpdateDialog(curContext, updateInfo, false);
	}
	
	/**
	 * The check result is delivered to a new UpdateCallBack built from curContext.
	 */
	public static void checkUpdateSdk() {
		JosApps.getAppUpdateClient(curContext).checkAppUpdate(curContext, new UpdateCallBack((Activity)curContext));
	}
	
	/**
	 * Only onUpdateInfo acts: it shows the update dialog when the intent carries an
	 * ApkUpgradeInfo, and otherwise logs status, failcause and failreason, with 1001 used as the
	 * default when a code is absent.
	 */
	public static class UpdateCallBack implements CheckUpdateCallBack {
		public Activity apiActivity;
	       @Override
	       public void onMarketInstallInfo(Intent intent) {
	           Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo  check update failed");
	       }

	       @Override
	       public void onMarketStoreError(int responseCode) {
	    	   Log.i("checkUpdate", "onMarketStoreError check update failed");
	       }

	       @Override
	       public void onUpdateInfo(Intent intent) {
	           if (intent == null) {
	               return;
	           }
	           int status = intent.getIntExtra("status", 1001);
	           int rtnCode = intent.getIntExtra("failcause", 1001);
	           String rtnMessage = intent.getStringExtra("failreason");
	           Serializable info = intent.getSerializableExtra("updatesdk_update_info");

	           if (info instanceof ApkUpgradeInfo) {
        	       Log.i("checkUpdate", "check update success");
	        	   HuaweiSPInsertImpl.checkUpdatePop((ApkUpgradeInfo) info);
	           } else {
	        	   Log.i("checkUpdate", "check update failed" + "onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
	           }
	       }

	       @Override
	       public void onUpdateStoreError(int responseCode) {
	    	   Log.i("checkUpdate", "onUpdateStoreError check update failed");
	       }

	       /**
	        * Private, so only code inside HuaweiSPInsertImpl can create the callback.
	        */
	       private UpdateCallBack(Activity apiActivity) {
	           this.apiActivity = apiActivity;
	       }
	}

	@Override
	public void share(MsgBundle msg) {
		
	}

	@Override
	public void hideToolbar() {
		
	}

	@Override
	public void showToolbar() {
		
	}

	@Override
	public void onStart() {
		if(isInit) {
			gameBegin(1);
		}
	}

	@Override
	public void onDestroy() {
		if(isInit) {
			gameEnd();
		}
	}

	@Override
	public void onStop() {
		if(isInit) {
			gameEnd();
		}
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void pause() {
		if(isInit) {
			//暂停游戏
			gameEnd();
			Games.getBuoyClient((Activity)curContext).hideFloatWindow();
		}
	}
	
	@Override
	public void resume() {
		if(isInit) {
			// 恢复游戏
			Games.getBuoyClient((Activity) curContext).showFloatWindow();
			gameBegin(1);
			startTimer();		
		}
	}
	
	
    @Override
	public void loginOff() {
		TelroliaSDK.getController().sendMSG(new SPCallback(Constants.CALLBACK_TYPE_LOGINOFF, Constants.CALLBACK_CODE_LOGOFF_SUCCESS, "注销成功"));
		if(isInit) {
			gameEnd();
		}
	}
	
	@Override
	public void extend(Object msg) {
		queryPurchases(1);
	}		

	@Override
	public void startPay(MsgBundle msg) {
		payMsg = msg;
		amount = "0";
		order = "";
		if (msg != null) {
			amount = (String) msg.get("amount");
			order = (String) msg.get("order");
			if(msg.get("productName") != null) {
				productName = (String) msg.get("productName");
			}
		}
		Log.i(TAG, "order="+order+";money="+amount);
		// amount must be a numeric string; "#.00" turns "6" into "6.00", "12.5" into "12.50" and
		// "0.5" into ".50".
		double amountValue = Double.parseDouble(amount);
		DecimalFormat df = new DecimalFormat("#.00");
		amount = df.format(amountValue);
		
		// The age check runs after payMsg and amount are saved, so a blocked attempt still
		// replaces the retry bundle.
		if(!isAdult) {
			Toast.makeText(curContext, "未成年不可充值", Toast.LENGTH_LONG).show();
			return;
		}


		PurchaseIntentWithPriceReq req = createPayReq();
		TaskResult<PurchaseIntentResult> task = Iap.getIapClient((Activity)(curContext)).createPurchaseIntentWithPrice(req);
		task.addOnSuccessListener(new TaskSuccessListener<PurchaseIntentResult>() {
			@Override
			public void onSuccess(PurchaseIntentResult result) {
				Log.i("huaweiPay", "createPurchaseIntentWithPrice, success");
				if(result == null) {
					Log.i("huaweiPay", "createPurchaseIntentWithPrice, success kong");
					return;
				}
				Status status = result.getStatus();
				if(status == null || status.getResolution() == null) {
					Log.i("huaweiPay", "createPurchaseIntentWithPrice, success pay kong");
					return;
				}
				
				
				// 验签
				boolean isOk;
				String paymentData = result.getPaymentData();
				String paymentSign = result.getPaymentSignature();
				// The payment data must verify against RSA_PUBLIC before the payment UI opens; a
				// failed check only logs.
				isOk = doCheck(paymentData, paymentSign, RSA_PUBLIC);
				
				if(isOk) {
					Log.i("huaweiPay", "createPurchaseIntentWithPrice, singer success");
					if (status.hasResolution()) {
						try {
							status.startResolutionForResult((Activity)curContext, REQ_CODE_START_PAY);
						} catch(IntentSender.SendIntentException e) {
							Log.e("huaweiPay", e.getMessage());
						}
					} else {
						Log.e("huaweiPay", "intent is null");
					}
				} else {
					Log.i("huaweiPay", "createPurchaseIntentWithPrice, singer fail");
				}
			}
		});
		
		task.addOnFailureListener(new TaskFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e instanceof IapApiException) {
					IapApiException iapApiException = (IapApiException) e;
					int returnCode = iapApiException.getStatusCode();
					Log.e("huaweiPay", "createPurchaseIntentWithPrice, fail" + returnCode);
					// -1 and 60051 recover through queryPurchases(0). 60050 and 60055 launch the
					// exception's resolution under REQ_CODE_START_ORDERFAIL, whose 0 response
					// replays startPay. Other codes are only logged.
					switch(returnCode) {
						case -1:
	                    case 60051:
	                    	queryPurchases(0);
	                        break;
						case 60050:
						case 60055:
							Status status = iapApiException.getStatus();
							if (status.hasResolution()) {
								try {
									status.startResolutionForResult((Activity)curContext, REQ_CODE_START_ORDERFAIL);
								} catch(IntentSender.SendIntentException e1) {
								}
							}
							break;
					}
				}
			}
		});
	}
	
}
