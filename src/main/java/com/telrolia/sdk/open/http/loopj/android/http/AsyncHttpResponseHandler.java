package com.telrolia.sdk.open.http.loopj.android.http;

/**
 * The SDK's name for the loopj client's {@link com.loopj.android.http.AsyncHttpResponseHandler}
 * (android-async-http 1.4.8): results are posted to the Looper of the thread that creates it.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
