package com.telrolia.sdk.open.http.support;

/**
 * Result of one CommAsyncTask request: status 1 carries the raw body, anything else a message.
 * Services put what they parsed from the body into obj.
 */
public class HttpResult {
	public int status;
	public String result;
	public String message;
	public Object obj;

	/** Status 1: text is the body; other statuses: text is the failure message. */
	public HttpResult(int status, String text) {
		this.status = status;
		if (status == 1) {
			this.result = text;
		} else {
			this.message = text;
		}
	}

	/** A failure with its message. */
	public HttpResult(String message) {
		this(0, message);
	}

	public boolean isSuccess() {
		return status == 1;
	}

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
