/*
 * Pages through the news items of a TimeLine and creates a ScreenPostFragment for each position
 * from the item, the key and the position. Because it extends FragmentStatePagerAdapter and
 * reports every item as POSITION_NONE, pages are rebuilt whenever the data set changes. Helper
 * methods build the title, the share text and the share image for a given page.
 */
package com.jalletec.portal.android.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalletec.portal.android.fragment.ScreenPostFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;

public class ViewPagerPostFragmentAdapter extends FragmentStatePagerAdapter
		implements ViewPager.OnPageChangeListener {

	private TimeLine     mTimeLine;
	private String mKey = null;

	public ViewPagerPostFragmentAdapter(FragmentManager fm, TimeLine timeline,
			String key, int position) {
		super(fm);
		this.mTimeLine = timeline;
		this.mKey = key;
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo wraps positions into the timeline, so position 12 with 10 items reads item 2;
		// with 0 items it throws ArithmeticException, so call this only when the timeline is
		// non-empty.
		NewsItem newsItem = mTimeLine.getResultAt(position
				% mTimeLine.count());
		return ScreenPostFragment.newInstance(
				newsItem, mKey, position);

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTimeLine.getResultAt(position % mTimeLine.count()).getTitle();
	}

	@Override
	public int getCount() {

		int count = 0;
		// A null timeline gives 0 pages.
		if (mTimeLine != null)
			count = mTimeLine.count();
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and rebuild all pages on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	public String getPostTitle(int i) {
		String postTitle = null;
		NewsItem newsItem = mTimeLine.getResultAt(i % mTimeLine.count());
		if (newsItem != null) {
			postTitle = newsItem.getTitle();
		}
		return postTitle;
	}

	public String getPostShare(int i) {
		String postTitle = "";
		NewsItem newsItem = mTimeLine.getResultAt(i % mTimeLine.count());
		if (newsItem != null) {
			postTitle += newsItem.getTitle();
			// The share text is the title, followed by a space and the link when one exists; a
			// missing item gives an empty string.
			if (newsItem.getLink() != null) {
				postTitle += " " + newsItem.getLink();
			}
		}
		return postTitle;
	}

	public String getShareImage(int i) {
		String imageurl = null;
		NewsItem newsItem = mTimeLine.getResultAt(i % mTimeLine.count());
		if (newsItem != null) {
			if (newsItem.getImageBig() != null
					&& newsItem.getImageBig().startsWith("http://")) {
				imageurl = newsItem.getImageBig();
			} else if (newsItem.getImageSmall() != null
					&& newsItem.getImageSmall().startsWith("http://")) {
				imageurl = newsItem.getImageSmall();
			} else if (newsItem.getImg() != null
					&& newsItem.getImg().startsWith("http://")) {
				imageurl = newsItem.getImg();
			} else if (newsItem.getImg3() != null
					&& newsItem.getImg3().startsWith("http://")) {
				imageurl = newsItem.getImg3();
			} else if (newsItem.getImg4() != null
					&& newsItem.getImg4().startsWith("http://")) {
				imageurl = newsItem.getImg4();
			}

		}
		return imageurl;
	}
}
