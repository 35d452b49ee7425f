package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.http.HttpNewsHomeAsyncTask;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.utils.Utils;
import com.webtrekk.android.tracking.Webtrekk;

/**
 * This class shows the list of home news items in screen_list.xml layout and a PullToRefreshListView, in interaction with the corresponding Activity In this case an extends of the ScreenListFragment
 */
public class ScreenNewsHomeListFragment extends ScreenListFragment {

	/**
	 * The constructor
	 */
	public ScreenNewsHomeListFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page view is tracked once per fragment instance, in onCreate.
		Webtrekk.trackPage("app.android.jalletec.portal.news.home", Utils.getWebTrekkParameters());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateViewWithPullToRefresh(inflater, container);
	}

	/**
	 * Called from the Activity to give a new instance to this class
	 * 
	 * @param title
	 *            The title for the tab
	 */
	public static ScreenListFragment newInstance(String title, int position) {
		final ScreenListFragment fragment = new ScreenNewsHomeListFragment();
		// The title and position live in fields, not arguments, so a rebuilt fragment starts
		// without them.
		fragment.mKey = title;
		fragment.mId = position;

		return fragment;
	}

	/**
	 * Override to create a HttpNewsHomeAsyncTask
	 */
	@Override
	protected HttpSearchBaseAsyncTask createHttpAsyncTask() {
		// Fetches with the tab key and the home news URL from the shared Configurator.
		return new HttpNewsHomeAsyncTask(this, mKey, Configurator.getInstance().getUrlNewsHome());
	}
}
