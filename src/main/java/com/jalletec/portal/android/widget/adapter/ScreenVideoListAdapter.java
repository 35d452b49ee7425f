/*
 * Specialises ScreenBaseListAdapter for video rows by supplying its hooks: a
 * ScreenVideoListClickListner for each row, a visible play icon and a category label.
 */
package com.jalletec.portal.android.widget.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.ScreenListFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.widget.listner.ScreenListClickListner;
import com.jalletec.portal.android.widget.listner.ScreenVideoListClickListner;
import com.jalletec.portale.android.R;

/**
 * Screen video list Adapter
 * 
 */
public class ScreenVideoListAdapter extends ScreenBaseListAdapter {

	public ScreenVideoListAdapter(ScreenListFragment pageFragment,
			String category) {
		super(pageFragment, category);
	}

	@Override
	protected ScreenListClickListner getClickListner(int position) {
		// The listener receives mKey as it is at creation; a later setCategory does not change
		// listeners already created.
		return new ScreenVideoListClickListner(mPageFragment, mKey, position);
	}

	@Override
	protected void showCustomViews(View rowView) {
		ImageView ivRowPlayImage = (ImageView) rowView
				.findViewById(R.id.ivRowPlayImage);
		ivRowPlayImage.setVisibility(View.VISIBLE);

	}

	@Override
	protected void showCategory(TextView tvCategory, NewsItem item) {
		// The label appears only when the key is exactly "Video" and a category exists; the name
		// is upper-cased and passed through Html.fromHtml, so markup and entities in it are
		// rendered.
		if (mKey.equals("Video") && item.getCategory() != null) {
			// put category name
			tvCategory.setText(Html.fromHtml("" + item.getCategory()
					.toUpperCase()));
			tvCategory.setVisibility(View.VISIBLE);
		} else {
			tvCategory.setVisibility(View.GONE);
		}

	}

	public void setCategory(String category) {
		mKey = category;
	}

}
