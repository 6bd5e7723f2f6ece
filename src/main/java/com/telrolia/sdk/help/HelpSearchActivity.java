/*
 * Shows a help search as a running conversation in one list. Each query becomes an entry whose
 * type is left unset, and each answer an entry with type 1. The first query comes from the
 * searchText intent extra; later ones come from the search box and button. Each query goes to
 * HelpService.querySearchList, where the first result becomes the answer text and any further
 * results become extra questions on that entry. A what-1 message carrying a question id, sent
 * through the handler the adapter holds, fetches that question and appends it as a new answer.
 */
package com.telrolia.sdk.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolia.sdk.help.adapter.HelpSearchAdapter;
import com.telrolia.sdk.help.api.HelpQuestionModel;
import com.telrolia.sdk.help.api.HelpSearchModel;
import com.telrolia.sdk.help.service.HelpService;
import com.telrolia.sdk.open.http.support.HttpResult;
import com.telrolia.sdk.open.http.support.ServiceResult;
import com.telrolia.sdk.open.tip.TipUtil;
import com.telrolia.sdk.util.Validator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HelpSearchActivity extends HelpBaseActivity {
	public static boolean isOpen;

	public TextView idSearchTextView;
	public ListView idListView;
	public HelpSearchAdapter listAdapter;
	public String searchText;
	public Button idSearchBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getLayout(Bundle arg0) {
		return getLayoutInflater().inflate(getId("telrolia_help_search", "layout"), null);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// The id is taken from the message object's toString, so its type does not matter as
			// long as that text is the id.
			String id = msg.obj.toString();
			TipUtil.showProgress(context, "数据加载中...");
			HelpService.findQuestionById(context, id, new ServiceResult() {
				@Override
				public void success(HttpResult result) {
					TipUtil.hideProgress();
					HelpQuestionModel hqm = (HelpQuestionModel) result.getObj();
					HelpSearchModel search = new HelpSearchModel();
					search.setType(1);
					search.setText(hqm.getContent());
					search.setQuestionId(hqm.getQuestionId());
					// A single fetched question has no follow-ups, so its extra questions are
					// hidden.
					search.setHiddenExtraQuestion(true);
					listAdapter.contentList.add(search);
					listAdapter.notifyDataSetChanged();
					HelpSearchActivity.this.idListView.setSelection(HelpSearchActivity.this.idListView.getBottom());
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
		this.idListView = (ListView) this.findViewById(getId("idListView", "id"));
		searchText = this.getIntent().getStringExtra("searchText");
		idSearchTextView = (TextView) this.findViewById(getId("idSearchTextView", "id"));
		idSearchBtn = (Button) this.findViewById(getId("idSearchBtn", "id"));
		idSearchTextView.setText(searchText);
		// The list is seeded with the intent's query before the first search so the answer appears
		// beneath it.
		List<HelpSearchModel> data = new ArrayList<HelpSearchModel>();
		HelpSearchModel hrm = new HelpSearchModel();
		hrm.setText(searchText);
		data.add(hrm);
		listAdapter = new HelpSearchAdapter(context, data, handler);
		idListView.setAdapter(listAdapter);
		loadTypeList();
		idSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field must be updated before loadTypeList, which sends searchText as the
				// query.
				searchText = idSearchTextView.getText().toString();
				if(Validator.isBlank(searchText)){
					return;
				}
				HelpSearchModel hrm = new HelpSearchModel();
				hrm.setText(searchText);
				// The query entry is added before the request, so it always shows even when the
				// search fails.
				listAdapter.contentList.add(hrm);
				listAdapter.notifyDataSetChanged();
				idSearchTextView.setText("");
				HelpSearchActivity.this.idListView.setSelection(HelpSearchActivity.this.idListView
						.getBottom());
				loadTypeList();
			}
		});
	}

	private void loadTypeList() {
		TipUtil.showProgress(context, "数据加载中...");
		HelpService.querySearchList(context, searchText, new ServiceResult() {
			@Override
			public void success(HttpResult result) {
				TipUtil.hideProgress();
				List<HelpQuestionModel> list = (List<HelpQuestionModel>) result.getObj();
				HelpSearchModel hrm = new HelpSearchModel();
				hrm.setType(1);
				// Zero results, whether the list is null or empty, give a not-found answer with
				// extra info hidden; the fail branch builds the same entry.
				if(list==null || list.size()==0){
					hrm.setText("没有找到您需要搜索的内容!");
					hrm.setHiddenExtraInfo(true);
				}else{
					HelpQuestionModel hqm = list.get(0);
					hrm.setText(hqm.getContent());
					hrm.setQuestionId(hqm.getQuestionId());
					// Example: three results give the first as answer text and subList(1, 3), the
					// other two, as extra questions; exactly one result hides the extras instead.
					if (list.size() == 1) {
						hrm.setHiddenExtraQuestion(true);
					} else {
						hrm.getExtraList().addAll(list.subList(1, list.size()));
					}
				}
				listAdapter.contentList.add(hrm);
				listAdapter.notifyDataSetChanged();
				// The box is cleared again once the answer arrives, and the fail branch does the
				// same.
				idSearchTextView.setText("");
				HelpSearchActivity.this.idListView.setSelection(HelpSearchActivity.this.idListView.getBottom());
			}

			@Override
			public void fail(HttpResult result) {
				TipUtil.hideProgress();
				HelpSearchModel hrm = new HelpSearchModel();
				hrm.setText("没有找到您需要搜索的内容!");
				hrm.setType(1);
				hrm.setHiddenExtraInfo(true);
				listAdapter.contentList.add(hrm);
				listAdapter.notifyDataSetChanged();
				idSearchTextView.setText("");
				HelpSearchActivity.this.idListView.setSelection(HelpSearchActivity.this.idListView.getBottom());
			}
		});
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
