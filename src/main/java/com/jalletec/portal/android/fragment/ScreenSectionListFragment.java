/*
 * Lists the app's fixed sections as entries of the inherited timeline, built once in onCreate from
 * the section title and JSON key tables. The overrides that would load, store or refresh a
 * timeline do nothing, and createHttpAsyncTask returns no task, so the list is never fetched over
 * the network.
 */
package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenSectionListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.webtrekk.android.tracking.Webtrekk;

public class ScreenSectionListFragment extends ScreenListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Webtrekk.trackPage("app.android.jalletec.portal.section", Utils.getWebTrekkParameters());
		// Index 4 is left out. Each entry's link holds the matching JSON key, so SECTIONS_JSON_KEY
		// must have at least as many entries as SECTIONS_TITLE.
		for (int i = 0; i < Utils.SECTIONS_TITLE.length; i++) {
			if (i != 4) {
				NewsItem news = new NewsItem();
				news.setTitle(Utils.SECTIONS_TITLE[i]);
				news.setLink(Utils.SECTIONS_JSON_KEY[i]);
				mTimeLine.addResult(news);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void getStoredTimeline() {
	}

	protected void loadTimelineAsyncTask(String url) {
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {

	}

	public void updateView(TimeLine timeLine) {

	}

	public void reloadListView(TimeLine timeLine) {

	}

	/**
	 * The content string becomes the key and the id is kept for the base class.
	 */
	public static ScreenListFragment newInstance(String content, int id) {
		ScreenListFragment fragment = new ScreenSectionListFragment();
		fragment.mKey = content;
		fragment.mId = id;
		return fragment;
	}

	@Override
	protected SearchBaseAdapter createSearchAdapter() {
		return new ScreenSectionListAdapter(this);
	}

	@Override
	protected HttpSearchBaseAsyncTask createHttpAsyncTask() {
		// With no HTTP task, the list stays exactly as built in onCreate.
		return null;
	}

}
