package com.telrolia.sdk.open.http.support;

import java.util.Map;

/**
 * One CommAsyncTask request: URL, parameters, files to upload (parameter name to path) and request
 * headers (null: none).
 */
public class ParamModel {
	public String url;
	public Map<String, String> params;
	public Map<String, String> files;
	public Map<String, String> header;

	public ParamModel(String url, Map<String, String> params, Map<String, String> files) {
		this.url = url;
		this.params = params;
		this.files = files;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, String> getFiles() {
		return files;
	}

	public Map<String, String> getHeader() {
		return header;
	}
}
