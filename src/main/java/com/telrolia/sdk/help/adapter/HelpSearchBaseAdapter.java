/*
 * Gives search adapters one row builder for each row kind, and each returns an Object array
 * holding the holder and then the view. Each holder is stored in a keyed tag under its own
 * layout's resource id. A recycled view is reused only when it has a holder of the requested kind
 * under that key; otherwise a new view is inflated. The count, item and view methods return 0,
 * null and null. The context field must be set before the helpers run, because every id lookup
 * uses it.
 */
package com.telrolia.sdk.help.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolia.sdk.help.util.HelpUtil;

public class HelpSearchBaseAdapter extends BaseAdapter {

	/**
	 * Set by the subclass; used for all resource id lookups here.
	 */
	public Context context;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

	public static class SearchViewHolder {
		public TextView idSearchTextView;
	}
	
	public static class SearchContentViewHolder {
		public TextView idSearchTextView;

		public LinearLayout idExtraInfoLayout;
		public LinearLayout idExtraQuestionLayout;

		public TextView idExtraQuestionText1;
		public TextView idExtraQuestionText2;
		public TextView idExtraQuestionText3;
		public TextView idExtraQuestionText4;

		public Button idSolveBtn;
		public Button idUnSolveBtn;
	}
	
	/**
	 * Returns {SearchViewHolder, View} for a header row, either reused or newly built.
	 */
	public Object[] getHeaderViewHolder(View convertView, LayoutInflater inflater, ViewGroup parent) {
		Object[] objs = null;
		if (convertView == null) {
			objs = getHeaderConvertView(inflater, parent);
		} else {
			SearchViewHolder holder = (SearchViewHolder) convertView.getTag(HelpUtil.getId(context, "telrolia_help_search_question_list_item", "layout"));
			// A content row view keeps its holder under the other key, so this lookup returns null
			// and a new header view is inflated.
			if (holder == null || holder.idSearchTextView == null) {
				objs = getHeaderConvertView(inflater, parent);
			} else {
				objs = new Object[]{holder, convertView};
			}
		}
		return objs;
	}
	
	/**
	 * Returns {SearchContentViewHolder, View} for a content row, either reused or newly built.
	 */
	public Object[] getContentViewHolder(View convertView, LayoutInflater inflater, ViewGroup parent) {
		Object[] objs = null;
		if (convertView == null) {
			objs = getContentConvertView(inflater, parent);
		} else {
			SearchContentViewHolder holder = (SearchContentViewHolder) convertView.getTag(HelpUtil.getId(context, "telrolia_help_search_content_list_item", "layout"));
			// A header view offered here has nothing stored under the content key, so a new
			// content view is inflated instead.
			if (holder == null || holder.idSearchTextView == null) {
				objs = getContentConvertView(inflater, parent);
			} else {
				objs = new Object[]{holder, convertView};
			}
		}
		return objs;
	}
	
	private Object[] getHeaderConvertView(LayoutInflater inflater, ViewGroup parent) {
		// The parent argument is not used; the view is inflated without a root.
		View v = inflater.inflate(HelpUtil.getId(context, "telrolia_help_search_question_list_item", "layout"), null);
		SearchViewHolder holder = new SearchViewHolder();
		holder.idSearchTextView = (TextView) v.findViewById(HelpUtil.getId(context, "idSearchTextView", "id"));
		
		// A keyed setTag requires an application resource id as its key, and the layout's id
		// serves as that key and also tells the two row kinds apart.
		v.setTag(HelpUtil.getId(context, "telrolia_help_search_question_list_item", "layout"), holder);
		return new Object[]{holder, v};
	}
	
	private Object[] getContentConvertView(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(HelpUtil.getId(context, "telrolia_help_search_content_list_item", "layout"), null);
		SearchContentViewHolder holder = new SearchContentViewHolder();
		// Both layouts use the id name idSearchTextView, so each holder finds its text in its own
		// view.
		holder.idSearchTextView = (TextView) v.findViewById(HelpUtil.getId(context, "idSearchTextView", "id"));
		
		holder.idExtraInfoLayout = (LinearLayout) v.findViewById(HelpUtil.getId(context, "idExtraInfoLayout", "id"));
		holder.idExtraQuestionLayout = (LinearLayout) v.findViewById(HelpUtil.getId(context, "idExtraQuestionLayout", "id"));
		
		holder.idExtraQuestionText1 = (TextView) v.findViewById(HelpUtil.getId(context, "idExtraQuestionText1", "id"));
		holder.idExtraQuestionText2 = (TextView) v.findViewById(HelpUtil.getId(context, "idExtraQuestionText2", "id"));
		holder.idExtraQuestionText3 = (TextView) v.findViewById(HelpUtil.getId(context, "idExtraQuestionText3", "id"));
		holder.idExtraQuestionText4 = (TextView) v.findViewById(HelpUtil.getId(context, "idExtraQuestionText4", "id"));
		
		holder.idSolveBtn = (Button) v.findViewById(HelpUtil.getId(context, "idSolveBtn", "id"));
		holder.idUnSolveBtn = (Button) v.findViewById(HelpUtil.getId(context, "idUnSolveBtn", "id"));
		
		// Stored under the content layout key so that getContentViewHolder can find this holder
		// again when the view is recycled.
		v.setTag(HelpUtil.getId(context, "telrolia_help_search_content_list_item", "layout"), holder);
		return new Object[]{holder, v};
	}
}
