/*
 * Lists the region names from the regions_ita string array, one row_city row per name, for
 * ScreenSearchRegionActivity. The array is loaded once in the constructor, so the count and the
 * items stay fixed for the adapter's lifetime.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenSearchRegionActivity;
import com.jalletec.portale.android.R;

public class ScreenSectionAreaAdapter extends BaseAdapter {

	protected static final String TAG = ScreenSectionAreaAdapter.class.getName();
	protected ScreenSearchRegionActivity mAct;
	protected int difference;
	protected String mKey;
	protected String[] regions;

	public ScreenSectionAreaAdapter(ScreenSearchRegionActivity screenSearchRegionActivity) {
		this.mAct = screenSearchRegionActivity;
		// The activity's resources must be available here; later resource changes are not picked
		// up.
		this.regions = mAct.getResources().getStringArray(R.array.regions_ita);
	}

	@Override
	public int getCount() {
		return regions.length;
	}

	@Override
	public String getItem(int position) {
		// A position outside the array throws ArrayIndexOutOfBoundsException, which getView
		// catches and turns into a null row.
		return regions[position];
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// Without an activity no row can be inflated, so null is returned at once.
		if (this.mAct == null) return null;

		// Inflate template layout
		try {
			final String item = getItem(position);

			if (item != null) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mAct.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_city, null);
				} else {
					// A recycled view that is not a RelativeLayout fails this cast and yields a
					// null row.
					rowView = (RelativeLayout) convertView;
				}

				// Set region name
				TextView tvCityName = (TextView) rowView.findViewById(R.id.tvCityName);
				tvCityName.setText(item);

				// The view id is 1001 plus the position; the tag holds the position.
				rowView.setId(1001 + position);
				rowView.setTag(position);

			}
		} catch (Exception e) {
			e.printStackTrace();
			rowView = null;
		}

		return rowView;
	}

}
