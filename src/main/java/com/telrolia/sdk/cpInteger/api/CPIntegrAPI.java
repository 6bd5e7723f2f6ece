package com.telrolia.sdk.cpInteger.api;

import com.telrolia.sdk.callback.MsgBundle;

/**
 * Implemented by the game and registered through CPOpenForm.setCPIntegr. Each method receives one
 * callback type from excuteMSG, and code 0 means success.
 */
public interface CPIntegrAPI {

	/**
	 * 
	 * 订单处理接口
	 * 
	 * @param code
	 * @param msg
	 */
	public void rechargeDone(int code, String msg);

	/**
	 * 
	 * 登录回调接口
	 * 
	 * @param code
	 *            0：成功 其他失败
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void loginDone(int code, String msg);

	
	/**
	 * 
	 * 转服回调接口
	 * 
	 * @param code
	 *            0：成功 其他失败
	 * 
	 * @param msg
	 *            提示信息
	 * 
	 */
	public void serverDone(int code, String msg, MsgBundle bundle);

	/**
	 * 系统错误,或者签验错误
	 * 
	 * @param code
	 * @param msg
	 */
	public void error(int code, String msg);
	 /**
     * 退出游戏回调接口
     *  code 退出编码
     *  msg 退出消息
     */
    public void exit(int code,String msg);
    /**
     * initDone receives type 12 and loginOff receives type 8.
     */
    public void initDone(int code, String msg);
    public void loginOff(int code,String msg);
    /**
     * 检查更新回调接口
     */
    public void checkUpdate(int code,String msg,MsgBundle bundle);

	
}
