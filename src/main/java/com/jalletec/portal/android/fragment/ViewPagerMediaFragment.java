/*
 * Builds a tab strip over a ViewPager fed by ViewPagerMediaFragmentAdapter, hides the flAdvBar
 * view, and has the MainActivity host swap its page name for a video name. onCreateView sets all
 * this up. detach undoes the name change and passes this fragment to the adapter's
 * dettachFragments.
 */
package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.widget.adapter.ViewPagerMediaFragmentAdapter;
import com.jalletec.portale.android.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Tabbed media pager, the twin of ViewPagerNewsFragment; its only page is the video list.
 */
public class ViewPagerMediaFragment extends Fragment implements IScreenFragment {
	public static final String TAG = ViewPagerMediaFragment.class.getCanonicalName();

	private ViewPagerMediaFragmentAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.android_tabs, container, false);
		// The adapter gets the activity's fragment manager, not this fragment's child manager, so
		// detach has the adapter deal with its pages explicitly.
		mAdapter = new ViewPagerMediaFragmentAdapter(getActivity().getSupportFragmentManager());
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(mAdapter);
		((TabPageIndicator) rootView.findViewById(R.id.indicator)).setViewPager(pager);
		rootView.findViewById(R.id.flAdvBar).setVisibility(View.GONE);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		MainActivity activity = (MainActivity) getActivity();
		activity.hidePageName();
		// The label is read from the activity preferences under "Video" and falls back to "Video"
		// when unset.
		activity.showVideoName(activity.getPreferences().getString("Video", "Video"));
		return rootView;
	}

	public static ViewPagerMediaFragment newInstance() {
		return new ViewPagerMediaFragment();
	}

	/**
	 * Entry point from IScreenFragment, not the framework's onDetach.
	 */
	@Override
	public void detach() {
		((MainActivity) getActivity()).hideVideoName();
		// mAdapter is still null when onCreateView never ran.
		if (mAdapter != null)
			mAdapter.dettachFragments(this);
		super.onDetach();
		LogUtils.i(TAG, "ViewPagerMediaFragment onDetach");
	}
}
