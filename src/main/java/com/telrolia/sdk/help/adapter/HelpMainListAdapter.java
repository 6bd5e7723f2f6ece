/*
 * Shows help types as a list of icon and name rows, with the checked type drawn with the selected
 * icon and a darker text colour. Tapping a name unchecks every type in the shared list, checks the
 * tapped one, and sends the handler a message with what 1 and the list returned by that type's
 * getClassifyList. Rows are reused through a TypeViewHolder kept in each row view's tag.
 */
package com.telrolia.sdk.help.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolia.sdk.help.api.HelpTypeJsonModel;
import com.telrolia.sdk.help.util.HelpUtil;

import java.util.List;

public class HelpMainListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public Context context;
	/**
	 * Held by reference; the click handler changes the checked flags on the caller's objects.
	 */
	public List<HelpTypeJsonModel> contentList;

	/**
	 * Receives one message per tap on a type name.
	 */
	public Handler handler;
	
	public HelpMainListAdapter(Context context, List<HelpTypeJsonModel> list,
							   Handler handler) {
		this.contentList = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(HelpUtil.getId(context, "telrolia_help_main_list_item", "layout"), null);
			holder = new TypeViewHolder();
			holder.idListImageView = (ImageView)convertView.findViewById(HelpUtil.getId(context, "idListImageView", "id"));
			holder.idListTextView = (TextView)convertView.findViewById(HelpUtil.getId(context, "idListTextView", "id"));
			convertView.setTag(holder);
		} else {
			holder = (TypeViewHolder) convertView.getTag();
		}
		final HelpTypeJsonModel help = contentList.get(position);
		holder.idListTextView.setText(help.getTypeName());

		// Both branches set the icon and the colour, so a recycled row never keeps another type's
		// selected look.
		if (help.isChecked()) {
			holder.idListImageView.setImageResource(HelpUtil.getId(context, "telrolia_help_tab_selected", "drawable"));
			holder.idListTextView.setTextColor(Color.parseColor("#3f1712"));
		} else {
			holder.idListImageView.setImageResource(HelpUtil.getId(context, "telrolia_help_tab_normal", "drawable"));
			holder.idListTextView.setTextColor(Color.parseColor("#4d4d4d"));
		}

		// The listener captures this position's model, so taps on a reused row act on the type it
		// now shows.
		holder.idListTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing every flag first leaves at most one type checked after a tap.
				for (int i=0; i<contentList.size(); i++) {
					contentList.get(i).setChecked(false);
				}
				help.setChecked(true);

				Message message = new Message();
				message.what = 1;
				// The receiver gets the category list object itself as obj, under what 1.
				message.obj = help.getClassifyList();
				handler.sendMessage(message);
			}
		});

		return convertView;
	}

	public static class TypeViewHolder {
		public ImageView idListImageView;
		public TextView idListTextView;
	}

}
