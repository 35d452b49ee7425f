package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.http.HttpNewsFlashAsyncTask;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.loader.ScreenFlashNewsListTaskLoader;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenNewsFlashListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.webtrekk.android.tracking.Webtrekk;

/**
 * This class shows the list of news flash items in screen_list.xml layout and a PullToRefreshListView, in interaction with the corresponding Activity
 * In this case an extends of the ScreenListFragment
 */
public class ScreenNewsFlashListFragment extends ScreenListFragment {

	/**
	 * The constructor
	 */
	public ScreenNewsFlashListFragment() {

	}

	/**
	 * The page view is tracked in onCreate, so it is counted once per fragment instance and not on
	 * every view rebuild.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Webtrekk.trackPage("app.android.jalletec.portal.news.flash", Utils.getWebTrekkParameters());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the base class layout with pull-to-refresh.
		return super.onCreateViewWithPullToRefresh(inflater, container);
	}

	/**
	 * Called from the Activity to give a new instance to this class
	 * 
	 * @param title
	 *            The title for the tab
	 */
	public static ScreenListFragment newInstance(String title, int position) {
		final ScreenListFragment fragment = new ScreenNewsFlashListFragment();
		// The title and position are stored in fields, not in arguments, so a fragment rebuilt by
		// the framework starts without them. The title is the key passed to the loader and the
		// task.
		fragment.mKey = title;
		fragment.mId = position;

		return fragment;
	}

	/**
	 * Override to create a ScreenNewsFlashListAdapter
	 */
	@Override
	protected SearchBaseAdapter createSearchAdapter() {
		return new ScreenNewsFlashListAdapter(this);
	}

	/**
	 * Override to create a ScreenFlashNewsListTaskLoader
	 */
	@Override
	public Loader<TimeLine> onCreateLoader(int id, Bundle args) {

		// Receives the position and key set by newInstance.
		return new ScreenFlashNewsListTaskLoader(getActivity(), mId, mKey);
	}

	/**
	 * Override to create a HttpNewsFlashAsyncTask
	 */
	@Override
	protected HttpSearchBaseAsyncTask createHttpAsyncTask() {
		// The news flash URL comes from the shared Configurator.
		return new HttpNewsFlashAsyncTask(this, mKey, Configurator.getInstance().getUrlNewsFlash());
	}
}
