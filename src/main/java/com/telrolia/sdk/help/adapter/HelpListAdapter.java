/*
 * Shows help questions as bulleted titles and highlights the checked one. Tapping a title unchecks
 * every question in the shared list, checks the tapped one, and sends the handler given to the
 * constructor a message with what 1 and that question's id. Rows are reused through a
 * QuestionViewHolder kept in each row view's tag. onScrollNext is passed on to the optional
 * NewPageListener.
 */
package com.telrolia.sdk.help.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrolia.sdk.help.api.HelpQuestionModel;
import com.telrolia.sdk.help.util.HelpUtil;
import com.telrolia.sdk.open.ca.weixiao.widget.InfiniteScrollListAdapter;

import java.util.List;

public class HelpListAdapter extends InfiniteScrollListAdapter {
	public LayoutInflater inflater;
	public Context context;
	/**
	 * The list is kept by reference, not copied, so the checked flags set on click change the
	 * caller's model objects.
	 */
	public List<HelpQuestionModel> contentList;

	public Handler handler;

	/**
	 * May be null; onScrollNext checks for this before calling it.
	 */
	public NewPageListener newPageListener;
	
	
    public static abstract class NewPageListener {
        public abstract View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent);

    	public abstract void onScrollNext();
    }
    
	public HelpListAdapter(Context context, List<HelpQuestionModel> list,
						   Handler handler, NewPageListener newPageListener) {
		this.contentList = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.newPageListener = newPageListener;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}


	@Override
	public View getInfiniteScrollListView(int position, View convertView,
			ViewGroup parent) {
		QuestionViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; its holder goes into the plain
		// tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(HelpUtil.getId(context, "telrolia_help_list_item", "layout"), null);
			holder = new QuestionViewHolder();
			holder.idListLayout = (FrameLayout)convertView.findViewById(HelpUtil.getId(context, "idListLayout", "id"));
			holder.idListTextView = (TextView)convertView.findViewById(HelpUtil.getId(context, "idListTextView", "id"));
			convertView.setTag(holder);
		} else {
			holder = (QuestionViewHolder) convertView.getTag();
		}
		final HelpQuestionModel help = contentList.get(position);
		// The title is shown after a bullet and a space, so "Refund" is shown as "• Refund".
		holder.idListTextView.setText("\u2022 " + help.getTitle());

		// Both branches set the background and the text colour, so a recycled row never keeps the
		// previous item's highlight.
		if (help.isChecked()) {
			holder.idListLayout.setBackgroundResource(HelpUtil.getId(context, "telrolia_help_classify_item_selected", "drawable"));
			holder.idListTextView.setTextColor(Color.parseColor("#3f1712"));
		} else {
			holder.idListLayout.setBackgroundResource(HelpUtil.getId(context, "telrolia_help_classify_item", "drawable"));
			holder.idListTextView.setTextColor(Color.parseColor("#4d4d4d"));
		}

		// A new listener is set on each bind and captures this position's model, so a reused row
		// acts on the item it now shows.
		holder.idListTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing every flag first leaves at most one question checked after a click.
				for (int i=0; i<contentList.size(); i++) {
					contentList.get(i).setChecked(false);
				}
				help.setChecked(true);

				Message message = new Message();
				message.what = 1;
				message.obj = help.getQuestionId();
				handler.sendMessage(message);
			}
		});

		return convertView;
	}

	public static class QuestionViewHolder {
		public FrameLayout idListLayout;
		public TextView idListTextView;
	}

	@Override
	public void onScrollNext() {
		// Does nothing when no listener was given.
		if (newPageListener != null)
			newPageListener.onScrollNext();
	}
}
