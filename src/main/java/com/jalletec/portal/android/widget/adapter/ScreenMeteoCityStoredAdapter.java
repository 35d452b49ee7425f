/*
 * Lists the cities the user has stored for weather, read on every call from the activity's
 * getCities. Each row shows the city value followed by a region name, or by the upper-cased
 * country code when no region matches. No click listener is attached, and row ids are offset by
 * TAG_ID.
 */
package com.jalletec.portal.android.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenMeteoStoredCityActivity;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portale.android.R;

/**
 * The Class ScreenMeteoCityStoredAdapter.
 */
public class ScreenMeteoCityStoredAdapter extends BaseAdapter {

	/** The tag. */
	protected static final String TAG = ScreenMeteoCityStoredAdapter.class
			.getName();

	/**
	 * Base added to the position to form each row id.
	 */
	public static final int TAG_ID = 1011;
	/** The key. */
	protected String mKey;

	/** The difference. */
	protected int difference;

	protected ScreenMeteoStoredCityActivity mActivity;

	/**
	 * Instantiates a new screen meteo stored city adapter.
	 * 
	 * @param act
	 *            the stored cities activity
	 */
	public ScreenMeteoCityStoredAdapter(
			final ScreenMeteoStoredCityActivity act) {

		mActivity = act;

	}

	@Override
	public int getCount() {
		int value = 0;
		// A null or empty list counts as 0 rows.
		if (mActivity.getCities() != null && mActivity.getCities().size() > 0)
			value = mActivity.getCities().size();
		return value;
	}

	@Override
	public MeteoCity getItem(int position) {
		MeteoCity element = null;
		if (mActivity.getCities() != null && mActivity.getCities().size() > 0) {
			// A position beyond the list throws here. getView catches it and returns null.
			element = mActivity.getCities().get(position);
		}
		return element;
	}

	@Override
	public long getItemId(int itemId) {
		return (long) itemId;
	}

	/**
	 * The lint suppression covers inflating the row with a null parent below.
	 */
	@Override
	@SuppressLint("InflateParams") 
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			final MeteoCity item = getItem(position);

			if (item != null) {
				View rowView = null;
				if (convertView == null) {

					final LayoutInflater inflater = (LayoutInflater) mActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					rowView = inflater.inflate(R.layout.row_city, null);

				} else {
					rowView = (RelativeLayout) convertView;
				}
				TextView tvCityName = (TextView) rowView
						.findViewById(R.id.tvCityName);

				String value = item.getValue();
				String[] regionsPrefix = mActivity.getResources()
						.getStringArray(R.array.regions_ita_prefix);
				String[] regions = mActivity.getResources().getStringArray(
						R.array.regions_ita);
				String state = "";

				// regionsPrefix and regions are parallel arrays, and the last prefix that equals
				// the country picks the region. The prefix array must be at least as long as
				// regions.
				for (int i = 0; i < regions.length; i++) {
					if (regionsPrefix[i].equals(item.getCountry())) {
						state = regions[i];
					}
				}
				// With no matching prefix the raw country is upper-cased, so country "de" shows as
				// "Name - DE".
				if (state.length() == 0) {
					state = item.getCountry().toUpperCase();

				}

				value = value + " - " + state;

				tvCityName.setText(value);

				// Position 2 gets id 1013, given the TAG_ID base of 1011.
				rowView.setId(position + TAG_ID);
				rowView.setTag(Integer.valueOf(position));

				return rowView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
