package com.jalletec.portal.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ViewPagerPostFragmentAdapter;
import com.jalletec.portale.android.R;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.webtrekk.android.tracking.Webtrekk;

/**
 * View pager post fragment that allow to swipe between all the posts of the
 * stored timeline of a section
 * 
 * NOTE: This class is not related to the {@link ViewPagerVideoPostFragment} in
 * any way except that they are similar
 */
public class ViewPagerSectionPostFragment extends Fragment implements
		IScreenFragment {
	/**
	 * This class shares no code with ViewPagerPostFragment. Its logic is parallel, so a change to
	 * one must be repeated in the other.
	 */
	private static final String TAG = ViewPagerSectionPostFragment.class
			.getName();

	protected TimeLine mTimeline;
	protected String mQuery;
	protected String mKey;
	protected int mPosition;
	private String mCategory;

	private ViewPagerPostFragmentAdapter mAdapter;

	ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated by the system gets back the fields newInstance set.
		if (savedInstanceState != null) {
			mKey = savedInstanceState.getString("key");
			mQuery = savedInstanceState.getString("query");
			mPosition = savedInstanceState.getInt("position");
			mCategory = savedInstanceState.getString("category");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key", mKey);
		outState.putString("query", mQuery);
		outState.putInt("position", mPosition);
		outState.putString("category", mCategory);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_post_viewer, container, false);

		// This must run before the adapter is built. It needs mCategory, which newInstance sets.
		getStoredTimeline();

		mAdapter = new ViewPagerPostFragmentAdapter(getFragmentManager(),
				mTimeline, mKey, mPosition);
		mPager = (ViewPager) rootView.findViewById(R.id.postPager);
		mPager.setAdapter(mAdapter);
		// No listener is attached yet, so the opening page is tracked explicitly on the next line.
		mPager.setCurrentItem(mPosition);

		trackPage(mPosition);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) rootView
				.findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setSelectedColor(getResources().getColor(
				R.color.jalletec_action_bar_end));
		indicator.setBackgroundColor(Color.WHITE);
		indicator.setFadeDelay(1000);
		indicator.setFadeLength(1000);
		// The listener goes on the indicator, which follows the pager and forwards page changes to
		// it.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						trackPage(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Track the current article/video page
	 * 
	 * @param position
	 *            - the position in the timeline array
	 */
	private void trackPage(int position) {
		NewsItem item = mTimeline != null ? mTimeline.getResultAt(position) : null;
		// Items with no link, or an empty one, are not tracked.
		if (item != null && item.link != null && item.link.length() > 0) {
			LogUtils.d(TAG, "Tracking:" + item.getTitle());
			// track the page on webtrekk
			Webtrekk.trackPage(item.link, Utils.getWebTrekkParameters());
		}
	}

	/**
	 * Get and parse the stored timeline that is used for this content viewer
	 */
	protected void getStoredTimeline() {
		KV kv;
		kv = JalletecApplication.getDBHelper().getKV(mQuery);
		// mCategory must be non-null here. The category equal to SECTIONS_TITLE[6] is stored in
		// the news home format, and every other category in the section format. A missing value
		// leaves mTimeline unset.
		if (kv != null && kv.getVal() != null)
			if (mCategory.equals(Utils.SECTIONS_TITLE[6]))
				mTimeline = TimeLine.parseNewsHomeXML(kv.getVal());
			else
				mTimeline = TimeLine.parseSectionXML(kv.getVal());

	}

	/**
	 * Parse the given XML into a TimeLine object
	 * 
	 * @param source
	 *            - the timeline XML that need to be parsed
	 * @return TimeLine object
	 */
	protected TimeLine getTimeLine(String source) {
		return TimeLine.parseNewsHomeXML(source);
	}

	public static ViewPagerSectionPostFragment newInstance(String query,
			String category, int position) {
		ViewPagerSectionPostFragment frag = new ViewPagerSectionPostFragment();
		frag.mKey = query;
		// The database key joins query and category, for example "news" + "sport" gives
		// "newssport". mKey keeps the plain query for the adapter.
		frag.mQuery = query + category;
		frag.mPosition = position;
		frag.mCategory = category;
		return frag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starting at true means the share item is consumed without reaching the base class.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_item_share:
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share, menu);
	}

	/**
	 * Build a plain text share intent for the current post
	 * 
	 * @return intent carrying the title and the share text of the current post
	 */
	private Intent getDefaultShareIntent() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"JALLETEC: " + mAdapter.getPostTitle(mPager.getCurrentItem()));
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"JALLETEC: "
						+ mAdapter.getPostShare(mPager.getCurrentItem()));

		return intent;
	}

	@Override
	public void detach() {
		super.onDetach();
	}
}
