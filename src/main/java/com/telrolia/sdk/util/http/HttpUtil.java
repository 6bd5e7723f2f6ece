package com.telrolia.sdk.util.http;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import priteRa.StreamUtils;

/**
 * Blocking HTTP for the SDK and ResourceStore (callers run it on worker threads): the body of a
 * 200 answer, or null on any failure.
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 15000;

	/** GET with the parameters URL-encoded into the query; null values are left out. */
	public static String get(String url, Map<String, String> params) {
		return text(request(url(url, params), null, null, TIMEOUT, TIMEOUT));
	}

	/** Form POST of the parameters, with the given request headers (may be null). */
	public static String post(String url, Map<String, String> params, Map<String, String> headers) {
		return text(request(url, encode(params), headers, TIMEOUT, TIMEOUT));
	}

	/** url with the parameters URL-encoded into its query; null values are left out. */
	public static String url(String url, Map<String, String> params) {
		String query = encode(params);
		if (query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return url;
	}

	private static String text(byte[] body) {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				try {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return sb.toString();
	}

	/** The body of a 200 answer to a GET (form null) or a form POST of url, or null on any failure. */
	public static byte[] request(String url, String form, Map<String, String> headers, int connectTimeout, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			Log.i(TAG, (form == null ? "GET " : "POST ") + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " from " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] body = StreamUtils.readAll(in);
			in.close();
			return body;
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
