/*
 * Calls the help endpoints under TelroliaConfig.grit and turns their JSON replies into help
 * models. Each query method puts its parameters in a map, wraps it with the URL in a ParamModel
 * and runs it on an anonymous CommAsyncTask. In onPostExecute a failed request goes straight to
 * callback.fail; otherwise the matching parse method runs, except in solveQuestion. Each parse
 * method compares the reply's code with CommAsyncTask.SUCCESS, builds models, stores them on the
 * same HttpResult with setObj and calls success. A bad code or a JSONException calls fail instead.
 */
package com.telrolia.sdk.help.service;

import android.content.Context;
import android.util.Log;

import com.telrolia.sdk.help.api.HelpClassifyJsonModel;
import com.telrolia.sdk.help.api.HelpQuestionModel;
import com.telrolia.sdk.help.api.HelpTypeJsonModel;
import com.telrolia.sdk.open.http.support.CommAsyncTask;
import com.telrolia.sdk.open.http.support.HttpResult;
import com.telrolia.sdk.open.http.support.ParamModel;
import com.telrolia.sdk.open.http.support.ServiceResult;
import com.telrolia.sdk.util.TelroliaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpService {

	public static final String LOGTAG = "HelpService";
	/**
	 * Sent as pageSize by queryHelpList, so every list request asks for pages of 7 questions.
	 */
	public static final int PAGESIZE = 7;

	/**
	 * Fetches one question's detail; after a successful request parseQuestionDetail stores a
	 * single HelpQuestionModel on the result before calling success.
	 */
	public static void findQuestionById(Context context, String questionId,
			final ServiceResult callback) {
		HashMap<String, String> reqParamsMap = new HashMap<String, String>();
		reqParamsMap.put("questionId", questionId);

		final String turl = TelroliaConfig.grit
				+ "/operation/help/detail.action";
		ParamModel param = new ParamModel(turl, reqParamsMap, null);

		new CommAsyncTask(context) {

			@Override
			public void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				// isSuccess covers only the request itself; a reply that arrives can still fail
				// later in parseQuestionDetail when its JSON code is not SUCCESS.
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.fail(result);
					}
					return;
				}

				// With a null callback the reply is not parsed, because the parse methods call the
				// callback without any null check.
				if (callback != null) {
					parseQuestionDetail(result, callback);
				}
			}
		}.execute(param);
	}

	/**
	 * Builds one HelpTypeJsonModel per entry of data.list, each holding its HelpClassifyJsonModel
	 * children, and passes the List through setObj to callback.success. callback must be non-null.
	 */
	public static void parseTypeList(HttpResult httpResult,
			ServiceResult callback) {
		try {
			Log.i(LOGTAG, "typelist==" + httpResult.getResult());
			JSONObject json = new JSONObject(httpResult.getResult());
			// A missing code defaults to 0, which fails this check unless CommAsyncTask.SUCCESS is
			// itself 0.
			int code = json.optInt("code", 0);

			if (code != CommAsyncTask.SUCCESS) {
				// The server's message replaces the HttpResult message; optString turns a missing
				// message into an empty string.
				httpResult.setMessage(json.optString("message"));
				callback.fail(httpResult);
				return;
			}

			List<HelpTypeJsonModel> typeList = new ArrayList<HelpTypeJsonModel>();
			// getJSONObject and getJSONArray throw JSONException instead of returning null when
			// data or list is absent, so that case reaches the catch below and calls fail.
			JSONObject dataJson = json.getJSONObject("data");
			JSONArray array = dataJson.getJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					HelpTypeJsonModel typeInfoModel = new HelpTypeJsonModel();
					JSONObject typeJson = array.getJSONObject(i);
					String typeId = typeJson.optString("typeId");
					String typeName = typeJson.optString("typeName");
					typeInfoModel.setTypeId(typeId);
					typeInfoModel.setTypeName(typeName);

					// Only index 0 is marked, so three types come out with checked flags true,
					// false, false.
					if (i == 0) {
						typeInfoModel.setChecked(true);
					}

					List<HelpClassifyJsonModel> classifyList = new ArrayList<HelpClassifyJsonModel>();
					// optJSONArray returns null for a missing classifyList; the loop condition
					// then leaves that type with an empty classify list instead of failing the
					// whole parse.
					JSONArray classifyArray = typeJson.optJSONArray("classifyList");
					for (int j = 0; classifyArray != null && j < classifyArray.length(); j++) {
						HelpClassifyJsonModel classifyInfoModel = new HelpClassifyJsonModel();
						JSONObject classifyJson = classifyArray.getJSONObject(j);
						String classifyId = classifyJson.optString("classifyId");
						String classifyName = classifyJson
								.optString("classifyName");
						classifyInfoModel.setClassifyId(classifyId);
						classifyInfoModel.setClassifyName(classifyName);
						classifyList.add(classifyInfoModel);
					}

					typeInfoModel.setClassifyList(classifyList);

					typeList.add(typeInfoModel);
				}
			}

			httpResult.setObj(typeList);
			callback.success(httpResult);
		} catch (JSONException e) {
			e.printStackTrace();
			// The fixed message overwrites any earlier one before fail; all four parse methods use
			// the same text.
			httpResult.setMessage("数据解析错误");
			callback.fail(httpResult);
		}
	}

	/**
	 * Parses one page of questions. The rules for code and failure are the same as in parseTypeList.
	 * Missing fields become "" or 0.
	 */
	public static void parseHelpList(HttpResult httpResult,
			ServiceResult callback, int currentPage) {
		Log.i(LOGTAG, "helplist==" + httpResult.getResult());
		try {
			JSONObject json = new JSONObject(httpResult.getResult());
			int code = json.optInt("code", 0);
			if (code != CommAsyncTask.SUCCESS) {
				httpResult.setMessage(json.optString("message"));
				callback.fail(httpResult);
				return;
			}

			List<HelpQuestionModel> helpList = new ArrayList<HelpQuestionModel>();
			JSONObject dataJson = json.getJSONObject("data");
			JSONArray array = dataJson.getJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					HelpQuestionModel infoModel = new HelpQuestionModel();
					JSONObject questionJson = array.getJSONObject(i);

					infoModel.setQuestionId(questionJson.optString("questionId"));
					infoModel.setBadNum(questionJson.optInt("badNum"));
					infoModel.setContent(questionJson.optString("content"));
					infoModel.setGoodNum(questionJson.optInt("goodNum"));
					infoModel.setTitle(questionJson.optString("title"));

					// Only the first question of page 1 is marked checked; on page 2 or later no
					// item is set checked.
					if (currentPage == 1 && i == 0) {
						infoModel.setChecked(true);
					}

					helpList.add(infoModel);
				}
			}

			httpResult.setObj(helpList);
			callback.success(httpResult);
		} catch (JSONException e) {
			e.printStackTrace();
			httpResult.setMessage("数据解析错误");
			callback.fail(httpResult);
		}
	}

	/**
	 * Builds one HelpQuestionModel from the data object rather than from a list, and does not mark
	 * it checked. getJSONObject throws when data is missing, so that case ends in fail rather than
	 * in an empty model.
	 */
	public static void parseQuestionDetail(HttpResult httpResult,
			ServiceResult callback) {
		Log.i(LOGTAG, "question.detail==" + httpResult.getResult());
		try {
			JSONObject json = new JSONObject(httpResult.getResult());
			int code = json.optInt("code", 0);
			if (code != CommAsyncTask.SUCCESS) {
				httpResult.setMessage(json.optString("message"));
				callback.fail(httpResult);
				return;
			}

			HelpQuestionModel infoModel = new HelpQuestionModel();
			JSONObject dataJson = json.getJSONObject("data");
			if (dataJson != null) {
				infoModel.setQuestionId(dataJson.optString("questionId"));
				infoModel.setBadNum(dataJson.optInt("badNum"));
				infoModel.setContent(dataJson.optString("content"));
				infoModel.setGoodNum(dataJson.optInt("goodNum"));
				infoModel.setTitle(dataJson.optString("title"));
			}

			// The same HttpResult that carried the raw reply now carries the parsed model to
			// success.
			httpResult.setObj(infoModel);
			callback.success(httpResult);
		} catch (JSONException e) {
			e.printStackTrace();
			httpResult.setMessage("数据解析错误");
			callback.fail(httpResult);
		}
	}

	/**
	 * Parses search results like parseHelpList, but never sets checked on any item.
	 */
	public static void parseSearchList(HttpResult httpResult,
			ServiceResult callback) {
		Log.i(LOGTAG, "searchlist==" + httpResult.getResult());
		try {
			JSONObject json = new JSONObject(httpResult.getResult());
			int code = json.optInt("code", 0);
			if (code != CommAsyncTask.SUCCESS) {
				httpResult.setMessage(json.optString("message"));
				callback.fail(httpResult);
				return;
			}

			List<HelpQuestionModel> helpList = new ArrayList<HelpQuestionModel>();
			JSONObject dataJson = json.getJSONObject("data");
			// As in parseHelpList, a missing data or list throws and reaches the catch, while an
			// empty list gives success with an empty List.
			JSONArray array = dataJson.getJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					HelpQuestionModel infoModel = new HelpQuestionModel();
					JSONObject questionJson = array.getJSONObject(i);

					infoModel.setQuestionId(questionJson.optString("questionId"));
					infoModel.setBadNum(questionJson.optInt("badNum"));
					infoModel.setContent(questionJson.optString("content"));
					infoModel.setGoodNum(questionJson.optInt("goodNum"));
					infoModel.setTitle(questionJson.optString("title"));

					helpList.add(infoModel);
				}
			}

			httpResult.setObj(helpList);
			callback.success(httpResult);
		} catch (JSONException e) {
			e.printStackTrace();
			httpResult.setMessage("数据解析错误");
			callback.fail(httpResult);
		}
	}

	/**
	 * Requests one page of questions for a classify. currentPage is 1-based, because parseHelpList
	 * treats 1 as the first page.
	 */
	public static void queryHelpList(Context context, String classifyId,
			final int currentPage, final ServiceResult callback) {
		// currentPage and PAGESIZE go out as decimal strings; page 2 sends currentPage "2" and
		// pageSize "7".
		HashMap<String, String> reqParamsMap = new HashMap<String, String>();
		reqParamsMap.put("classifyId", classifyId);
		reqParamsMap.put("currentPage", String.valueOf(currentPage));
		reqParamsMap.put("pageSize", String.valueOf(PAGESIZE));

		final String turl = TelroliaConfig.grit
				+ "/operation/help/list-by-id.action";
		ParamModel param = new ParamModel(turl, reqParamsMap, null);

		new CommAsyncTask(context) {

			@Override
			public void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.fail(result);
					}
					return;
				}

				if (callback != null) {
					// currentPage is final so this anonymous class can read it, and it is passed
					// on so parseHelpList marks the first question only on page 1.
					parseHelpList(result, callback, currentPage);
				}
			}
		}.execute(param);
	}

	/**
	 * Sends only searchKey, with no paging parameters, and delivers the List built by
	 * parseSearchList.
	 */
	public static void querySearchList(Context context, String key,
			final ServiceResult callback) {
		HashMap<String, String> reqParamsMap = new HashMap<String, String>();
		reqParamsMap.put("searchKey", key);

		final String turl = TelroliaConfig.grit
				+ "/operation/help/search.action";
		ParamModel param = new ParamModel(turl, reqParamsMap, null);

		new CommAsyncTask(context) {

			@Override
			public void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.fail(result);
					}
					return;
				}

				if (callback != null) {
					parseSearchList(result, callback);
				}
			}
		}.execute(param);
	}

	/**
	 * Requests the help types for the game set in TelroliaConfig.gameId and delivers the
	 * List<HelpTypeJsonModel> built by parseTypeList.
	 */
	public static void queryTypes(Context context,
			final ServiceResult callback) {
		HashMap<String, String> reqParamsMap = new HashMap<String, String>();
		reqParamsMap.put("gameCode", TelroliaConfig.gameId);
		final String turl = TelroliaConfig.grit
				+ "/operation/help/typelist.action";
		ParamModel param = new ParamModel(turl, reqParamsMap, null);

		new CommAsyncTask(context) {

			@Override
			public void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.fail(result);
					}
					return;
				}

				if (callback != null) {
					parseTypeList(result, callback);
				}
			}
		}.execute(param);
	}

	/**
	 * Reports a solve value for a question, sent as its decimal string.
	 */
	public static void solveQuestion(Context context, String questionId,
			int solve, final ServiceResult callback) {
		HashMap<String, String> reqParamsMap = new HashMap<String, String>();
		reqParamsMap.put("questionId", questionId);
		reqParamsMap.put("solve", String.valueOf(solve));

		final String turl = TelroliaConfig.grit
				+ "/operation/help/solve.action";
		ParamModel param = new ParamModel(turl, reqParamsMap, null);

		new CommAsyncTask(context) {

			@Override
			public void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.fail(result);
					}
					return;
				}

				if (callback != null) {
					// No parse step runs here, so the reply's JSON code is never checked and
					// success means only that the request itself succeeded.
					callback.success(result);
				}
			}
		}.execute(param);
	}
}
