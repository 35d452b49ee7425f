/*
 * A ScreenBaseListAdapter for one selected section: it hides the category label on every row and
 * builds click listeners that also carry the fragment's region.
 */
package com.jalletec.portal.android.widget.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.fragment.ScreenSectionSelectedListFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.widget.listner.ScreenListClickListner;
import com.jalletec.portal.android.widget.listner.ScreenSectionSelectedListClickListner;

public class ScreenSectionSelectedListAdapter extends ScreenBaseListAdapter {

	public ScreenSectionSelectedListAdapter(IPageFragment pageFragment, String key) {
		super(pageFragment, key);
	}
	
	@Override
	protected void showCategory(TextView tvCategory, NewsItem item) {
		// Hide Category (Section selected)
		tvCategory.setVisibility(View.GONE);
	}
	
	@Override
	protected ScreenListClickListner getClickListner(int position) {
		// The cast requires mPageFragment to be a ScreenSectionSelectedListFragment; any other
		// IPageFragment throws ClassCastException. The region is read on each call, so a listener
		// gets the value current at bind time.
		String region = ((ScreenSectionSelectedListFragment)mPageFragment).getRegion();
		return new ScreenSectionSelectedListClickListner(mPageFragment, mKey, position, region);
	}
	
}
