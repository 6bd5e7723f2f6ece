/*
 * Declares the calls a platform adapter must provide: update check, login and logout, payment and
 * payment list, sharing, user center, toolbar show and hide, a free-form extend hook, and Activity
 * lifecycle forwards such as pause, resume, stop, new intent and activity result. Request data
 * travels in a MsgBundle, and every method returns void.
 */
package com.telrolia.sdk.spInsert.api;

import android.content.Intent;

import com.telrolia.sdk.callback.MsgBundle;

public interface SPInsertAPI {

	public void logoAfter();

	/**
	 * 检测更新
	 */
	public void checkUpdate();
	
	/**
	 * 登录
	 */
	public void startLogin(final MsgBundle data);

	/**
	 * 退出登录
	 */
	public void loginOff();
	
	/**
	 * 支付
	 */
	public void startPay(final MsgBundle data);
	
	/**
	 * 启动服务
	 */
	public void startServer();
	
	/**
	 * 打开用户中心
	 */
	public void openUserCenter();
	
	/**
	 * 暂停
	 */
	public void pause();
	
	/**
	 * 继续
	 */
	public void resume();
	/**
	 * 退出
	 */
	public void exit();
	
	/**
	 * 分享
	 */
	public void share(MsgBundle data);
	
	/**
	 * 销毁时
	 */
	public void onDestroy();

	/**
	 * 停止时
	 */
	public void onStop();

	/**
	 * Intent 回调接口
	 */
	public void onNewIntent(Intent intent);

	/**
	 * 启动时
	 */
	public void onStart();

	/**
	 * 重启时
	 */
	public void onRestart();
	
	/**
	 * Activity 结果回调
	 */
	public void onActivityResult(MsgBundle data);

	/**
	 * 显示工具栏
	 */
	public void showToolbar();

	/**
	 * 扩展接口
	 */
	public void extend(Object param);

	/**
	 * 隐藏工具栏
	 */
	public void hideToolbar(); 
	
	/**
	 * Takes its request in a MsgBundle, as startPay does.
	 */
	public void startPayList(MsgBundle data);
}
