/*
 * Base for search adapters that read their rows from the page fragment's timeline on every call
 * and leave getView to subclasses.
 */
package com.jalletec.portal.android.widget.adapter;

import android.widget.BaseAdapter;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.NewsItem;

/**
 * Search screen's Adapter
 * 
 */
public abstract class SearchBaseAdapter extends BaseAdapter {

	protected static final String TAG = SearchBaseAdapter.class.getName();
	protected IPageFragment mPageFragment;
	protected String mKey;
	protected int difference;

	public SearchBaseAdapter(IPageFragment pageFragment, String category) {
		this.mPageFragment = pageFragment;
		this.mKey = category;
	}

	@Override
	public int getCount() {
		// A null timeline gives 0 rows, and getItem then returns null for any position.
		int value = 0;
		if (mPageFragment.getTimeline() != null) {
			value = mPageFragment.getTimeline().count();
		}
		return value;
	}

	@Override
	public NewsItem getItem(int position) {
		NewsItem element = null;
		if (mPageFragment.getTimeline() != null) {
			element = mPageFragment.getTimeline().getResultAt(position);
		}

		return element;
	}

	@Override
	public long getItemId(int itemId) {
		// The position serves as the id, so ids do not stay stable when the data changes.
		return itemId;
	}

}
