/*
 * Lists the Prov entries of ScreenTheaterSearchCityActivity as row_city rows showing the city and
 * its sign. The list is read from the activity on every call, so the rows follow its current
 * content. The adapter sets no click handling on its rows.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenTheaterSearchCityActivity;
import com.jalletec.portal.android.model.Prov;
import com.jalletec.portale.android.R;

public class ScreenTheatreCityAdapter extends BaseAdapter {

	protected static final String TAG = ScreenTheatreCityAdapter.class.getName();
	protected int difference;
	protected String mKey;
	protected ScreenTheaterSearchCityActivity mAct;

	public ScreenTheatreCityAdapter(ScreenTheaterSearchCityActivity screenSearchTheatreCityActivity) {
		this.mAct = screenSearchTheatreCityActivity;
	}

	@Override
	public int getCount() {
		int value = 0;

		if (this.mAct.getCities() != null && this.mAct.getCities().size() > 0) {
			// The count is the list size, or 0 when the activity has no list.
			value = this.mAct.getCities().size();
		}

		return value;
	}

	@Override
	public Prov getItem(int position) {
		Prov element = null;

		if (this.mAct.getCities() != null && this.mAct.getCities().size() > 0) {
			// A position outside the list throws; getView catches it and returns null.
			element = this.mAct.getCities().get(position);
		}

		return element;
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		// Inflate template layout
		try {
			final Prov item = getItem(position);

			if (item != null) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mAct.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_city, null);
				} else {
					// A recycled view that is not a RelativeLayout fails this cast and yields a
					// null row.
					rowView = (RelativeLayout) convertView;
				}

				// Set CITY NAME
				TextView tvCityName = (TextView) rowView.findViewById(R.id.tvCityName);
				// The text is the city, " - ", then the sign: city A with sign B shows "A - B".
				tvCityName.setText(item.getCity() + " - " + item.getSign());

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
