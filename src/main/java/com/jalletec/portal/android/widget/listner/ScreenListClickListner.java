/*
 * Opens a news item chosen in a fragment's list. onClick reads the item at the clicked view's tag,
 * and an ad item sends the user to its landing page in a browser. Any other item is marked
 * selected, its section, query and position are saved to the fragment's preferences, and
 * ViewPagerPostActivity is started with the same values as extras. Subclasses reuse the protected
 * fields, handleClickInMobiItem and getItemPosition.
 */
package com.jalletec.portal.android.widget.listner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.jalletec.portal.android.activity.ViewPagerPostActivity;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;

/**
 * The click listner for any item in any list
 * 
 * This is the class extended from other click listner
 * 
 * 
 *
 */
public class ScreenListClickListner extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	protected static final String TAG = ScreenListClickListner.class.getName();
	
	protected IPageFragment mPageFragment;
	protected String mKey;
	/**
	 * The list position given at construction. The clicked tag picks the item, but this field,
	 * after the ad adjustment, is the position that gets passed on.
	 */
	protected int mPosition;
	
	public ScreenListClickListner(IPageFragment pageFragment, String key, int position) {
		super();
		mPageFragment = pageFragment;
		mKey = key;
		this.mPosition = position;
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold an Integer, or the unboxing cast fails.
		int position = (Integer)v.getTag();
		NewsItem newsItem = mPageFragment.getTimeline().getResultAt(position);
		if (newsItem instanceof InMobiItem) {
			handleClickInMobiItem(newsItem);
			// Returning here keeps ad clicks from changing the last selected item or the saved
			// position.
			return;
		}
		mPageFragment.setLastSelected(position);
		int cPosition = getItemPosition(mPosition);

		SharedPreferences mPrefs = mPageFragment.getPreferences();
		
		SharedPreferences.Editor mEditor = mPrefs.edit();
		
		mEditor.putString("section", mKey);
		mEditor.putString("query", mKey);
		// TODO calcolare la miglior posizione
		mEditor.putInt("INTENT_EXTRA_POSITION", cPosition);
		// apply writes the preferences in the background, and the intent extras carry the same
		// values to the started activity.
		mEditor.apply();
		
		Intent i = new Intent(mPageFragment.getActivity(), ViewPagerPostActivity.class);
		i.putExtra("section", mKey);
		i.putExtra("query", mKey);
		i.putExtra("INTENT_EXTRA_POSITION", cPosition);
		mPageFragment.getActivity().startActivityForResult(i, 1233);
	}
	
	protected void handleClickInMobiItem(NewsItem newsItem) {
		InMobiItem inMobiItem = (InMobiItem)newsItem;
		inMobiItem.getInMobiNativeAd();
		
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(inMobiItem.getLandingURL()));
        mPageFragment.getActivity().startActivity(browserIntent);
	}

	protected int getItemPosition(int position) {
		// Example: with ads enabled at slot 3 and an ad item there, position 5 becomes 4, while
		// positions 3 and 2 stay as they are.
		int cPosition = position;
    	Configurator configurator = Configurator.getInstance();
		// Skip the ad slot when the item comes after it
		if (configurator.isInMobiEnabled() && 
        		mPageFragment.getTimeline().getResultAt(configurator.getInMobiPosition()) instanceof InMobiItem &&
        		cPosition > configurator.getInMobiPosition()) 
        	cPosition--;
		return cPosition;
	}
		
	protected String postToWeb(NewsItem newsItem) {
		return Utils.newsToWeb(newsItem, mPageFragment.getActivity());
	}


}
