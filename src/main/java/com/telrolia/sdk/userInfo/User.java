/*
 * Holds the signed-in user's session and player profile as static fields, so the whole process
 * shares one global user instead of passing instances around. The login flow fills the fields
 * through the setters. Other code reads them directly: UserKeeper checks sid before each
 * keep-alive request. clear() returns every field to the value it has when the class loads, and
 * toStringValue() builds a compact summary for logging.
 */
package com.telrolia.sdk.userInfo;

public class User {
	public static String uid; //用户id
	/**
	 * Non-null, non-empty sid is what makes UserKeeper send a session validation request; null or
	 * "" makes it skip the request and retry sooner.
	 */
	public static String sid; //session id
	public static String token; //token

	public static String areaKey; //服务器key
	public static String areaName; //服务器名
	public static int grade = 0;
	public static int playerGrade = 0;
	public static int indulge = 0;

	public static String username; //用户账号

	public static String realName;
	public static String idCard;
	public static int guest;

	public static String roleId;
	public static String roleName;
	public static String pwd;

	/**
	 * Resets all fifteen fields: strings to null and ints to 0. These match the initial values, so
	 * afterwards the class looks as it did in a fresh process.
	 */
	public static void clear() {
		uid = null;
		sid = null;
		token = null;
		pwd = null;
		username = null;
		areaKey = null;
		areaName = null;
		grade = 0;
		playerGrade = 0;
		indulge = 0;
		realName = null;
		idCard= null;
		guest = 0;
		roleId=null;
		roleName=null;
	}

	public static String getAreaKey() {
		return areaKey;
	}

	public static String getAreaName() {
		return areaName;
	}

	public static int getGrade() {
		return grade;
	}

	public static int getGuest() {
		return guest;
	}

	public static String getIdCard() {
		return idCard;
	}

	public static int getIndulge() {
		return indulge;
	}

	public static int getPlayerGrade() {
		return playerGrade;
	}

	public static String getPwd() {
		return pwd;
	}

	public static String getRealName() {
		return realName;
	}

	public static String getRoleId() {
		return roleId;
	}

	public static String getRoleName() {
		return roleName;
	}

	public static String getSid() {
		return sid;
	}

	public static String getToken() {
		return token;
	}

	public static String getUid() {
		return uid;
	}

	public static String getUsername() {
		return username;
	}

	public static void setAreaKey(String areaKey) {
		User.areaKey = areaKey;
	}

	public static void setAreaName(String areaName) {
		User.areaName = areaName;
	}

	public static void setGrade(int grade) {
		User.grade = grade;
	}

	public static void setGuest(int guest) {
		User.guest = guest;
	}

	public static void setIdCard(String idCard) {
		User.idCard = idCard;
	}

	public static void setIndulge(int indulge) {
		User.indulge = indulge;
	}

	public static void setPlayerGrade(int playerGrade) {
		User.playerGrade = playerGrade;
	}

	public static void setPwd(String pwd) {
		User.pwd = pwd;
	}

	public static void setRealName(String realName) {
		User.realName = realName;
	}

	public static void setRoleId(String roleId) {
		User.roleId = roleId;
	}

	public static void setRoleName(String roleName) {
		User.roleName = roleName;
	}

	public static void setSid(String sid) {
		User.sid = sid;
	}

	public static void setToken(String token) {
		User.token = token;
	}

	public static void setUid(String uid) {
		User.uid = uid;
	}

	public static void setUsername(String username) {
		User.username = username;
	}

	/**
	 * Produces a string like "uid=a;sid=b;token=c;username=d;areaKey=e;grade=0;areaName=f". Unset
	 * strings appear as "null". Profile fields such as roleId, realName and pwd are not included.
	 */
	public static String toStringValue() {
		return "uid=" + uid + ";sid=" + sid + ";token=" + token + ";username="
				+ username + ";areaKey=" + areaKey + ";grade=" + grade + ";areaName="
				+ areaName;
	}

}
