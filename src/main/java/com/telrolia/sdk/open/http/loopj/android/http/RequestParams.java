package com.telrolia.sdk.open.http.loopj.android.http;

/**
 * The SDK's name for the loopj client's {@link com.loopj.android.http.RequestParams} (android-async-http 1.4.8).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
