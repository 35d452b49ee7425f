/*
 * Opens a section chosen in a fragment's list. onClick takes the item at the clicked view's
 * Integer tag, and if one exists it marks it selected. It then saves the key, category and URL to
 * the fragment's preferences and starts ScreenSectionSelectedActivity with the same values as
 * extras.
 */
package com.jalletec.portal.android.widget.listner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.jalletec.portal.android.activity.ScreenSectionSelectedActivity;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;

/**
 * ScreenSectionListClicklistner
 * Listner for sections activity
 *
 *
 */
public class ScreenSectionListClickListner extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	protected static final String TAG = ScreenSectionListClickListner.class.getName();
	
	protected IPageFragment mPageFragment;
	
	public ScreenSectionListClickListner(IPageFragment pageFragment) {
		super();
		mPageFragment = pageFragment;
	}

	@Override
	public void onClick(View v) {
		NewsItem newsItem;
		int position = (Integer)v.getTag();
		newsItem = mPageFragment.getTimeline().getResultAt(position);
		// A null item at that position makes the click do nothing.
		if (newsItem!=null) {
			mPageFragment.setLastSelected(position);
			SharedPreferences mPrefs = mPageFragment.getPreferences();
			
			SharedPreferences.Editor mEditor = mPrefs.edit();
			
			// The key is always the fixed "Sezioni"; the category and URL come from the item's
			// title and link.
			mEditor.putString("key", "Sezioni");
			mEditor.putString("category", newsItem.getTitle());
			mEditor.putString("url", newsItem.getLink());
			mEditor.apply();
			
			Intent i = new Intent(mPageFragment.getActivity(), ScreenSectionSelectedActivity.class);
			i.putExtra("key", "Sezioni");
			i.putExtra("category", newsItem.getTitle());
			i.putExtra("url", newsItem.getLink());
			// Started for a result on the fragment's activity, with the same request code that the
			// other list listeners use.
			mPageFragment.getActivity().startActivityForResult(i, 1233);
		}
	}
	
	protected String postToWeb(NewsItem newsItem) {
		return Utils.newsToWeb(newsItem, mPageFragment.getActivity());
	}


}
