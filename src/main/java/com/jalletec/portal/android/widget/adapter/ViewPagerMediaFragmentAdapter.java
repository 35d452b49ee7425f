/*
 * Backs a ViewPager of media pages whose count and titles come from Utils.PAGER_MEDIA_TITLE. Each
 * fragment it builds is kept in a map keyed by position, and getItem checks that map first, so a
 * position is built once. dettachFragments later removes every cached fragment through the hosting
 * fragment's FragmentManager. The page-change callbacks only log.
 */
package com.jalletec.portal.android.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalletec.portal.android.fragment.ScreenVideoListFragment;
import com.jalletec.portal.android.fragment.ViewPagerMediaFragment;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerMediaFragmentAdapter extends FragmentPagerAdapter
		implements ViewPager.OnPageChangeListener {

	private static final String TAG = ViewPagerMediaFragmentAdapter.class
			.getName();
	private Map<Integer, Fragment> mFragments;

	public ViewPagerMediaFragmentAdapter(FragmentManager fm) {
		super(fm);
		mFragments = new HashMap<Integer, Fragment>();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment screen = null;

		if (mFragments.containsKey(position)) {

			screen = mFragments.get(position);
		} else {
			// Video
			if (position == 0) {

				screen = ScreenVideoListFragment
						.newInstance(
								Utils.PAGER_MEDIA_TITLE[position
										% Utils.PAGER_MEDIA_TITLE.length],
								0);

			}

			// Add screen to list fragments
			if (mFragments.containsKey(position))
				mFragments.remove(position);
			mFragments.put(position, screen);
		}

		return screen;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions stay below getCount, so the modulo returns the position itself; for example, 0
		// % length is 0.
		return Utils.PAGER_MEDIA_TITLE[position % Utils.PAGER_MEDIA_TITLE.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return Utils.PAGER_MEDIA_TITLE.length;
	}

	@Override
	public void onPageSelected(int position) {
		LogUtils.i(TAG, "Page: " + position);

	}

	@Override
	public void onPageScrollStateChanged(int position) {
		LogUtils.i(TAG, "Page scroll: " + position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		LogUtils.i(TAG, "Page scrolled: " + position);
	}

	/**
	 * Each fragment is removed in its own committed transaction; the map is not cleared, so
	 * getItem returns these same instances afterwards.
	 */
	public void dettachFragments(ViewPagerMediaFragment screenMedia) {
		if (mFragments != null)
			for (Fragment item : mFragments.values()) {
				screenMedia
						.getFragmentManager()
						.beginTransaction()
						.remove(item)
						.commit();
			}
	}

}
