/*
 * Pages the list through its InfiniteScrollListAdapter. When the last row comes into view, the
 * list locks the adapter, adds the loading view as a footer and calls onScrollNext. When the
 * adapter notifies a change while unlocked, the observer removes that footer again.
 */
package com.telrolia.sdk.open.ca.weixiao.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that asks its {@link InfiniteScrollListAdapter} for the next page when it is scrolled
 * to the end, showing the loading view as its footer until the adapter reports the page.
 */
public class InfiniteScrollListView extends ListView implements AbsListView.OnScrollListener {

	public enum LoadingMode {
		SCROLL_TO_BOTTOM
	}

	public enum StopPosition {
		REMAIN_UNCHANGED
	}

	private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
	private View loadingView;
	private boolean loadingShown;
	private InfiniteScrollListAdapter adapter;
	/**
	 * notifyHasMore and notifyEndOfList unlock before notifying, so either one removes the footer;
	 * a change notified while still locked leaves the footer in place.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (adapter != null && !adapter.isLocked()) {
				showLoading(false);
			}
		}
	};

	public InfiniteScrollListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public InfiniteScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setLoadingMode(LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		// Any other adapter is still shown, but with the field null, paging and the observer are
		// both off.
		this.adapter = adapter instanceof InfiniteScrollListAdapter ? (InfiniteScrollListAdapter) adapter : null;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
	}

	private void showLoading(boolean show) {
		// With no loading view set this does nothing, and asking for the state already shown is
		// ignored, so the footer is never added twice.
		if (loadingView == null || show == loadingShown) {
			return;
		}
		loadingShown = show;
		if (show) {
			addFooterView(loadingView, null, false);
		} else {
			removeFooterView(loadingView);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A locked adapter allows only one page request at a time; at the end of the list, or with
		// no items, nothing is requested, so an empty list never asks for its first page.
		if (adapter == null || adapter.isLocked() || adapter.isEndOfList() || adapter.getCount() == 0) {
			return;
		}
		// totalItemCount includes header and footer rows; for example, with first row 10, 5 rows
		// visible and a total of 15, 15 >= 15 asks for the next page.
		if (loadingMode == LoadingMode.SCROLL_TO_BOTTOM && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The lock is set before the footer is added and before onScrollNext runs, so any
			// onScroll call in the meantime returns early.
			adapter.lock();
			showLoading(true);
			adapter.onScrollNext();
		}
	}
}
