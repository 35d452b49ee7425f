/*
 * Backs the news ViewPager with one page for each Utils.PAGER_NEWS_TITLE entry and picks the
 * fragment type by position: home at 0, news flash at 1, video at 2, and a section list for any
 * higher position. Built fragments are cached in a map so getItem builds each position once.
 * dettachFragments removes all of them through the hosting fragment's FragmentManager.
 * setPrimaryItem records the page now shown, and getCurrentView returns it.
 */
package com.jalletec.portal.android.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jalletec.portal.android.fragment.ScreenNewsFlashListFragment;
import com.jalletec.portal.android.fragment.ScreenNewsHomeListFragment;
import com.jalletec.portal.android.fragment.ScreenSectionListFragment;
import com.jalletec.portal.android.fragment.ScreenVideoListFragment;
import com.jalletec.portal.android.fragment.ViewPagerNewsFragment;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerNewsFragmentAdapter extends FragmentPagerAdapter
		implements ViewPager.OnPageChangeListener {

	private static final String TAG = ViewPagerNewsFragmentAdapter.class
			.getName();
	
	/**
	 * Null until the pager first calls setPrimaryItem; after that it holds the object returned for
	 * the current page.
	 */
	private Object            mCurrentView;
	
	private Map<Integer, Fragment> mFragments;

	public ViewPagerNewsFragmentAdapter(FragmentManager fm) {
		super(fm);
		mFragments = new HashMap<Integer, Fragment>();
	}

	@Override
	public Fragment getItem(int position) {

		Fragment screen = null;

		// FragmentPagerAdapter calls getItem only when its FragmentManager lacks the page; the map
		// also feeds dettachFragments.
		if (mFragments.containsKey(position)) {
			
			screen = mFragments.get(position);
		} else {
			//Home
			if (position == 0) {

				// Each factory gets the title and its index; positions stay below getCount, so for
				// position 3 both use index 3.
				screen = ScreenNewsHomeListFragment
						.newInstance(
								Utils.PAGER_NEWS_TITLE[position % Utils.PAGER_NEWS_TITLE.length],
								position % Utils.PAGER_NEWS_TITLE.length);
				
			}
			// News flash
			else if (position == 1) {

				screen = ScreenNewsFlashListFragment
						.newInstance(
								Utils.PAGER_NEWS_TITLE[position % Utils.PAGER_NEWS_TITLE.length],
								position % Utils.PAGER_NEWS_TITLE.length);
			}
			//Video
			else if (position == 2) {

				screen = ScreenVideoListFragment
						.newInstance(
								Utils.PAGER_NEWS_TITLE[position % Utils.PAGER_NEWS_TITLE.length],
								position % Utils.PAGER_NEWS_TITLE.length);
			}
			// ... Other screens
			else {
				screen = ScreenSectionListFragment
						.newInstance(
								Utils.PAGER_NEWS_TITLE[position % Utils.PAGER_NEWS_TITLE.length],
								position % Utils.PAGER_NEWS_TITLE.length);	
			}

			//Add screen to list fragments
			if (mFragments.containsKey(position))
				mFragments.remove(position);
			mFragments.put(position, screen);
		}

		return screen;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Unlike the media pager, this one does not upper-case its titles.
		return Utils.PAGER_NEWS_TITLE[position % Utils.PAGER_NEWS_TITLE.length];
	}

	@Override
	public int getCount() {
		return Utils.PAGER_NEWS_TITLE.length;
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

	public void dettachFragments(ViewPagerNewsFragment screenNews) {
		if(mFragments != null)
			for (Fragment item : mFragments.values()) {
				// One committed transaction per fragment; the map keeps its entries, so getItem
				// keeps returning the removed instances.
				screenNews
						.getFragmentManager()
						.beginTransaction()
						.remove(item)
						.commit();	
			}
	}
	
	public Object getCurrentView(){
		return mCurrentView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Calling super first keeps FragmentPagerAdapter's menu and visibility handling for the
		// new primary fragment before the reference is stored.
		super.setPrimaryItem(container, position, object);
		mCurrentView=object;
	}
}
