/*
 * Drives a recharge. amountCharge stores the caller's bundle in static fields, then either opens
 * MoneyActivity when no amount was given or asks a server for an order. The isOperated flag picks
 * the route: with value 1 the caller's order is used to fetch a third-party order; any other value
 * creates a fresh order from role, amount and props. Network calls run on a new thread. Results
 * are sent through the SDK controller as an SPCallback: either a recharge-fail code, or a passage
 * message carrying order, amount, mode name and product name.
 */
package com.telrolia.sdk;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.charge.MoneyActivity;
import com.telrolia.sdk.pipe.core.GritUtil;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;

public class TelroliaCharge {
	/**
	 * Shared state of the charge in progress, written by setOrder and setData and read later by
	 * the worker threads; each new charge overwrites it.
	 */
	public static String amount;
	public static String productName;
	public static String roleId;
	public static String propsId;
	public static String order;

	public static void amountCharge(MsgBundle bundle) {
		Log.i("TelroliaCharge", "amountCharge");
		// setOrder also calls setData, so all five fields are replaced, and a null bundle clears
		// every one.
		setOrder(bundle);

		//通道需要传入order时，order为空则提示并返回
		if (Validator.isBlank(order) && TelroliaConfig.isOperated==1) {
			TelroliaSDK.getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TelroliaSDK.getContext(), "订单信息不存在", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// With no amount from the game, MoneyActivity lets the user pick one; otherwise the charge
		// goes straight to the server.
		if (Validator.isBlank(amount)) {		//CP没定金额
			Intent intent = new Intent(TelroliaSDK.getContext(), MoneyActivity.class);
			TelroliaSDK.getContext().startActivity(intent);
		} else {					//CP有定了金额
			startChargeSDK();
		}
	}

	public static void setData(MsgBundle bundle){
		if (bundle != null) {
			roleId = bundle.getString("roleId");
			propsId = bundle.getString("propsId");
			productName = bundle.getString("productName");
			amount = bundle.getString("amount");
		}else{
			roleId = null;
			propsId = null;
			productName = null;
			amount = null;
		}
	}

	public static void setOrder(MsgBundle bundle){
		if (bundle != null) {
			order = bundle.getString("order");
		}else{
			order = null;
		}
		setData(bundle);
	}

	/**
	 * 创建支付订单
	 */
	public static void startCharge() {
		Log.i("TelroliaCharge", "startCharge,连接支撑系统，创建order");
		
		// The amount is read once here, so the thread uses the value from call time even if a
		// later charge overwrites the field; roleId, propsId and productName are still read from
		// the fields inside the thread.
		final String amountString = amount;
		new Thread() {
			public void run() {
				String newOrder = GritUtil.getOrder(roleId, amountString, propsId);
				
				if (Validator.isBlank(newOrder)) {
					// The fail callback is sent from the worker thread, while the success path
					// switches to the UI thread first.
					SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, Constants.CALLBACK_CODE_RECHARGE_FAIL, "");
					TelroliaSDK.getController().sendMSG(callback);
					return;
				}
				
				TelroliaSDK.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MsgBundle msg = new MsgBundle();
						msg.put("order", newOrder);
						msg.put("amount", amountString);
						msg.put("modename", TelroliaConfig.firstName);
						msg.put("productName", productName);

						SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE_PASSAGE, 0, "", msg);
						TelroliaSDK.getController().sendMSG(callback);
					}
				});
			}
		}.start();
	}

	public static void startChargeSDK() {
		// isOperated 1 uses the order passed by the caller; any other value makes the server
		// create one.
		if (TelroliaConfig.isOperated==1) {
			startRecharge();
		} else {
			startCharge();
		}
	}

	/**
	 * 不连接支撑系统，用传入的order获取三方订单后支付
	 */
	public static void startRecharge() {
		Log.i("TelroliaCharge", "startRecharge,不连接支撑系统，创建order");
		
		if (Validator.isBlank(order)) {
			TelroliaSDK.getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TelroliaSDK.getContext(), "订单信息不存在", Toast.LENGTH_SHORT).show();
					
					SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, Constants.CALLBACK_CODE_RECHARGE_FAIL, "");
					TelroliaSDK.getController().sendMSG(callback);
				}
			});
			return;
		}

		// passageCode and amount are captured before the thread starts, but order is still read
		// from the shared field inside it.
		final String passageCode = TelroliaConfig.passageCode;
		final String amountString = amount;
		new Thread() {
			public void run() {
				String newOrder = GritUtil.getThirdOrder(order, amountString, passageCode);
				
				if (Validator.isBlank(newOrder)) {
					TelroliaSDK.getContext().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(TelroliaSDK.getContext(), "获取订单号失败", Toast.LENGTH_SHORT).show();
							
							SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE, Constants.CALLBACK_CODE_RECHARGE_FAIL, "");
							TelroliaSDK.getController().sendMSG(callback);
						}
					});
					return;
				}

				TelroliaSDK.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MsgBundle msg = new MsgBundle();
						msg.put("order", newOrder);
						msg.put("amount", amountString);
						msg.put("modename", TelroliaConfig.firstName);
						msg.put("productName", productName);

						SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_RECHARGE_PASSAGE, 0, "", msg);
						TelroliaSDK.getController().sendMSG(callback);
					}
				});
			}
		}.start();
	}
}
