/*
 * Shows help categories in a grid as bulleted names. Tapping a name starts HelpListActivity from
 * the adapter's context, passing the category's id in the "classifyId" extra. Cells are reused
 * through a ViewHolder kept in each cell view's tag.
 */
package com.telrolia.sdk.help.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrolia.sdk.help.HelpListActivity;
import com.telrolia.sdk.help.api.HelpClassifyJsonModel;
import com.telrolia.sdk.help.util.HelpUtil;

import java.util.List;

public class HelpMainGridAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public Context context;
	public List<HelpClassifyJsonModel> contentList;

	public HelpMainGridAdapter(Context context, List<HelpClassifyJsonModel> list) {
		this.contentList = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A cell is inflated only when no recycled view is offered; otherwise the holder is taken
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(HelpUtil.getId(context, "telrolia_help_main_grid_item", "layout"), null);
			holder = new ViewHolder();
			holder.idGridTextView = (TextView)convertView.findViewById(HelpUtil.getId(context, "idGridTextView", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HelpClassifyJsonModel help = contentList.get(position);
		holder.idGridTextView.setText("\u2022 " + help.getClassifyName());

		// The listener is replaced on each bind and captures this position's model, so a recycled
		// cell opens the category it now shows.
		holder.idGridTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpListActivity.class);
				// The receiving screen reads the id under the key "classifyId", so both sides must
				// use this same key.
				intent.putExtra("classifyId", help.getClassifyId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public TextView idGridTextView;
	}

}
