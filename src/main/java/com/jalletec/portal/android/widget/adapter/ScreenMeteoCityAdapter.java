/*
 * Lists the cities found by a weather city search. The list is re-read from the activity's
 * getCities on every call, so the adapter always shows the activity's current list. Each row shows
 * the city value followed by a region name, or by the upper-cased country code when no region
 * matches. Clicks go to ScreenMeteoListClickListner with the row position.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenMeteoSearchCityActivity;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.widget.listner.ScreenMeteoListClickListner;
import com.jalletec.portale.android.R;

/**
 * The Class ScreenMeteoCityAdapter.
 */
public class ScreenMeteoCityAdapter extends BaseAdapter {

	/** The tag. */
	protected static final String TAG = ScreenMeteoCityAdapter.class.getName();

	/** The key. */
	protected String mKey;

	/** The difference. */
	protected int difference;

	protected ScreenMeteoSearchCityActivity mActivity;

	/**
	 * Instantiates a new screen meteo city adapter.
	 * 
	 * @param act
	 *            the city search activity
	 */
	public ScreenMeteoCityAdapter(final ScreenMeteoSearchCityActivity act) {

		mActivity = act;

	}

	@Override
	public int getCount() {
		// A null or empty list counts as 0 rows.
		int value = 0;
		if (mActivity.getCities() != null && mActivity.getCities().size() > 0)
			value = mActivity.getCities().size();
		return value;
	}

	@Override
	public MeteoCity getItem(int position) {
		MeteoCity element = null;
		// A position beyond the list throws here. getView catches it and returns null.
		if (mActivity.getCities() != null && mActivity.getCities().size() > 0) {
			element = mActivity.getCities().get(position);
		}
		return element;
	}

	@Override
	public long getItemId(int itemId) {
		return (long) itemId;
	}

	@Override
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

				// regionsPrefix and regions are parallel arrays, and the region at the index whose
				// prefix equals the country is chosen. If several prefixes match, the last one
				// wins. The loop is bounded by regions.length, so the prefix array must be at
				// least that long.
				for (int i = 0; i < regions.length; i++) {
					if (regionsPrefix[i].equals(item.getCountry())) {
						state = regions[i];
					}
				}
				// With no matching prefix the raw country is upper-cased, so a city with country
				// "fr" shows as "Name - FR".
				if (state.length() == 0) {
					state = item.getCountry().toUpperCase();

				}

				value = value + " - " + state;

				tvCityName.setText(value);

				// The id offset is 1001, so position 0 gets id 1001.
				rowView.setId(position + 1001);
				rowView.setTag(Integer.valueOf(position));

				rowView.setOnClickListener(new ScreenMeteoListClickListner(
						mActivity, position));
				return rowView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
