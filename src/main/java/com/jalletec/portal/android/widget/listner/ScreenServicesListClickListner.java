/*
 * Opens a service page chosen from a services list. The listener holds one item; a click records
 * the tag position as selected and then picks the activity from that item's title. A title of
 * "email" or "mail" opens MailActivity with a fixed mail URL and the key and category extras.
 * "Informazioni" opens InfoActivity, and any other title starts nothing.
 */
package com.jalletec.portal.android.widget.listner;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jalletec.portal.android.activity.InfoActivity;
import com.jalletec.portal.android.activity.MailActivity;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.utils.Utils;

/**
 * ScreenServicesListClickListner
 * Listner for services list (mail and info)
 *
 *
 */
public class ScreenServicesListClickListner extends Activity implements View.OnClickListener {

	protected static final String TAG = ScreenServicesListClickListner.class.getName();
	
	protected IPageFragment mPageFragment;
	/**
	 * This item's title decides the target; the clicked view's tag is used only for
	 * setLastSelected.
	 */
	private NewsItem mItem;
	
	public ScreenServicesListClickListner(IPageFragment pageFragment, NewsItem item) {
		super();
		this.mPageFragment = pageFragment;
		this.mItem = item;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		Intent i = null;
		String url = null;
		mPageFragment.setLastSelected(position);
		Log.i(TAG, "URL:"+"http://feeds.portal.example/iphone/proxiphone.php?article="+url );
		
		if (mItem.getTitle().equals("email") || mItem.getTitle().equals("mail") ) {
			i = new Intent(mPageFragment.getActivity(), MailActivity.class);
			i.putExtra("key", "Sezioni");
			i.putExtra("category", mItem.getTitle());
			url = "http://mail.portal.example/";
			i.putExtra("url", url);
		}
		else if (mItem.getTitle().equals("Informazioni")) {
			i = new Intent(mPageFragment.getActivity(), InfoActivity.class);
			i.putExtra("url", url);
		}
		
		// i stays null for an unmatched title, so such a click only changes the last selected
		// position.
		if (i!=null)
			mPageFragment.getActivity().startActivityForResult(i, 1233);
	}
	
	protected String postToWeb(NewsItem newsItem) {
		return Utils.newsToWeb(newsItem, mPageFragment.getActivity());
	}


}
