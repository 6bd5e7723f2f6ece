/*
 * Instance-based holder for one account's login data, mirroring part of the static User but adding
 * the quick-login flag and leaving out the role and real-name fields. Accessors only get and set,
 * with no checks or conversion.
 */
package com.telrolia.sdk.userInfo;

public class UserInfo {

	/**
	 * Fields are public, so callers may bypass the accessors. Any getter returns null or 0 until
	 * its field is set.
	 */
	public String uid; //用户id
	public String sid; //session id
	public String token; //token
	public int grade;
	public int playerGrade;

	public String areaKey; //服务器key
	public String areaName; //服务器名

	public String username; //用户账号
	public String pwd; //用户密码

	/**
	 * Defaults to 0 because nothing in this class initialises it.
	 */
	public int quick; //是否开启快速登陆

	
	public String getAreaKey() {
		return areaKey;
	}
	public String getAreaName() {
		return areaName;
	}
	public int getGrade() {
		return grade;
	}
	public int getPlayerGrade() {
		return playerGrade;
	}
	public String getPwd() {
		return pwd;
	}
	public int getQuick() {
		return quick;
	}
	public String getSid() {
		return sid;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public void setAreaKey(String areaKey) {
		this.areaKey = areaKey;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setPlayerGrade(int playerGrade) {
		this.playerGrade = playerGrade;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setQuick(int quick) {
		this.quick = quick;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
