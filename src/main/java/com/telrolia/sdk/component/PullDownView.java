package com.telrolia.sdk.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row (always present, so row p of the ListView is item p-1) and a "more"
 * footer. With auto fetch on, scrolling to the end of the items asks the listener for more once,
 * until {@link #notifyDidMore()} reports that the rows came in. notifyDidMore and the footer
 * setters may be called from any thread.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ListView listView;
	private final TextView headerText;
	private final TextView footerText;
	private OnPullDownListener listener;
	private boolean autoFetchMore;
	/** Rows before the end at which more is asked for. */
	private int fetchMoreAt;
	private boolean footerShown;
	private boolean fetchingMore;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ListView(context);
		listView.setOnScrollListener(this);

		FrameLayout header = new FrameLayout(context);
		headerText = new TextView(context);
		headerText.setText("下拉刷新");
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText);
		listView.addHeaderView(header, null, false);

		FrameLayout footer = new FrameLayout(context);
		footerText = new TextView(context);
		footerText.setText("加载更多…");
		footerText.setGravity(Gravity.CENTER);
		footerText.setVisibility(GONE);
		footer.addView(footerText);
		listView.addFooterView(footer, null, false);

		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		fetchMoreAt = index;
	}

	public void setShowFooter() {
		uiHandler.post(new Runnable() {
			public void run() {
				footerShown = true;
				footerText.setVisibility(VISIBLE);
			}
		});
	}

	public void setHideFooter() {
		uiHandler.post(new Runnable() {
			public void run() {
				footerShown = false;
				fetchingMore = false;
				footerText.setVisibility(GONE);
			}
		});
	}

	public void setHideHeader() {
		headerText.setVisibility(GONE);
	}

	/** The rows asked for by onMore have come in (or failed): the end of the list may ask again. */
	public void notifyDidMore() {
		uiHandler.post(new Runnable() {
			public void run() {
				fetchingMore = false;
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int items = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		if (!autoFetchMore || !footerShown || fetchingMore || listener == null || items <= 0) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount - fetchMoreAt) {
			fetchingMore = true;
			listener.onMore();
		}
	}
}
