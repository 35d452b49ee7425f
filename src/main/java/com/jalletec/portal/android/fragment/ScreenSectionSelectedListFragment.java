/*
 * Lists the news of one chosen section. For the category at section title 5 it also asks the user
 * for a region and builds the feed URL and the query from it. A region is picked in
 * ScreenSearchRegionActivity under request code 1236. onActivityResult passes a changed region to
 * onUpdateArea, which stores the region, clears the timeline, restarts the loader and fetches
 * again. createHttpAsyncTask, getUrl and getDBKey provide the base list fragment with the
 * region-aware task, URL and storage key. checkPushNotification opens a pending pushed article
 * once it is found in the loaded timeline.
 */
package com.jalletec.portal.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenSearchRegionActivity;
import com.jalletec.portal.android.activity.ScreenSectionSelectedActivity;
import com.jalletec.portal.android.activity.ViewPagerSectionPostActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpGcmRegister;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.http.HttpSectionSelectedAsyncTask;
import com.jalletec.portal.android.loader.ScreenSectionSelectedListTaskLoader;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenSectionSelectedListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.jalletec.portale.android.R;

public class ScreenSectionSelectedListFragment extends ScreenListFragment {
	protected String mQuery;
	protected String mRegione;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The host activity must be a ScreenSectionSelectedActivity, or this cast fails.
		TextView tvPageName = ((ScreenSectionSelectedActivity) getActivity()).showPageName();
		if (mCategory.equals(Utils.SECTIONS_TITLE[5])) {
			tvPageName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog();
				}
			});
		}
		// onUpdateArea posts onto this handler, so it must not run before onCreateView.
		mHandler = new Handler();
		if (mCategory.equals(Utils.SECTIONS_TITLE[5])) {
			// With no region chosen yet, the region picker opens by itself after 100 ms.
			if (mRegione == null) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showDialog();
					}

				}, 100L);
			}
		}

		return onCreateViewWithPullToRefresh(inflater, container);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK for request 1236 that carries a "COUNTRY" extra is acted on. The area
		// is updated only when it differs, ignoring case, from the current region.
		if (requestCode == 1236) {

			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data.getExtras() != null) {
					String region = data.getExtras().getString("COUNTRY");
					if (region != null) {
						if (mRegione == null || !region.toLowerCase().equals(mRegione.toLowerCase()))
							onUpdateArea(region);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected SearchBaseAdapter createSearchAdapter() {
		return new ScreenSectionSelectedListAdapter(this, mCategory);
	}

	@Override
	protected HttpSearchBaseAsyncTask createHttpAsyncTask() {
		// Without a region there is no task, so getUrl never has to fill a region into the
		// channel-15 URL.
		if (mUrl.equals("CHANNEL_15_URL") && mRegione == null) {
			return null;
		}
		return new HttpSectionSelectedAsyncTask(this, mKey, getUrl(Configurator.getInstance().getUrl(this.mUrl)));
	}

	/**
	 * Only the channel-15 URL is changed. Each "%@" is replaced by the region_ita_link entry whose
	 * first three characters match mRegione's, and the last match wins. With no match, mRegione
	 * itself is used. Both mRegione and each entry need at least three characters. For example,
	 * mRegione "abcxyz" picks the entry starting "abc".
	 */
	protected String getUrl(String url) {
		String cUrl = url;
		if (url.equals(Configurator.getInstance().getUrlChannel15())) {
			
			String[] ss = getActivity().getResources().getStringArray(R.array.regions_ita_link);
			String regione = mRegione;
			for (String s : ss) {
				if (s.substring(0, 3).equals(mRegione.substring(0, 3))) {
					regione = s;
				}
			}
				cUrl = cUrl.replace("%@", regione);
		}
		return cUrl;
	}

	public static ScreenSectionSelectedListFragment newInstance(String key, String category, String url,
			String regione, String query) {
		ScreenSectionSelectedListFragment fragment = new ScreenSectionSelectedListFragment();
		fragment.mKey = key;
		fragment.mUrl = url;
		fragment.mCategory = category;
		fragment.mRegione = regione;
		fragment.mQuery = query;

		return fragment;
	}

	@Override
	public Loader<TimeLine> onCreateLoader(int id, Bundle args) {
		return new ScreenSectionSelectedListTaskLoader(getActivity(), mId, mQuery, mCategory);

	}

	@Override
	public void onStop() {	
		super.onDetach();
	}
	
	
	@Override
	protected String getDBKey() {
		return mQuery;
	}
	
	public void showDialog() {

		Intent i = new Intent(getActivity(), ScreenSearchRegionActivity.class);

		getActivity().startActivityForResult(i, 1236);

	}

	public void onUpdateArea(String area) {
		this.mRegione = area.toLowerCase();
		// The region is stored in lowercase. The query, which also serves as the DB key, joins
		// "Sezioni", the category and the region's first three letters.
		mQuery = "Sezioni" + mCategory + mRegione.substring(0, 3);
		JalletecApplication.getDBHelper().insertKV(new KV("SECTION_REGIONE", area));
		HttpGcmRegister http = new HttpGcmRegister((JalletecApplication) getActivity().getApplication());
		http.execute(null, null, null);
		
		TextView tvPageName = ((ScreenSectionSelectedActivity) getActivity()).showPageName();
		if (tvPageName != null) {
			tvPageName.setText(area);
		}
		// The old region's items are dropped, and the adapter is told, before the loader restarts.
		mTimeLine.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		restartLoader();

		// Posting the fetch lets it run after the current message, once the loader has been
		// restarted.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadTimelineAsyncTask();
			}
		}, 0L);
	}

	@Override
	protected void checkPushNotification() {

		SharedPreferences prefs = getActivity().getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String pushKey = prefs.getString("KEY", "");

		// An empty push key means nothing is pending. A key shorter than 10 characters is handled
		// as not found, and the activity finishes with RESULT_CANCELED.
		if (pushKey.length() > 0) {
			if (pushKey.length() < 10) {
				managePushNotification(prefs, false);
				Intent intent = new Intent();
				getActivity().setResult(Activity.RESULT_CANCELED, intent);
				getActivity().finish();

			} else
				// to enable only partial match
				if (pushKey.substring(0, 10).equals(this.mUrl.substring(0, 10))) {
					boolean bNewsFound = false;

					String pushLink = prefs.getString("LINK", "");
					int i = 0;
					for (i = 0; i < mTimeLine.count(); i++) {
						NewsItem newsItem = mTimeLine.getResultAt(i);
						if (!(newsItem instanceof InMobiItem)) {
							// On a match, the push entries are removed and the position, key,
							// category and query are saved before the article pager opens under
							// request code 1233. Ad items are skipped.
							if (isMD5equalToPush(pushLink, newsItem)) {
								String query = mKey + mCategory;
								bNewsFound = true;
								editor.remove("KEY");
								editor.remove("LINK");
								editor.remove("PUSH");
								editor.remove("PARAM_PUSH_TIMELINEID");
								editor.putString("key", mCategory);
								editor.putString("category", mCategory);
								editor.putString("section", "Sezioni");
								if (mCategory.equals(Utils.SECTIONS_TITLE[5])) {
									// For the region category, everything after the first 15
									// characters of the push key, in lowercase, is added to the
									// query. For example, a 20-character key adds its last 5.
									query += pushKey.substring(15).toLowerCase();
								}
								editor.putString("query", query);
								editor.putInt("INTENT_EXTRA_POSITION", i);

								editor.apply();

								Intent intent = new Intent(getActivity(), ViewPagerSectionPostActivity.class);

								intent.putExtra("key", mCategory);
								intent.putExtra("category", mCategory);
								intent.putExtra("INTENT_EXTRA_POSITION", i);
								intent.putExtra("section", "Sezioni");
								intent.putExtra("query", query);
								startActivityForResult(intent, 1233);
							}
						}
					}
					// Runs whether or not a match was found, and passes the result.
					managePushNotification(prefs, bNewsFound);
				}
		}
	}

	 public String getRegion() {
	 return mRegione;
	 }
}
