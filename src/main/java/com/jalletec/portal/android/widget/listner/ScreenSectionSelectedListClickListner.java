/*
 * Handles clicks in a selected section's list. Ad items go to their landing page, the section at
 * SECTIONS_TITLE index 7 opens ScreenGalleryActivity, and any other section opens
 * ViewPagerSectionPostActivity. For both activities, the key, category, section, query and
 * ad-adjusted position are saved to the preferences and sent as extras.
 */
package com.jalletec.portal.android.widget.listner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.jalletec.portal.android.activity.ScreenGalleryActivity;
import com.jalletec.portal.android.activity.ViewPagerSectionPostActivity;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;

/**
 * Listener for every item clicked in a screen section selected list
 *
 * Application's Intent is launched for every section selected 
 *
 *
 */
public class ScreenSectionSelectedListClickListner extends ScreenListClickListner implements View.OnClickListener {

	/**
	 * The region name. It is read only for the section at SECTIONS_TITLE index 5, where it must
	 * have at least three characters.
	 */
	private String mRegione;

	public ScreenSectionSelectedListClickListner(IPageFragment pageFragment, String key, int position, String regione) {
		super(pageFragment, key, position);
		mRegione = regione;
	}

	/**
	 * On click.
	 *
	 * @param v the view
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		
		NewsItem newsItem = mPageFragment.getTimeline().getResultAt(position);
		
		String query = "Sezioni" + mKey;
		mPageFragment.setLastSelected(position);
		Intent i = null;
		if (newsItem instanceof InMobiItem) {
			handleClickInMobiItem(newsItem);
		}
		else if (mKey.equals(Utils.SECTIONS_TITLE[7])) {
			i = new Intent(mPageFragment.getActivity(), ScreenGalleryActivity.class);
			// The gallery gets the getAll value of the item at the constructor's adjusted
			// position, not of the clicked tag position.
			i.putExtra("url", mPageFragment.getTimeline().getResultAt(getItemPosition(mPosition)).getAll());
		}
		else {
			i = new Intent(mPageFragment.getActivity(), ViewPagerSectionPostActivity.class);
			if (mKey.equals(Utils.SECTIONS_TITLE[5])) {
				// Example: a region "Abcde" gives the query "Sezioni" plus the key plus "Abc".
				query += mRegione.substring(0, 3);
			}
		}
		
		// i is null only for ad items, so nothing is saved or started after the browser opens.
		if (i != null) {
		
			int cPosition = getItemPosition(mPosition);
			
			SharedPreferences mPrefs = mPageFragment.getPreferences();
			
			SharedPreferences.Editor mEditor = mPrefs.edit();
			
			mEditor.putString("key", mKey);
			mEditor.putString("category", mKey);
			mEditor.putString("section", "Sezioni");
			mEditor.putString("query", query);
			// TODO calcolare la miglior posizione
			mEditor.putInt("INTENT_EXTRA_POSITION", cPosition);
			mEditor.apply();
	
			i.putExtra("key", mKey);
			i.putExtra("category", mKey);
			// TODO calcolare la miglior posizione
			i.putExtra("INTENT_EXTRA_POSITION", cPosition);
			i.putExtra("section", "Sezioni");
			i.putExtra("query", query);
			
			mPageFragment.getActivity().startActivityForResult(i, 1233);
		}
	}

}
