/*
 * A ScreenBaseListAdapter under the key "Ultimora" that hides the category label on every row.
 */
package com.jalletec.portal.android.widget.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.ScreenListFragment;
import com.jalletec.portal.android.model.NewsItem;

public class ScreenNewsFlashListAdapter extends ScreenBaseListAdapter {

	public ScreenNewsFlashListAdapter(ScreenListFragment pageFragment) {
		super(pageFragment, "Ultimora");
	}
	
	@Override
	protected void showCategory(TextView tvCategory, NewsItem item) {
		// Hide Category
		tvCategory.setVisibility(View.GONE);
	}
	
}
