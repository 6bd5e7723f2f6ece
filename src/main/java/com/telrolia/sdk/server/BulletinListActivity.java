/*
 * Lists bulletins page by page in a pull-down list and opens one when tapped. onCreate calls
 * loadBulletin, which fetches the first page on a worker thread. It appends the models to
 * bulletinList and stores the paging fields in data, then calls showBulletin. showBulletin binds a
 * BulletinItemAdapter over items, and the row maps reach items through mUIHandler. Reaching the
 * list end calls onMore, which runs loadMore for currentPage + 1 and appends both models and rows.
 * bulletinList and items grow in step, which is what lets onItemClick map a tapped row back to its
 * model.
 */
package com.telrolia.sdk.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaAccount;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.component.PullDownView;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Converter;
import com.telrolia.sdk.util.Validator;
import com.telrolia.sdk.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BulletinListActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	
	/**
	 * Most recently created instance, used by worker threads, listeners and the handler to reach
	 * the activity.
	 */
	public static BulletinListActivity context;
	
	public BulletinItemAdapter mAdapter;
	public PullDownView mPullDownView;
    public ListView mListView;

    /**
     * Message codes for mUIHandler: initial rows and rows from a further page.
     */
    public static final int WHAT_DID_LOAD_DATA = 0;
    public static final int WHAT_DID_REFRESH = 1;
    public static final int WHAT_DID_MORE = 2;

    /**
     * Adapter rows, each a map with "name", "read" and "date" keys. The adapter colours a row as
     * read when "read" is "1".
     */
    public List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    
    /**
     * All models loaded so far, in display order. It stays null until the first non-empty page
     * arrives.
     */
    public ArrayList<BulletinModel> bulletinList;
    
    /**
     * Paging state from the server: currentPage, pageSize, totalPage and totalRecord. It is read
     * when hiding the footer and when choosing the next page.
     */
    public HashMap<String,Object> data = new HashMap<String,Object>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_activity_bulletin_list", "layout", getPackageName()), null));
        
        //初始化当前Activity
        context = this;
        //将当前Activity加入栈
        TelroliaSDK.addActivity(this);
        
        this.initUI();
        this.initProcessBar();
        
        this.loadBulletin();
    }
    
    /**
     * Requests the first page. This request carries the channel, game, client type and version;
     * loadMore's request sends the page number instead.
     */
    private void loadBulletin (){
		this.showProgressBar();
		
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/bulletin/list.action");
		url.append("?");
		url.append("sessionId");
		url.append("=");
		url.append(User.sid == null ? "" : User.sid);
		url.append("&");
		url.append("pageSize");
		url.append("=");
		url.append(Constants.VALUE_PAGE_SIZE);
		url.append("&channelCode=");
		url.append(TelroliaConfig.channel);
		url.append("&gameCode=");
		url.append(TelroliaConfig.gameId);
		url.append("&clientType=");
		url.append(TelroliaConfig.ctype);
		url.append("&clientVersion=");
		url.append(TelroliaConfig.version);
		
		//不输出包含sessionId的参数部分
		Log.i("BulletinListActivity.loadBulletin", "url=" + url.substring(0, url.indexOf("?")));
		
		new Thread() {
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				
				Log.i("BulletinListActivity.loadBulletin", "result=" + result);

				if (result == null) {
					Log.i("BulletinListActivity.loadBulletin", "读取公告失败");
					
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);

						int code = json.has("code") ? json.getInt("code") : 0;

						if (code == Constants.HTTP_LINK_CODE_SUCCESS){
							if (json.has("data")) {
								JSONObject j_data = json.getJSONObject("data");
								if (j_data.has("list")) {
									JSONArray j_list = j_data.getJSONArray("list");
									// An empty or missing list never calls showBulletin, so no
									// adapter is bound and onMore cannot fire.
									if (j_list != null && j_list.length() > 0) {
										if (bulletinList == null) {
											bulletinList = new ArrayList<BulletinModel>();
										}
										
										BulletinModel bulletin;
										for (int i=0; i<j_list.length(); i++) {
											bulletin = BulletinModel.setBulletinModel(j_list.getJSONObject(i));
											if (bulletin != null) {
												bulletinList.add(bulletin);
											}
										}
										
										// Only the fields present are stored, so an absent one
										// keeps its earlier value, or stays absent.
										if (j_data.has("currentPage")) {
											data.put("currentPage", j_data.getInt("currentPage"));
										}
										if (j_data.has("pageSize")) {
											data.put("pageSize", j_data.getInt("pageSize"));
										}
										if (j_data.has("totalPage")) {
											data.put("totalPage", j_data.getInt("totalPage"));
										}
										if (j_data.has("totalRecord")) {
											data.put("totalRecord", j_data.getInt("totalRecord"));
										}
										
										// Called on the worker thread; showBulletin moves its own
										// work onto the UI thread.
										context.showBulletin();
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				BulletinListActivity.this.hideProgressBar();
			}
		}.start();
    }
    
    /**
     * Fetches the page after the one in data and appends it to both bulletinList and items.
     */
    private void loadMore() {
    	//根据已记录的当前页码请求下一页
    	String cPageStr = (((Integer)(data.get("currentPage") == null ? 0 : data.get("currentPage"))) + 1) + "";
		
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/bulletin/list.action");
		url.append("?");
		url.append("sessionId");
		url.append("=");
		url.append(User.sid);
		url.append("&");
		url.append("pageSize");
		url.append("=");
		url.append(Constants.VALUE_PAGE_SIZE);
		url.append("&");
		url.append("currentPage");
		url.append("=");
		url.append(cPageStr);
		
		//不输出包含sessionId的参数部分
		Log.i("BulletinListActivity.loadMore", "url=" + url.substring(0, url.indexOf("?")));
		
		new Thread() {
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				
				Log.i("BulletinListActivity.loadMore", "result=" + result);

				if (result == null) {
					Log.i("BulletinListActivity.loadMore", "读取公告列表失败");
					
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);

						int code = json.has("code") ? json.getInt("code") : 0;

						if (code == Constants.HTTP_LINK_CODE_SUCCESS){
							if (json.has("data")) {
								JSONObject j_data = json.getJSONObject("data");
								if (j_data.has("list")) {
									JSONArray j_list = j_data.getJSONArray("list");
									
									if (j_list != null && j_list.length() > 0) {
										// Holds only this page's models, so only new rows are sent
										// to the handler; bulletinList gets every model as well.
										List<BulletinModel> tempList = new ArrayList<BulletinModel>();
										BulletinModel bulletin;
										for (int i=0; i<j_list.length(); i++) {
											bulletin = BulletinModel.setBulletinModel(j_list.getJSONObject(i));
											if (bulletin != null) {
												bulletinList.add(bulletin);
												tempList.add(bulletin);
											}
										}
										
										// Both stay 0 when the server omits them, and 0 == 0 then
										// hides the footer. With currentPage 3 and totalPage 3 the
										// footer is hidden too; with 2 of 3 it stays.
										int cPage = 0;
										int tPage = 0;
										if (j_data.has("currentPage")) {
											data.put("currentPage", j_data.getInt("currentPage"));
											cPage = j_data.getInt("currentPage");
										}
										if (j_data.has("pageSize")) {
											data.put("pageSize", j_data.getInt("pageSize"));
										}
										if (j_data.has("totalPage")) {
											data.put("totalPage", j_data.getInt("totalPage"));
											tPage = j_data.getInt("totalPage");
										}
										if (j_data.has("totalRecord")) {
											data.put("totalRecord", j_data.getInt("totalRecord"));
										}
										
										//如果当前页码数就是总页码的最大值，隐藏footer
										if (cPage == tPage) {
											context.runOnUiThread(new Runnable() {
												public void run() {
													mPullDownView.setHideFooter();
												}
											});
										}
										
										//更新显示列表
										if (tempList.size() > 0){
											//封装显示数据
											List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
											for (int i = 0; i < tempList.size(); i++){
												BulletinModel b = tempList .get(i);
												if (b != null){
													// This local map shadows the field data, so these
													// puts build a row and do not touch the paging
													// state.
													HashMap<String, Object> data = new HashMap<String, Object>();
													data.put("name", b.getSubject());
													data.put("read", b.getRead() + "");
													data.put("date", Converter.toDateString(b.getStart()));
													datas.add(data);
												}
											}
											
											//更新前端显示数据
											Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
											msg.obj = datas;
											msg.sendToTarget();
										}										
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}			
				// On every outcome, a failure included, so the end of the list may ask again.
				mPullDownView.notifyDidMore();
			}
		}.start();
    }
    
	/**
	 * Binds the list view and queues the initial rows. It is safe to call from a worker thread,
	 * since all view work runs inside runOnUiThread.
	 */
	private void showBulletin () {
		//显示公告列表
    	context.runOnUiThread(new Runnable() {
			public void run() {
		    	mPullDownView = (PullDownView) context.findViewById(getResources().getIdentifier("telrolia_pull_down_bulletin_view", "id", getPackageName()));
				mPullDownView.setOnPullDownListener(context);
				
				mListView = mPullDownView.getListView();
				
				// The rows are cleared and a new adapter is created, so a repeated call rebuilds
				// the list from bulletinList rather than doubling it.
				items.clear();
				mAdapter = new BulletinItemAdapter(context, items, getResources().getIdentifier("telrolia_bulletin_item", "layout", getPackageName()), new String[]{
	                   "name", "read" , "date"},
	                   new int[]{getResources().getIdentifier("telrolia_bulletin_item_title", "id", getPackageName()), 
	                		   	 getResources().getIdentifier("telrolia_bulletin_item_read", "id", getPackageName()),
	                		   	 getResources().getIdentifier("telrolia_bulletin_item_date", "id", getPackageName())});
				
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(context);
				
				mPullDownView.enableAutoFetchMore(true, 1);
				mPullDownView.setShowFooter();
				mPullDownView.setHideHeader();
				
				//如果当前页码数就是总页码的最大值，完全隐藏footer相关
				if (((Integer)(data.get("currentPage") == null ? 0 : data.get("currentPage"))).intValue() == ((Integer)(data.get("totalPage") == null ? 0 : data.get("totalPage"))).intValue()){
					mPullDownView.setHideFooter();
				}
				
				
				// The rows are built on the UI thread, reached by a short-lived thread, so they
				// are queued after the adapter setup above.
				Runnable run = new Runnable() {
					public void run() {
						context.runOnUiThread(new Runnable() {
							public void run() {
								//封装显示数据
								List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
								// Rows come from the whole of bulletinList, in order, so row i
								// matches bulletinList index i.
								if (bulletinList != null && bulletinList.size() > 0){
									for (int i = 0; i < bulletinList.size(); i++){
										BulletinModel b = bulletinList .get(i);
										if (b != null){
											HashMap<String, Object> data = new HashMap<String, Object>();
											data.put("name", b.getSubject());
											data.put("read", b.getRead() + "");
											data.put("date", Converter.toDateString(b.getStart()));
											datas.add(data);
										}
									}
									
									//更新前端显示数据
									Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
									msg.obj = datas;
									msg.sendToTarget();
								}
								
							}
						});
					}
				};		
				new Thread(run).start();
			}
		});
	}

	private void initUI() {
		ImageButton btnReturn = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_back", "id", getPackageName()));
		if (btnReturn != null) {
			btnReturn.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					//返回前一级
					if (!Validator.isBlank(User.sid)){
						
						//返回ServerActivity
						Intent intent = new Intent();
						intent.setClass(context, ServerActivity.class);
						context.startActivity(intent);
					}
					else {
						//启动登录
						TelroliaAccount.startLogin();
					}
					
					//关闭当前"公告列表"
					context.finish();
				}
			});
		}
		
		// Tapping the title shows the SDK version in a toast.
		TextView tvTitle = (TextView) findViewById(getResources().getIdentifier("telrolia_bulletin_list_title", "id", getPackageName()));
		if (tvTitle != null) {
			tvTitle.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "SDK Version:" + TelroliaConfig.sdkVersion, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
		
		ImageButton btnClose = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_close", "id", getPackageName()));		
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					//判断是否已登录
					if (User.sid == null) {
						//启动登录
						TelroliaAccount.startLogin();
					}
					else {
						//发送callback
						SPCallback spCallback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "关闭公告列表");

						//回调接口送出事件
						TelroliaSDK.getController().sendMSG(spCallback);
					}
					
					//结束 BulletinListActivity 的资源
					context.finish();
				}
			});
		}
		
	}
	
	/**
	 * Same as the close button: login without a session, otherwise the exit-server callback, then
	 * finish.
	 */
	@Override
	public void onBackPressed() {
		//判断是否已登录
		if (User.sid == null) {
			//启动登录
			TelroliaAccount.startLogin();
		} 
		else {
			//发送callback
			SPCallback spCallback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "关闭公告列表");
			
			//回调接口送出事件
			TelroliaSDK.getController().sendMSG(spCallback);
		}
		
		context.finish();
	}

	/**
	 * Opens the tapped bulletin by passing its id to BulletinActivity, then closes the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//检查数据是否有效
				if (bulletinList == null || bulletinList.size() == 0){
					return;
				}
				
				// The row position is shifted by one before indexing, so position 1 opens
				// bulletinList index 0.
				BulletinModel bulletin = bulletinList.get(position - 1);
				
				//检查数据是否有效
				if (bulletin == null){
					return;
				}
				
				//跳转到公告详情
				Intent intent = new Intent();
				intent.setClass(context, BulletinActivity.class);
				intent.putExtra("bulletinId", bulletin.getId());
				context.startActivity(intent);
				
				//关闭当前"公告列表"
				context.finish();
			}
		});	
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * loadMore starts its own thread for the request, so this outer thread only makes the call.
	 */
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				BulletinListActivity.this.loadMore();
			}
		}).start();
	}
	
	/**
	 * Both handled codes append the list in msg.obj to items and refresh the adapter. A null or
	 * empty list is ignored.
	 */
	public Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			final Object obj = msg.obj;
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (obj != null && !((List<HashMap<String, Object>>)obj).isEmpty()) {
							items.addAll((List<HashMap<String, Object>>)obj);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				break;	
			case WHAT_DID_MORE:
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (obj != null && !((List<HashMap<String, Object>>)obj).isEmpty()) {
							items.addAll((List<HashMap<String, Object>>)obj);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				break;
			}
		}
	};

}
