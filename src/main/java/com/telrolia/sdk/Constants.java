/*
 * Holds the SDK's shared constants: numeric callback types, each paired with the result codes
 * reported under it; request and response key names and server action paths; bundle keys for
 * server, login and recharge results; and notification and extra-data keys. A result code means
 * something only together with its type, because values repeat across types. For example, 0 is
 * success for several types, -1 is both the generic and the login failure, and -100 is both
 * CALLBACK_CODE_EXIT_CLOSEWIN and CALLBACK_CODE_LOGOFF_SUCCESS_NONSTARTSDK. Several string
 * constants also share a value, so they name the same key.
 */
package com.telrolia.sdk;

public class Constants {
	
	/**
	 * Declaration order fixes each constant's ordinal, from 0 for RANDOM to 6 for RIGHTANDBOTTOM,
	 * so inserting or reordering constants changes any ordinal or values() index taken from them.
	 */
	public static enum CATSFloatToolLocation {
		CATSFloatToolLocation_RANDOM,    /** 浮点随机显示位置 */
		CATSFloatToolLocation_LEFTANDTOP,    /** 浮点坐标点显示：左边顶头 */
		CATSFloatToolLocation_LEFTANDMIDDLE,    /** 浮点坐标点显示：左边中间 */
		CATSFloatToolLocation_LEFTANDBOTTOM,    /** 浮点坐标点显示：左边底头 */
		CATSFloatToolLocation_RIGHTANDTOP,    /** 浮点坐标点显示：右边顶头 */
		CATSFloatToolLocation_RIGHTANDMIDDLE,    /** 浮点坐标点显示：右边中间 */
		CATSFloatToolLocation_RIGHTANDBOTTOM,    /** 浮点坐标点显示：右边底头 */	
		
	}
	
	/**
	 * Generic result codes, paired with CALLBACK_TYPE_COMM; the type numbers that follow run 0 to
	 * 19 and then 21 and 22, with no type numbered 20.
	 */
	public static final int CALLBACK_CODE_SUCCESS = 0;
	public static final int CALLBACK_CODE_FAIL = -1;
	public static final int CALLBACK_TYPE_COMM = 0;
	
	/**
	 * Each type block uses 0 for success and its own negative value for failure (-1 login, -2
	 * recharge, -3 server, -4 register), so a failure code alone still points to its type, except
	 * that login's -1 equals CALLBACK_CODE_FAIL.
	 */
	public static final int CALLBACK_TYPE_LOGIN = 1;
	public static final int CALLBACK_CODE_LOGIN_SUCCESS = 0;
	public static final int CALLBACK_CODE_LOGIN_FAIL = -1;

	public static final int CALLBACK_TYPE_RECHARGE = 2;
	public static final int CALLBACK_CODE_RECHARGE_SUCCESS = 0;
	public static final int CALLBACK_CODE_RECHARGE_FAIL = -2;
	public static final int CALLBACK_CODE_RECHARGE_PASSFAIL = -5;
	public static final int CALLBACK_CODE_RECHARGE_CANCEL = -21;
	/**
	 * 20 is the only positive callback code, so testing a code's sign groups this install success
	 * with 0; the matching install failure is -22, next to the cancel value -21.
	 */
	public static final int CALLBACK_CODE_RECHARGE_INTALL_SUCCESS = 20;
	public static final int CALLBACK_CODE_RECHARGE_INTALL_FAIL = -22;
	
	/**
	 * Types 3, 7, 9 to 11, 13 to 19, 21 and 22 declare no result codes of their own.
	 */
	public static final int CALLBACK_TYPE_RECHARGE_PASSAGE = 3;
	
	public static final int CALLBACK_TYPE_SERVER = 4;
	public static final int CALLBACK_CODE_SERVER_SUCCESS = 0;
	public static final int CALLBACK_CODE_SERVER_FAIL = -3;

	public static final int CALLBACK_TYPE_EXIT = 5;
	/**
	 * Exit codes -100 to -102 and -114 stand on their own; -111, -112, -113 and -119 each pair
	 * with a bad-URL variant, -115, -116, -117 and -118 in that order, and -1000 is the OTHER
	 * code.
	 */
	public static final int CALLBACK_CODE_EXIT_CLOSEWIN = -100;
	public static final int CALLBACK_CODE_EXIT_OBJECTERROR = -101;
	public static final int CALLBACK_CODE_EXIT_STARTERROR = -102;
	public static final int CALLBACK_CODE_EXIT_BADURL = -114;
	
	public static final int CALLBACK_CODE_EXIT_LOGIN = -111;
	public static final int CALLBACK_CODE_EXIT_SERVER = -112;
	public static final int CALLBACK_CODE_EXIT_RECHARGE = -113;
	public static final int CALLBACK_CODE_EXIT_USERCENTER = -119;
	public static final int CALLBACK_CODE_EXIT_OTHER = -1000;
	public static final int CALLBACK_CODE_EXIT_BADURL_LOGIN = -115;
	public static final int CALLBACK_CODE_EXIT_BADURL_SERVER = -116;
	public static final int CALLBACK_CODE_EXIT_BADURL_RECHARGE = -117;
	public static final int CALLBACK_CODE_EXIT_BADURL_USERCENTER = -118;

	public static final int CALLBACK_TYPE_REGIST = 6;
	public static final int CALLBACK_CODE_REGIST_SUCCESS = 0;
	public static final int CALLBACK_CODE_REGIST_FAIL = -4;

	public static final int CALLBACK_TYPE_CHECKUPDATE = 7;
	
	public static final int CALLBACK_TYPE_LOGINOFF = 8;
	public static final int CALLBACK_CODE_LOGOFF_SUCCESS = 0;
	/**
	 * Same value as CALLBACK_CODE_EXIT_CLOSEWIN, so only the CALLBACK_TYPE_LOGINOFF type tells
	 * this result apart from an exit.
	 */
	public static final int CALLBACK_CODE_LOGOFF_SUCCESS_NONSTARTSDK = -100;
	public static final int CALLBACK_CODE_LOGOFF_SWITCHACC = -201;
	public static final int CALLBACK_CODE_LOGOFF_FAILURE = -200;
	
	public static final int CALLBACK_TYPE_PAUSE = 9;
	
	public static final int CALLBACK_TYPE_RESUME = 10;
	
	public static final int CALLBACK_TYPE_TERMINAL = 11;
	
	public static final int CALLBACK_TYPE_INIT = 12;
	public static final int CALLBACK_CODE_INIT_SUCCESS = 0;
	public static final int CALLBACK_CODE_INIT_FAILURE = -300;
	
	public static final int CALLBACK_TYPE_OPENURL = 13;
	
	public static final int CALLBACK_TYPE_OPENUSERCENTER = 14;
	
	public static final int CALLBACK_TYPE_ONACTIVITYRESULT = 15;
	
	public static final int CALLBACK_TYPE_EXTEND = 16;
	
	public static final int CALLBACK_TYPE_SHARE = 17;
	
	public static final int CALLBACK_TYPE_ONSTOP = 18;
	
	public static final int CALLBACK_TYPE_ONSTART = 19;
	
	public static final int CALLBACK_TYPE_ONRESTART = 21;
	
	public static final int CALLBACK_TYPE_ONDESTROY = 22;
	
	/**
	 * Not grouped under any type; at -1001 it is one below CALLBACK_CODE_EXIT_OTHER.
	 */
	public static final int CALLBACK_CODE_NETWORK_ERROR = -1001;
	
	/**
	 * DATA and RETURN_DATA are both "data", so either constant reads or writes the same key.
	 */
	public static final String DATA = "data";
	
	public static final String AREAKEY = "areaKey";
	public static final String AREANAME = "areaName";
	
	/**
	 * A value, not a key: 50 is the size that pairs with the PARAM_PAGE_SIZE key.
	 */
	public static final int VALUE_PAGE_SIZE = 50;
	public static final String PARAM_PAGE_SIZE = "pageSize";
	
	public static final String PARAM_CMD = "cmd";
	public static final String PARAM_BULLETIN_ID = "bulletinId";
	public static final String RETURN_CODE = "code";
	public static final String RETURN_MESSAGE = "message";
	public static final String RETURN_LIST = "list";
	public static final String RETURN_DATA = "data";
	
	public static final String PARAM_SESSION_ID = "sessionId";
	public static final String PARAM_GAME_CODE = "gameCode";
	
	/**
	 * Paths relative to a server base address, each ending in .action; each area and bulletin pair
	 * differs only in its last segment.
	 */
	public static final String AREA_URI = "/operation/area/list.action";
	public static final String AREA_TYPE_URI = "/operation/area/type.action";
	
	public static final String BULLETIN_URI = "/operation/bulletin/list.action";
	public static final String BULLETIN_READ_URI = "/operation/bulletin/read.action";
	


	/**
	 * Step numbers 1 to 6, declared out of numeric order; each value is distinct.
	 */
	public static final int CORECONTROLL_APPSTORE_RECHARGE= 3;
	public static final int CORECONTROLL_LOGIN= 1;
	public static final int CORECONTROLL_VALIDATE= 4;
	public static final int CORECONTROLL_ACTIVITY= 6;
	public static final int CORECONTROLL_REGISTER= 2;
	public static final int CORECONTROLL_VALIDATE_GETEMAIL= 5;
	/**
	 * 10000 is a separate success value from the 0 used by every callback success code, so the two
	 * kinds of code cannot be swapped.
	 */
	public static final int HTTP_LINK_CODE_SUCCESS = 10000;
	/**
	 * The three signs are the separators of a URL query string, as in path?key=value&key=value.
	 */
	public static final String SIGN_EQUAL = "=";
	public static final String SIGN_ASK = "?";
	public static final String SIGN_AND = "&";

	//============================== Server Callback ============================
	//server param [outParam]
	public static final String BUNDLEKEY_CALLBACK_SERVER_ID= "targetId";
	/**
	 * These strings are the actual bundle keys, so changing a string, rather than a constant's
	 * name, changes the key itself; each is used exactly as spelled.
	 */
	public static final String BUNDLEKEY_CALLBACK_SERVER_NAME= "targetName";
	public static final String BUNDLEKEY_CALLBACK_SERVER_STATUS= "targetState";
	public static final String BUNDLEKEY_CALLBACK_SERVER_URL= "targetURL";
	public static final String BUNDLEKEY_CALLBACK_SERVER_CTYPE= "clientType";
	public static final String BUNDLEKEY_CALLBACK_SERVER_LCVERSION= "lowestClientVersion";
	public static final String BUNDLEKEY_CALLBACK_SERVER_CUPDATEURL= "clientUpdateURL";
	public static final String BUNDLEKEY_CALLBACK_SERVER_RESOURCE= "resourceURL";
	public static final String BUNDLEKEY_CALLBACK_SERVER_SVERSION= "targetVersion";
	public static final String BUNDLEKEY_CALLBACK_SERVER_KEY= "targetKey";
	public static final String BUNDLEKEY_CALLBACK_SERVER_MCVERSION= "miniCleintVersion";

	//============================== login Callback ============================
	//login param
	public static final String BUNDLEKEY_CALLBACK_LOGIN_UID= "uid";
	public static final String BUNDLEKEY_CALLBACK_LOGIN_UNM= "unm";
	public static final String BUNDLEKEY_CALLBACK_LOGIN_GRADE= "grade";
	public static final String BUNDLEKEY_CALLBACK_LOGIN_SID= "sid";
	public static final String BUNDLEKEY_CALLBACK_LOGIN_TOKEN= "token";
	public static final String BUNDLEKEY_CALLBACK_LOGIN_PLAYER_GRADE= "playerGrade";
	public static final String BUNDLEKEY_CALLBACK_LOGIN_PWD= "pwd";
	
	/**
	 * ORDER has the same value as BUNDLEKEY_RECHARGE_PASSAGE_ORDER, and AMOUNT the same as
	 * BUNDLEKEY_RECHARGE_PASSAGE_AMOUNT, so each pair names one key.
	 */
	public static final String ORDER = "order";

	//============================== Recharge Callback ============================

	//Recharge param [outParam]
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_AMOUNT= "amount";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MODE= "mode";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MERID= "merchantid";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MERPARAM= "merchantparam";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MERDEC= "merchantdec";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_ORDER= "order";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MODEPARAM= "modeparam";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MODENAME= "modename";
	public static final String BUNDLEKEY_RECHARGE_PASSAGE_MODEDEC= "modedec";

	/**
	 * REQUEST_CODE and RESULT_CODE are key names, not the numeric codes themselves.
	 */
	public static final String REQUEST_CODE = "requestCode";
	public static final String RESULT_CODE = "resultCode";
	public static final String PROPSID = "propsId";
	public static final String AMOUNT = "amount";
	public static final String PRODUCT_NAME = "productName";
	public static final String ROLE_ID = "roleId";
	public static final String NOTIFY_URL = "notifyUrl";
	public static final String CALLBACK = "callback";
	/**
	 * The notification values differ from the constant names, each being Telrolia_Start_ followed
	 * by an area, so string matches must use the values shown.
	 */
	public static final String Telrolia_UserCenter_Notification = "Telrolia_Start_UserCenter";
	public static final String Telrolia_ServerList_Notification = "Telrolia_Start_Server";
	public static final String Telrolia_PayList_Notification = "Telrolia_Start_Paylist";
	public static final String PARAM_NOTIFY = "notification";
	public static final String PARAM_SHARE_TEXT = "shareText";
	public static final String PARAM_SHARE_URL = "shareUrl";
	public static final String PARAM_SHARE_IMAGE_PATH = "shareImagePath";
	
	public static final String PARAM_UPDATE_URL = "updateUrl";
	public static final String PARAM_ACTIVE_URL = "activeUrl";
	
	
}
