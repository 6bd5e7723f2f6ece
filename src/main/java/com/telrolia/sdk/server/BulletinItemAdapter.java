package com.telrolia.sdk.server;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Colours the title and date of rows whose bulletin is marked read, and of the others unread.
 */
public class BulletinItemAdapter extends SimpleAdapter {

	public int mReadColor;
	public int mUnreadColor;
	
	public BulletinItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		 // The colours are resolved once here instead of on every row.
		 mReadColor = context.getResources().getColor(context.getResources().getIdentifier("telrolia_visited", "color", context.getPackageName()));
		 mUnreadColor = context.getResources().getColor(context.getResources().getIdentifier("telrolia_unvisited", "color", context.getPackageName()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView = (LinearLayout) super.getView(position, convertView, parent);
		// The row layout's children must stay in the order title, read flag, date. The read flag
		// holds "1" for a read bulletin.
		TextView tv_read = (TextView) rowView.getChildAt(1);				//read
		TextView tv_title = (TextView) rowView.getChildAt(0);				//title
		TextView tv_date = (TextView) rowView.getChildAt(2);    			//date
		
		//前端显示已读样式
		if ("1".equals(tv_read.getText())){
			tv_title.setTextColor(mReadColor);
			tv_date.setTextColor(mReadColor);
		} else {
			// A reused row that showed a read bulletin gets the unread colour back.
			tv_title.setTextColor(mUnreadColor);
			tv_date.setTextColor(mUnreadColor);
		}
		
		return rowView;
	}	
}
