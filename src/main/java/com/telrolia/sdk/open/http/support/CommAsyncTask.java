/*
 * Sends one HTTP request built from the first ParamModel and reports the outcome as an HttpResult
 * through onPostExecute, which subclasses override. execute copies the model's string parameters
 * and existing files into RequestParams and turns its header map into an array. It issues a POST
 * when any file entry is given, otherwise a GET. Every execute call on an instance shares its
 * asyncHttpClient and responseHandler. The handler reads the body's JSON "code" field: SUCCESS
 * gives a result carrying the raw body, and any other value gives one carrying a message.
 */
package com.telrolia.sdk.open.http.support;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telrolia.sdk.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CommAsyncTask {
	public final static String refresh = "up";
	public final static String loadMore = "down";
	public static final int FAIL = 0;
	/**
	 * Compared with the response's "code" field. FAIL is the fallback when that field is absent or
	 * not numeric, so such a response takes the message branch.
	 */
	public static final int SUCCESS = 10000;
	public final static String refresh2 = "refresh";
	public final static String loadMore2 = "load_more";
	public Context context;
	
	public static final String LOG_TAG = "CommAsyncTask";

	// 创建AsyncHttpClient对象
	public AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	// 实现这个方法，进行UI控制
	public void onPostExecute(HttpResult result){}

	// 构造函数
	public CommAsyncTask(Context context) {
		this.context = context;
	}

	// 获取请求头数组
	private Header[] getRequestHeaders(Map<String, String> header) {
		if (header == null)
			return null;
		List<Header> baseHeader = getRequestHeadersList(header);
		return baseHeader.toArray(new Header[baseHeader.size()]);
	}

	/**
	 * 获取请求头信息
	 */
	private List<Header> getRequestHeadersList(Map<String, String> header) {
		if (header == null)
			return null;
		List<Header> baseHeader = new ArrayList<Header>();
		Set<Map.Entry<String, String>> set = header.entrySet();
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			Header tempHeader = new BasicHeader(entry.getKey(), entry.getValue());
			baseHeader.add(tempHeader);
		}
		return baseHeader;
	}

	public void execute(ParamModel... params) {
		// Without a context no request is sent and onPostExecute is never called. At least one
		// ParamModel must be passed, and only params[0] is read.
		if (context == null)
			return;
		RequestParams requestParams = null;
		// Raw map: each key and value is cast to String, so a non-String entry throws
		// ClassCastException before anything is sent.
		Map datas = params[0].getParams(); // 获得请求参数
		if (datas != null && datas.size() > 0) {
			requestParams = new RequestParams();
			Set<Map.Entry> set = datas.entrySet();
			for (Iterator<Map.Entry> it = set.iterator(); it.hasNext();) {
				Map.Entry entry = it.next();
				requestParams.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
		
		Map<String, String> filepaths = params[0].getFiles(); // 获取多媒体信息
		if (filepaths != null && filepaths.size() > 0) {
			if (requestParams == null) {
				requestParams = new RequestParams();
			}
			Set<Map.Entry<String, String>> set = filepaths.entrySet();
			for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				File file = new File(entry.getValue());
				// A missing path is skipped silently, but the entry still counts toward the POST
				// choice below, which checks the map size. One entry whose file is missing still
				// sends a POST, with no file part.
				if (file.exists()) {
					try {
						requestParams.put(entry.getKey(), file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		String url = params[0].getUrl(); // 获得请求地址
		Header[] requestHeaders = getRequestHeaders(params[0].getHeader());
		Log.i(context.getClass().getSimpleName(), "url=" + url);
		Log.i(context.getClass().getSimpleName(), "datas=" + datas);
		// Any attached file turns the request into a POST; both carry requestHeaders.
		if(filepaths != null && filepaths.size() > 0){
			asyncHttpClient.post(context, url, requestHeaders, requestParams, null, responseHandler);
		}else{
			// 发起GET请求
			asyncHttpClient.get(context, url, requestHeaders, requestParams, responseHandler);
		}
	}
	
	/**
	 * One handler per instance, so every request made through this object reports to the same
	 * onPostExecute.
	 */
	public AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			
		}
		
		// 添加正确响应处理函数
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String res = new String(responseBody);
			if(!Validator.isBlank(res)){
				try {
					JSONObject jsonObj = new JSONObject(res);
					// Example: {"code":10000} yields HttpResult(1, body) with the whole raw text.
					// {"code":5,"message":"x"} yields HttpResult("x"). With no "code" the value is
					// 0, and an absent "message" gives an empty string.
					int code = jsonObj.optInt("code", FAIL);
					if (code == SUCCESS) {
						HttpResult result = new HttpResult(1, res);
						onPostExecute(result);
					} else {
						HttpResult result = new HttpResult(jsonObj.optString("message"));
						onPostExecute(result);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					HttpResult result = new HttpResult(FAIL, "返回失败");
					onPostExecute(result);
				}
			}else{
				HttpResult result = new HttpResult("服务器连接失败");
				onPostExecute(result);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Status, headers, body and error are ignored, so every failure gives the same fixed
			// message.
			HttpResult result = new HttpResult("服务器连接失败,请重试。");
			onPostExecute(result);
		}
		@Override
		public void onRetry(int retryNo) {
			
		}
	};
}
