/*
 * Shows every Previsione held by ScreenMeteoFragment except the first, one row_meteo row each.
 * getCount reports one fewer than the fragment's list, and getItem shifts each position up by one,
 * so row 0 shows list index 1. getView fills each row with these values: a drawable looked up from
 * the sky value, a day label, the minimum and maximum temperatures, and the wind text from
 * getWindText. The list is read from the fragment on every call, so rows follow whatever the
 * fragment holds at that moment.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.ScreenMeteoFragment;
import com.jalletec.portal.android.model.Previsione;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.webimage.image.WebImageView;
import com.jalletec.portale.android.R;

import org.apache.commons.io.FilenameUtils;

public class ScreenMeteoForegroundAdapter extends BaseAdapter {

	protected static final String TAG = ScreenMeteoForegroundAdapter.class.getName();
	protected LayoutInflater mInflater;
	protected int difference;
	protected String mKey;
	protected ScreenMeteoFragment mMeteoFragment;

	public ScreenMeteoForegroundAdapter(ScreenMeteoFragment meteoFragment) {
		this.mMeteoFragment = meteoFragment;
		
		// The fragment must already be attached to an activity, because getActivity() is
		// dereferenced while the adapter is being built.
		this.mInflater = (LayoutInflater) this.mMeteoFragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int value = 0;

		if (this.mMeteoFragment.getPrevisioni() != null && this.mMeteoFragment.getPrevisioni().size() > 0) {
			// The first Previsione is left out of the count: five items give 4 rows, a single item
			// gives 0, and a null or empty list also gives 0.
			value = this.mMeteoFragment.getPrevisioni().size()-1;
		}

		return value;
	}

	@Override
	public Previsione getItem(int position) {
		Previsione element = null;

		if (this.mMeteoFragment.getPrevisioni() != null && this.mMeteoFragment.getPrevisioni().size() > 0) {
			// Positions are offset by one to skip the first element: position 0 reads index 1, and
			// the last position reported by getCount (size - 2) reads index size - 1.
			element = this.mMeteoFragment.getPrevisioni().get(position+1);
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
			final Previsione item = getItem(position);

			if (item != null) {

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mMeteoFragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_meteo, null);
				} else {
					// A recycled view is reused as it is; if it is not a RelativeLayout, the cast
					// throws and the catch below returns a null row.
					rowView = (RelativeLayout) convertView;
				}



				// Set weather image
				WebImageView ivDay1 = (WebImageView) rowView.findViewById(R.id.ivDay1);
				// getBaseName drops the path and the extension, so a sky value of "a/b/x.png"
				// gives the name "meteo_x".
				final String meteoImageUri = "meteo_" + FilenameUtils.getBaseName(item.getCielo());
				// The drawable name is "meteo_" plus the base name of the sky value. getIdentifier
				// returns 0 when no drawable has that name, and then no icon is shown.
				int imageResource = this.mMeteoFragment.getResources().getIdentifier(meteoImageUri, "drawable", this.mMeteoFragment.getActivity().getPackageName());
				ivDay1.setImageDrawable(imageResource != 0 ? this.mMeteoFragment.getResources().getDrawable(imageResource) : null);
				// The tag keeps the raw sky value, not the derived drawable name.
				ivDay1.setTag(item.getCielo());

				// Set day name
				TextView tvDateDay1Name = (TextView) rowView.findViewById(R.id.tvDateDay1Name);
				// The label is the day name followed by the first two characters of the date
				// string; a date shorter than two characters throws, and the row comes back null.
				tvDateDay1Name.setText(Utils.dayName(item.getCurrentDate()) + " " + item.getCurrentDate().substring(0, 2));

				// Set min temperature
				TextView tvDay1min = (TextView) rowView.findViewById(R.id.tvDay1min);
				tvDay1min.setText(item.getTemperaturaMin());
				
				// Set max temperature
				TextView tvDay1max = (TextView) rowView.findViewById(R.id.tvDay1max);
				tvDay1max.setText(item.getTemperaturaMax());
				
				// Set wind
				TextView tvDateDay1wind = (TextView) rowView.findViewById(R.id.tvDateDay1wind);
				tvDateDay1wind.setText(getWindText(item));

				// The view id is 1001 plus the position, and the tag holds the plain position.
				rowView.setId(1001 + position);
				rowView.setTag(position);
			}
		} catch (Exception e) {
			// Any exception while binding makes getView return null instead of a row.
			e.printStackTrace();
			rowView = null;
		}

		return rowView;
	}

	private String getWindText(Previsione previsione) {
		// The text joins the meteo_wind label, ": ", the speed, " n " and the direction; for
		// example, speed 10 and direction N give "<label>: 10 n N".
		return this.mMeteoFragment.getResources().getString(R.string.meteo_wind) + ": " +  previsione.getVentoVelocita() +  " n " + previsione.getVentoDirezione();
	}


}
