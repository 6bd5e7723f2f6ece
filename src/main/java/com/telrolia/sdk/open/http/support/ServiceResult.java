/*
 * Callback pair through which an HttpResult is delivered as a success or a failure.
 */
package com.telrolia.sdk.open.http.support;

public interface ServiceResult {
	public void success(HttpResult result);
	public void fail(HttpResult result);
}
