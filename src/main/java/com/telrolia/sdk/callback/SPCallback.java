package com.telrolia.sdk.callback;

/**
 * One message between the SDK's plugins and the game: type (Constants.CALLBACK_TYPE_*), result code,
 * message text and an optional bundle of values.
 */
public class SPCallback {
	public int type;
	public int code;
	public String msg;
	public MsgBundle bundle;

	public SPCallback(int type, int code, String msg) {
		this(type, code, msg, null);
	}

	public SPCallback(int type, int code, String msg, MsgBundle bundle) {
		this.type = type;
		this.code = code;
		this.msg = msg;
		this.bundle = bundle;
	}

	public int getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public MsgBundle getBundle() {
		return bundle;
	}

	@Override
	public String toString() {
		return "SPCallback[type=" + type + ", code=" + code + ", msg=" + msg + ", bundle=" + bundle + "]";
	}
}
