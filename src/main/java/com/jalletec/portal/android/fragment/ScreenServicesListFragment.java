/*
 * Lists service names as timeline entries, built once in onCreate from the configured services, or
 * from the default list when none are configured. Its load, store and refresh overrides do
 * nothing, and createHttpAsyncTask returns no task, so the list comes only from Configurator.
 */
package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.widget.adapter.ScreenServicesListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;

import java.util.List;

public class ScreenServicesListFragment extends ScreenListFragment {
	private List<String> mServices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mServices = Configurator.getInstance().getServices();

		// A null configured list falls back to the defaults. An empty list is kept and gives no
		// entries.
		if (mServices == null) {
			mServices = Configurator.getInstance().getServicesDefault();
		}

		for (int i = 0; i < mServices.size(); i++) {
			NewsItem news = new NewsItem();
			news.setTitle(mServices.get(i));
			// The service name is used as both the title and the link of each entry.
			news.setLink(mServices.get(i));
			mTimeLine.addResult(news);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void getStoredTimeline() {
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {

	}

	public void updateView(TimeLine timeLine) {

	}

	public void reloadListView(TimeLine timeLine) {

	}

	public static ScreenListFragment newInstance(String content) {
		ScreenListFragment fragment = new ScreenServicesListFragment();
		fragment.mKey = content;
		return fragment;
	}

	@Override
	protected SearchBaseAdapter createSearchAdapter() {
		return new ScreenServicesListAdapter(this);
	}

	@Override
	protected HttpSearchBaseAsyncTask createHttpAsyncTask() {
		// With no HTTP task, the entries from onCreate are the whole list.
		return null;
	}

}
