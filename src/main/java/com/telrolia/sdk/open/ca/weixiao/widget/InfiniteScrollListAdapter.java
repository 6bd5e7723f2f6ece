package com.telrolia.sdk.open.ca.weixiao.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of an {@link InfiniteScrollListView}: it is asked for the next page when the list reaches
 * its end, stays locked while that page loads, and is unlocked by notifyHasMore/notifyEndOfList,
 * which also refresh the list, or by unlock when the page failed.
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {
	protected boolean locked;
	protected boolean endOfList;

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	/** Loads the next page. */
	public abstract void onScrollNext();

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getInfiniteScrollListView(position, convertView, parent);
	}

	public void lock() {
		locked = true;
	}

	/** The page asked for did not come: the next scroll to the end asks again. */
	public void unlock() {
		locked = false;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isEndOfList() {
		return endOfList;
	}

	/** A page came in and more may follow. */
	public void notifyHasMore() {
		locked = false;
		endOfList = false;
		notifyDataSetChanged();
	}

	/** The last page came in. */
	public void notifyEndOfList() {
		locked = false;
		endOfList = true;
		notifyDataSetChanged();
	}
}
