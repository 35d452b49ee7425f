/*
 * Lists video categories from a List that the adapter holds itself and shows each name in a reused
 * row_city row. The list starts empty and is replaced through setVideoCategories. The
 * ScreenVideoCategoryActivity serves only as the Context for inflating rows.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenVideoCategoryActivity;
import com.jalletec.portal.android.model.VideoCategory;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Video categories screen's Adapter
 * 
 */
public class ScreenVideoCategoryAdapter extends BaseAdapter {

	protected static final String TAG = ScreenVideoCategoryAdapter.class
			.getName();
	protected ScreenVideoCategoryActivity mAct;
	protected String mKey;
	protected int difference;

	/**
	 * Not null after construction; setVideoCategories must not pass null, because getCount calls
	 * size on this list.
	 */
	private List<VideoCategory> mCategories;

	public ScreenVideoCategoryAdapter(ScreenVideoCategoryActivity screen) {
		this.mAct = screen;
		mCategories = new ArrayList<VideoCategory>();

	}

	@Override
	public int getCount() {

		return mCategories.size();
	}

	@Override
	public VideoCategory getItem(int position) {

		// A position outside the list throws IndexOutOfBoundsException; getView catches it and
		// returns null.
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}

	public void setVideoCategories(List<VideoCategory> mCat) {
		// Keeps the caller's list by reference and does not call notifyDataSetChanged, so the
		// caller must trigger the refresh.
		this.mCategories = mCat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		try {
			// Without an activity there is no Context to inflate with, so null is returned.
			if (mAct != null) {
				VideoCategory item = getItem(position);
				// A category without a name gets a row with an empty name, so rows and
				// categories stay aligned.
				String categoryName = item.getName() != null ? item.getName() : "";
				View rowView;
				LayoutInflater inflater = null;
				if (convertView == null) {
					inflater = (LayoutInflater) mAct
							.getApplicationContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_city, null);
				} else {
					// Recycled rows are cast to RelativeLayout; any other view type throws and the
					// row comes back null.
					rowView = (RelativeLayout) convertView;
				}

				TextView tvCategory = (TextView) rowView
						.findViewById(R.id.tvCityName);
				tvCategory.setText(categoryName);

				// Ids start at 1001, so position 0 gets 1001.
				rowView.setId(position + 1001);
				rowView.setTag(position);

				view = rowView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
