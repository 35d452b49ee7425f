/*
 * Opens videos from a video list, following the parent's flow but starting
 * ViewPagerVideoPostActivity. On click, an ad item goes to its landing page through the parent's
 * handler. Any other item is marked selected, and the category, the section "Video", the query
 * "Video" plus the key, and the ad-adjusted position are saved to the fragment's preferences and
 * passed as extras. postToWeb builds the web form with the video helper instead of the news one.
 */
package com.jalletec.portal.android.widget.listner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.jalletec.portal.android.activity.ViewPagerVideoPostActivity;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;

/**
 * ScreenVideoListClicklistner
 * Listner for videos activity
 *
 *
 */
public class ScreenVideoListClickListner extends ScreenListClickListner implements View.OnClickListener {

	public ScreenVideoListClickListner(IPageFragment pageFragment, String key, int position) {
		super(pageFragment, key, position);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();

		NewsItem newsItem = mPageFragment.getTimeline().getResultAt(position);
		if (newsItem instanceof InMobiItem) {
			handleClickInMobiItem(newsItem);
		}
		else {
		
			mPageFragment.setLastSelected(position);
			// The position passed on is the constructor's one, shifted by getItemPosition, not the
			// clicked tag.
			int cPosition = getItemPosition(mPosition);
	
			SharedPreferences mPrefs = mPageFragment.getPreferences();
			
			SharedPreferences.Editor mEditor = mPrefs.edit();
			
			mEditor.putString("section", "Video");
			mEditor.putString("category", mKey);
			// Example: the key "Sport" gives the query "VideoSport", and the same string goes into
			// the extras.
			mEditor.putString("query", "Video" + mKey);
			// TODO calcolare la miglior posizione
			mEditor.putInt("INTENT_EXTRA_POSITION", cPosition);
			mEditor.apply();
	
			Intent i = new Intent(mPageFragment.getActivity(), ViewPagerVideoPostActivity.class);
			i.putExtra("section", "Video");
			i.putExtra("category", mKey);
			i.putExtra("query", "Video" + mKey);
			// TODO calcolare la miglior posizione
			i.putExtra("INTENT_EXTRA_POSITION", cPosition);
			mPageFragment.getActivity().startActivityForResult(i, 1233);
		}
	}
	
	@Override
	protected String postToWeb(NewsItem newsItem) {
		return Utils.videoToWeb(newsItem, mPageFragment.getActivity());
	}


}
