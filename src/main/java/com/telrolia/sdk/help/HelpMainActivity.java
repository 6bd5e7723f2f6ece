/*
 * Shows the help home screen: a list of help types from HelpService and a grid of classifications,
 * at first those of the first type. A what-1 message whose obj is a list, sent through the handler
 * the list adapter holds, replaces the grid's content. The search button opens HelpSearchActivity
 * with the typed text, unless that text is blank.
 */
package com.telrolia.sdk.help;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telrolia.sdk.help.adapter.HelpMainGridAdapter;
import com.telrolia.sdk.help.adapter.HelpMainListAdapter;
import com.telrolia.sdk.help.api.HelpTypeJsonModel;
import com.telrolia.sdk.help.service.HelpService;
import com.telrolia.sdk.open.http.support.HttpResult;
import com.telrolia.sdk.open.http.support.ServiceResult;
import com.telrolia.sdk.open.tip.TipUtil;
import com.telrolia.sdk.util.Validator;

import java.util.List;

@SuppressLint("HandlerLeak")
public class HelpMainActivity extends HelpBaseActivity {
	public static boolean isOpen;
	
	public ListView idListView;
	public GridView idGridView;
	public HelpMainListAdapter listAdapter;
	public HelpMainGridAdapter gridAdapter;
	public EditText idSearchText;
	public Button idSendBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getLayout(Bundle arg0) {
		return getLayoutInflater().inflate(getId("telrolia_help_index", "layout"), null);
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1){
			@SuppressWarnings("unchecked")
			List data = (List)msg.obj;
			if(data!=null){				
				listAdapter.notifyDataSetChanged();
				// The grid adapter is reused and only its data list is swapped; it exists only if
				// the type list had at least one entry.
				gridAdapter.contentList = data;
				gridAdapter.notifyDataSetChanged();
			}
		}		
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		this.idGridView = (GridView) this.findViewById(getId("idGridView", "id"));
		this.idListView = (ListView) this.findViewById(getId("idListView", "id"));		
		this.idSendBtn = (Button) this.findViewById(getId("idSendBtn", "id"));
		this.idSearchText = (EditText) this.findViewById(getId("idSearchText", "id"));
		this.idSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Validator.isBlank(idSearchText.getText().toString())){
					return;
				}
				Intent searchIntent = new Intent(context, HelpSearchActivity.class); 
				// HelpSearchActivity reads this extra in its initUI as its first query.
				searchIntent.putExtra("searchText", idSearchText.getText().toString());
				context.startActivity(searchIntent);				
			}
		});		
		// Adapters are built only after this load succeeds, so until then handleMessage has none
		// to update.
		this.loadTypeList();
	}
	
	
	private void loadTypeList(){
		TipUtil.showProgress(context, "数据加载中...");
		HelpService.queryTypes(context, new ServiceResult() {		
			@Override
			public void success(HttpResult result) {
				TipUtil.hideProgress();
				List<HelpTypeJsonModel> list = (List<HelpTypeJsonModel>)result.getObj();
				listAdapter = new HelpMainListAdapter(context, list, handler);
				idListView.setAdapter(listAdapter);
				// With no types the grid gets no adapter.
				if(list.size()>0){
					HelpTypeJsonModel type = list.get(0);
					gridAdapter = new HelpMainGridAdapter(context, type.getClassifyList());
					idGridView.setAdapter(gridAdapter);
				}
			}			
			@Override
			public void fail(HttpResult result) {
				TipUtil.hideProgress();
				TipUtil.showTip(context, "数据加载失败");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
