/*
 * Shows the help questions of one classification, named by the classifyId intent extra, as an
 * infinite-scroll list beside a content text panel. Pages come from HelpService starting at page
 * 1. Scrolling to the bottom raises currentPage, locks the adapter and fetches the next page,
 * whose items are appended to the adapter's list. The first page fills the panel with its first
 * question. A what-1 message carrying a question id, sent through the handler the adapter holds,
 * replaces the panel with that question's content.
 */
package com.telrolia.sdk.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.sdk.help.adapter.HelpListAdapter;
import com.telrolia.sdk.help.api.HelpQuestionModel;
import com.telrolia.sdk.help.service.HelpService;
import com.telrolia.sdk.open.ca.weixiao.widget.InfiniteScrollListView;
import com.telrolia.sdk.open.http.support.HttpResult;
import com.telrolia.sdk.open.http.support.ServiceResult;
import com.telrolia.sdk.open.tip.TipUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HelpListActivity extends HelpBaseActivity {
	public static boolean isOpen;
	public TextView idContentTextView;
	public InfiniteScrollListView idListView;
	/**
	 * Page number last requested; starts at 1 and is stepped back when a next-page request fails.
	 */
	public int currentPage;
	public HelpListAdapter listAdapter;
	public String classifyId;
	/**
	 * Makes the list call onScrollNext when it is scrolled to the bottom.
	 */
	public InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	public InfiniteScrollListView.StopPosition stopPosition = InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getLayout(Bundle arg0) {
		return getLayoutInflater().inflate(getId("telrolia_help_list", "layout"), null);
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1){
			String id = (String)msg.obj;
			listAdapter.notifyDataSetChanged();
			TipUtil.showProgress(context, "数据加载中...");
			HelpService.findQuestionById(context, id, new ServiceResult() {		
				@Override
				public void success(HttpResult result) {
					TipUtil.hideProgress();				
					HelpQuestionModel hqm = (HelpQuestionModel)result.getObj();
					// Html.fromHtml renders the content's markup; scrolling back to the top
					// matters because ScrollingMovementMethod keeps the old offset.
					idContentTextView.setText(Html.fromHtml(hqm.getContent()));
					idContentTextView.scrollTo(0, 0);
				}			
				@Override
				public void fail(HttpResult result) {
					TipUtil.hideProgress();
					TipUtil.showTip(context, "数据加载失败");
				}
			});
		}		
	}
	@Override
	public void initUI(Bundle savedInstanceState) {
		// Must be reset before the first loadHelpList, which sends this page number.
		currentPage = 1;
		classifyId = this.getIntent().getStringExtra("classifyId");
		
		this.idContentTextView = (TextView) this.findViewById(getId("idContentTextView","id"));
		this.idListView = (InfiniteScrollListView) this.findViewById(getId("idListView","id"));

		this.idContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		this.idListView.setLoadingMode(loadingMode);
		this.idListView.setLoadingView(this.getLayoutInflater().inflate(getId("telrolia_help_loading_view_demo","layout"), null));
		
		// The adapter starts empty; each successful page is appended to its contentList.
		this.listAdapter = new HelpListAdapter(context,new ArrayList<HelpQuestionModel>(),handler,new HelpListAdapter.NewPageListener() {			
			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				return null;
			}			
			@Override
			public void onScrollNext() {
				Log.i("", "onScrollNext=====================================");
				// Raise the page before loading so loadHelpList asks for the next one; the lock is
				// what fail later uses to tell a next-page request from the first load.
				currentPage++;
				if(listAdapter!=null){
					listAdapter.lock();
				}
				loadHelpList();
			}
		});
		
		this.idListView.setAdapter(listAdapter);
		loadHelpList();
	}	
	
	private void loadHelpList(){
		TipUtil.showProgress(context, "数据加载中...");
		HelpService.queryHelpList(context, classifyId, currentPage, new ServiceResult() {		
			@Override
			public void success(HttpResult result) {
				TipUtil.hideProgress();
				List<HelpQuestionModel> list = (List<HelpQuestionModel>)result.getObj();
				listAdapter.contentList.addAll(list);
				// Only page 1 fills the panel, using its first item; an empty first page leaves
				// the panel unchanged.
				if(currentPage==1 && list.size()>0){
					String content = list.get(0).getContent();
					idContentTextView.setText(Html.fromHtml(content));
				}
				// Exactly PAGESIZE items means more may follow; any shorter page, including an
				// empty one, ends the list.
				if(list.size()==HelpService.PAGESIZE){
					listAdapter.notifyHasMore();
				}else{
					listAdapter.notifyEndOfList();
				}
			}			
			@Override
			public void fail(HttpResult result) {
				TipUtil.hideProgress();
				TipUtil.showTip(context, "数据加载失败");
				// A failed next page is asked for again at the next scroll to the end.
				if (listAdapter.isLocked()) {
					// Undo the increment made in onScrollNext so the retry asks for the same page.
					currentPage--;
					listAdapter.unlock();
				}
			}
		});
	
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
