package com.jalletec.portal.android.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.activity.MainActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * View pager post fragment that allow to swipe between all the posts of a
 * stored timeline
 * 
 */
public class ViewPagerPostFragment extends Fragment implements IScreenFragment {
	/**
	 * This class keeps its own copy of the pager logic; ViewPagerSectionPostFragment does not
	 * inherit from it, so changes here are not picked up there.
	 */
	private static final String TAG = ViewPagerPostFragment.class.getName();

	protected TimeLine mTimeline;
	protected String mQuery;
	protected String mKey;
	protected int mPosition;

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
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key", mKey);
		outState.putString("query", mQuery);
		outState.putInt("position", mPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_post_viewer, container, false);

		// This must run before the adapter is built, because the adapter receives mTimeline. If no
		// stored value exists for mQuery, mTimeline keeps its previous value, which may be null.
		getStoredTimeline();

		mAdapter = new ViewPagerPostFragmentAdapter(getFragmentManager(),
				mTimeline, mKey, mPosition);
		mPager = (ViewPager) rootView.findViewById(R.id.postPager);
		mPager.setAdapter(mAdapter);
		// The page listener is attached only later, so this jump fires no tracking. The next line
		// tracks the opening page once instead.
		mPager.setCurrentItem(mPosition);

		trackPage(mPosition);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) rootView
				.findViewById(R.id.indicator);
		// The page listener is registered on the indicator, not on the pager, because the
		// indicator now follows the pager. The indicator forwards each page change to that
		// listener.
		indicator.setViewPager(mPager);
		indicator.setSelectedColor(getResources().getColor(
				R.color.jalletec_action_bar_end));
		indicator.setBackgroundColor(Color.WHITE);
		// Both values are in milliseconds: the underline waits 1000 ms, then fades out over 1000
		// ms.
		indicator.setFadeDelay(1000);
		indicator.setFadeLength(1000);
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
		// Items with no link, or an empty one, are not sent to Webtrekk.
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
		if (kv != null && kv.getVal() != null)
			mTimeline = getTimeLine(kv.getVal());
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

	public static ViewPagerPostFragment newInstance(String query, int position) {
		ViewPagerPostFragment frag = new ViewPagerPostFragment();
		// Here the adapter key and the database key are the same query. The subclasses add the
		// category to the database key only.
		frag.mKey = query;
		frag.mQuery = query;
		frag.mPosition = position;
		return frag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Returning true marks the share item as handled, so it is not passed on to other
		// handlers.
		case R.id.menu_item_share: {
			result = true;
			break;
		}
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
	public Intent getDefaultShareIntent() {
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

	/**
	 * Build a chooser intent that shares the current post with every app able
	 * to receive an image
	 * 
	 * @return the chooser intent, or null if no app can receive an image
	 */
	public Intent share() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		Intent share = new Intent(android.content.Intent.ACTION_SEND);

		share.setType("image/jpeg");

		// The host activity must be a MainActivity, or this cast throws.
		List<ResolveInfo> resInfo = ((MainActivity) getActivity())
				.getPackageManager().queryIntentActivities(share, 0);

		// When no installed app accepts image/jpeg, this returns null, and callers must handle
		// that.
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				// One intent is built per package, so each listed app gets the same text and image
				// stream.
				Intent targetedShare = new Intent(
						android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");

				targetedShare
						.putExtra(
								Intent.EXTRA_TEXT,
								mAdapter.getPostShare(mPager.getCurrentItem()));
				targetedShare.putExtra(Intent.EXTRA_STREAM, Uri
						.parse(mAdapter.getShareImage(mPager.getCurrentItem())));
				targetedShare.setPackage(resolveInfo.activityInfo.packageName);
				targetedShareIntents.add(targetedShare);
			}

			// The list has at least one entry here. The first intent becomes the chooser's base,
			// and the rest go in as initial intents, so every app is listed once.
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			return chooserIntent;
		}
		return null;
	}

	@Override
	public void detach() {
		// This only forwards to the base onDetach. It does not detach the fragment from its
		// manager.
		super.onDetach();
	}
}
