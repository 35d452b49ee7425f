/*
 * Reads section, query and start position from the intent, builds a bar with back, share and zoom
 * buttons, and starts loader 0, whose result fills a ViewPager. The first non-empty timeline
 * creates the adapter, and later deliveries are ignored once mAdapter is set. Each page shown, the
 * first included, is reported to Webtrekk through onPostSelected, which subclasses extend. Text
 * size lives in the PREF_FONT_SIZE preference, moves in steps of 20 between 100 and 140, and each
 * change notifies the adapter.
 */
package com.jalletec.portal.android.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jalletec.portal.android.loader.ViewPagerPostListTaskLoader;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ViewPagerPostFragmentAdapter;
import com.jalletec.portal.android.widget.dialog.ShareDialog;
import com.jalletec.portale.android.R;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.webtrekk.android.tracking.Webtrekk;

import java.util.List;

/**
 * Pages through the stored timeline of a news list ("query"), opening on INTENT_EXTRA_POSITION,
 * with share and text size in the bar.
 */
public class ViewPagerPostActivity extends JalletecFragmentActivity implements LoaderManager.LoaderCallbacks<TimeLine> {

	protected String mSection;
	protected String mQuery;
	protected int mPosition;
	protected TimeLine mTimeLine;
	protected ViewPagerPostFragmentAdapter mAdapter;
	protected ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_viewer);
		// Extras must be read before the loader starts, because onCreateLoader uses mQuery and
		// subclasses read more extras in getExtras.
		getExtras(getIntent());
		setCustomActionBar();
		mPager = (ViewPager) findViewById(R.id.postPager);
		// initLoader reuses an existing loader across configuration changes and delivers its last
		// result again, and onLoadFinished then runs on the new instance, whose mAdapter is still
		// null.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	protected void getExtras(Intent i) {
		mSection = i.getStringExtra("section");
		mQuery = i.getStringExtra("query");
		// With no position extra the pager opens on the first page.
		mPosition = i.getIntExtra("INTENT_EXTRA_POSITION", 0);
	}

	/**
	 * The key ScreenPostFragment decides on.
	 */
	protected String getKey() {
		// Subclasses return a different extra; the adapter receives this key together with the
		// timeline.
		return mSection;
	}

	private void setCustomActionBar() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		View bar = getSupportActionBar().getCustomView();
		bar.findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bar.findViewById(R.id.llMenuButton).setVisibility(View.GONE);
		ImageView ivShare = (ImageView) bar.findViewById(R.id.ivAppShare);
		ivShare.setVisibility(View.VISIBLE);
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		ImageView ivZoomIn = (ImageView) bar.findViewById(R.id.ivAppZoomIn);
		ivZoomIn.setVisibility(View.VISIBLE);
		ivZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom in: the default 100 becomes 120, then 140; a step that would give 160 is
				// ignored.
				int zoom = mPrefs.getInt("PREF_FONT_SIZE", 100) + 20;
				if (zoom <= 140)
					updateFontSize(zoom);
			}
		});
		ImageView ivZoomOut = (ImageView) bar.findViewById(R.id.ivAppZoomOut);
		ivZoomOut.setVisibility(View.VISIBLE);
		ivZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom out goes from 140 to 120 to 100; a step below 100 is ignored.
				int zoom = mPrefs.getInt("PREF_FONT_SIZE", 100) - 20;
				if (zoom >= 100)
					updateFontSize(zoom);
			}
		});
	}

	private void updateFontSize(int size) {
		// mEditor comes from the base activity; commit stores the value synchronously.
		mEditor.putInt("PREF_FONT_SIZE", size);
		mEditor.commit();
		// Before the timeline loads there is no adapter to refresh, but the size is still saved.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void share() {
		// There is nothing to share until the adapter exists.
		if (mAdapter == null)
			return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Lists every app that accepts a plain-text send; the dialog gets them with the current
		// page's share text and title.
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The dialog is added to the back stack, so back closes it first.
		ft.addToBackStack(null);
		ShareDialog.newInstance(this, resInfoList.toArray(), mAdapter.getPostShare(mPager.getCurrentItem()),
				mAdapter.getPostTitle(mPager.getCurrentItem())).show(ft, "TAG_DIALOG");
	}

	@Override
	public Loader<TimeLine> onCreateLoader(int id, Bundle args) {
		// The loader id and args are ignored; mQuery selects the timeline.
		return new ViewPagerPostListTaskLoader(this, 0, mQuery);
	}

	@Override
	public void onLoadFinished(Loader<TimeLine> loader, TimeLine timeLine) {
		// A null or empty result leaves the pager blank. Once an adapter exists, later results are
		// dropped, so the pages do not change under the user.
		if (timeLine == null || timeLine.count() == 0 || mAdapter != null)
			return;
		mTimeLine = timeLine;
		mAdapter = new ViewPagerPostFragmentAdapter(getSupportFragmentManager(), timeLine, getKey(), mPosition);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPosition);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		// setViewPager makes the indicator the pager's page-change listener, so the selection
		// callback below is set on the indicator, which forwards the events.
		indicator.setViewPager(mPager);
		indicator.setSelectedColor(getResources().getColor(R.color.jalletec_action_bar_end));
		indicator.setBackgroundColor(Color.WHITE);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPostSelected(position);
			}
		});
		// No selection event fires for the start page, so it is reported here.
		onPostSelected(mPosition);
	}

	protected void onPostSelected(int position) {
		// Reports the link of the post at that position; mTimeLine must be set before any page is
		// selected.
		Webtrekk.trackPage(mTimeLine.getResultAt(position).getLink(), Utils.getWebTrekkParameters());
	}

	@Override
	public void onLoaderReset(Loader<TimeLine> loader) {
	}
}
