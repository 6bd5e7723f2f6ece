package com.telrolia.sdk.open.http.loopj.android.http;

/**
 * The SDK's name for the loopj client's {@link com.loopj.android.http.AsyncHttpClient} (android-async-http 1.4.8).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
