package com.jalletec.portal.android.fragment;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;

/**
 * View pager post fragment that allow to swipe between all the videos of a
 * stored video timeline
 * 
 * NOTE: This class is not related to the {@link ViewPagerSectionPostFragment}
 */
public class ViewPagerVideoPostFragment extends ViewPagerPostFragment {

	protected String mCategory;

	/**
	 * Get and parse the stored timeline that is used for this content viewer
	 */
	@Override
	protected void getStoredTimeline() {
		// The parsing goes through getTimeLine, so the video format from the override below is
		// used.
		KV kv;
		kv = JalletecApplication.getDBHelper().getKV(mQuery);
		if (kv != null && kv.getVal() != null)
			mTimeline = getTimeLine(kv.getVal());
	}

	@Override
	protected TimeLine getTimeLine(String source) {
		return TimeLine.parseVideoHomeXML(source);
	}

	public static ViewPagerVideoPostFragment newInstance(String query,
			String category, int position) {
		ViewPagerVideoPostFragment frag = new ViewPagerVideoPostFragment();
		frag.mKey = query;
		// As in the section fragment, the database key is query + category, while mKey keeps the
		// plain query for the adapter.
		frag.mQuery = query + category;
		frag.mCategory = category;
		frag.mPosition = position;
		return frag;
	}

}
