/*
 * Routes SDK callbacks to the game's CPIntegrAPI listener through one shared CPOpenForm instance.
 * excuteMSG picks a branch by callback type. Login and server-change results first update the
 * static User state, and for servers also TelroliaSetting, before the listener is told; recharge
 * results go straight to the listener. Only these three types then show the login class toolbar,
 * while every other type, including an unknown one, is passed on and returns at once. setCPIntegr
 * must run before any callback arrives, since every branch calls into the stored listener.
 */
package com.telrolia.sdk.cpInteger;

import android.util.Log;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.cpInteger.api.CPIntegrAPI;
import com.telrolia.sdk.cpInteger.api.CPOpenAPI;
import com.telrolia.sdk.spInsert.SPOpenForm;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.userInfo.UserKeeper;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.TelroliaSetting;

/**
 * SDK CP调用类
 */

public class CPOpenForm implements CPOpenAPI {

	/**
	 * Shared instance, created on the first newInstance or getCPOpenForm call.
	 */
	public static CPOpenForm cPOpenForm;


	/**
	 * Listener stored by setCPIntegr; it stays null until that call.
	 */
	public CPIntegrAPI cpIntegrImpl;

	

	/**
	 * Creates the instance only while none exists, so repeated calls return the same object.
	 */
	public static CPOpenForm newInstance() {
		if (cPOpenForm == null) {
			cPOpenForm = new CPOpenForm();
		}
		return cPOpenForm;
	}

	public static CPOpenForm getCPOpenForm() {
		if (cPOpenForm == null) {
			CPOpenForm.newInstance();
		}
		return cPOpenForm;
	}

	@Override
	public boolean excuteMSG(SPCallback callback) {
		// 开始登录
		if (callback.getType() == Constants.CALLBACK_TYPE_LOGIN) {
			callLogin(callback);
		}
		// 订单回调
		else if (callback.getType() == Constants.CALLBACK_TYPE_RECHARGE) {
			getCPIntegr().rechargeDone(callback.getCode(), callback.getMsg());
		}
		// 服务器变更回调
		else if (callback.getType() == Constants.CALLBACK_TYPE_SERVER) {
			callServer(callback);
		}
		else if (callback.getType() == Constants.CALLBACK_TYPE_INIT) {
			getCPIntegr().initDone(callback.getCode(), callback.getMsg());
			return true;
		}
		else if (callback.getType() == Constants.CALLBACK_TYPE_LOGINOFF) {
			getCPIntegr().loginOff(callback.getCode(), callback.getMsg());
			return true;
		}
		else if (callback.getType() == Constants.CALLBACK_TYPE_TERMINAL) {
			getCPIntegr().exit(callback.getCode(), callback.getMsg());
			return true;
		}else if (callback.getType() == Constants.CALLBACK_TYPE_CHECKUPDATE) {
			getCPIntegr().checkUpdate(callback.getCode(), callback.getMsg(), callback.getBundle());
			return true;
		}
		// 其余类型均作为错误处理
		else {
			getCPIntegr().error(callback.getCode(), callback.getMsg());
			return true;
		}

		// 登录、订单、转服回调后显示工具栏
		SPOpenForm.getSPOpenForm().getSPInsert(TelroliaConfig.login_class).showToolbar();
		// Reached only by the login, recharge and server branches; every other type has already
		// returned true above.
		return true;
	}

	/*
	 * 回调登录
	 */
	private void callLogin(SPCallback callback) {
		// 登录成功
		if (callback.getCode() == Constants.CALLBACK_CODE_LOGIN_SUCCESS) {
			User.setSid(callback.getBundle().getString("sid"));
			User.setUsername(callback.getBundle().getString("unm"));
			User.setUid(callback.getBundle().getString("uid"));
			User.setPwd(callback.getBundle().getString("pwd"));
			User.setToken(callback.getBundle().getString("token"));
			User.setGrade(callback.getBundle().getInt("grade"));
			User.setPlayerGrade(callback.getBundle().getInt("playerGrade"));
			// the session is given: check it from now on
			UserKeeper.getUserKeeper().start();
		} else {
			// Any code other than login success wipes User before loginDone, so the listener sees
			// no session.
			User.clear();
		}
		Log.i("CPOpenForm", User.toStringValue());
		getCPIntegr().loginDone(callback.getCode(), callback.getMsg());
	}

	/**
	 * 回调转服
	 * 
	 * @param callback
	 */
	private void callServer(SPCallback callback) {
		if (callback.getCode() == Constants.CALLBACK_CODE_SERVER_SUCCESS) {
			User.setAreaKey(callback.getBundle().getString("targetKey"));
			User.setAreaName(callback.getBundle().getString("targetName"));
			// Saved per user: for the username abc the keys become areaKey_abc and areaName_abc.
			TelroliaSetting.put("areaKey_" + User.username, User.getAreaKey());
			TelroliaSetting.put("areaName_" + User.username, User.getAreaName());
			getCPIntegr().serverDone(callback.getCode(), callback.getMsg(), callback.getBundle());
		} else {
			// On failure the listener gets a null bundle, so serverDone must accept null there.
			getCPIntegr().serverDone(callback.getCode(), callback.getMsg(), null);
		}
	}

	@Override
	public void setCPIntegr(CPIntegrAPI cpIntegr) {
		this.cpIntegrImpl = cpIntegr;
	}

	@Override
	public CPIntegrAPI getCPIntegr() {
		return cpIntegrImpl;
	}

}
