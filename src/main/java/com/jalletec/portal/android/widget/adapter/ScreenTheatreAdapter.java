/*
 * Lists the theaters held by ScreenTheaterFragment as row_theatre rows showing the name, an
 * address line and, when it can be computed, the distance from the fragment's geo position.
 * Tapping a row opens ScreenTheatreActivity with the theater id. The list and the position are
 * read from the fragment on every bind.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenTheatreActivity;
import com.jalletec.portal.android.fragment.ScreenTheaterFragment;
import com.jalletec.portal.android.model.Previsione;
import com.jalletec.portal.android.model.Theater;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

public class ScreenTheatreAdapter extends BaseAdapter {

	protected static final String TAG = ScreenTheatreAdapter.class.getName();
	protected LayoutInflater mInflater;
	protected ScreenTheaterFragment mFragment;
	protected int difference;
	protected String mKey;

	public ScreenTheatreAdapter(ScreenTheaterFragment screenTheatreFragment) {
		this.mFragment = screenTheatreFragment;
		
		this.mInflater = (LayoutInflater) this.mFragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int value = 0;

		if (this.mFragment.getTheaters() != null && this.mFragment.getTheaters().size() > 0) {
			// The count is the list size, or 0 when the fragment has no list.
			value = this.mFragment.getTheaters().size();
		}

		return value;
	}

	@Override
	public Theater getItem(int position) {
		Theater element = null;

		if (this.mFragment.getTheaters() != null && this.mFragment.getTheaters().size() > 0) {
			// A position outside the list throws, which getView catches, giving a null row.
			element = this.mFragment.getTheaters().get(position);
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
			final Theater item = getItem(position);

			if (item != null) {

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mFragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_theatre, null);
				} else {
					rowView = (RelativeLayout) convertView;
				}

				// Set theatre name
				TextView tvTheatreName = (TextView) rowView.findViewById(R.id.tvTheatreName);
				// getDetails() must return non-null; otherwise the exception leaves the row null.
				tvTheatreName.setText(item.getDetails().getName());
				
				// Set address
				TextView tvAddress = (TextView) rowView.findViewById(R.id.tvAddress);
				// The line reads "address - town (county)", e.g. "A - B (C)".
				tvAddress.setText(item.getDetails().getAddress() + " - " + item.getDetails().getTown() + " (" + item.getDetails().getCounty() + ")");
				
				// Distance is shown only when the user position and both theatre coordinate
				// strings are non-null; otherwise it is hidden, also on a recycled row.
				TextView tvDistance = (TextView) rowView.findViewById(R.id.tvDistance);
				// The row is hidden first, so a recycled row that showed a distance does not keep
				// it for a theater without one.
				tvDistance.setVisibility(View.GONE);
				if (this.mFragment.getGeoPosition() != null && item.getDetails().getGps() != null && item.getDetails().getGps().getLatitude() != null && item.getDetails().getGps().getLongitude() != null) {
					// Set distance from user
					// An empty coordinate string leaves 0 in place. A non-numeric one leaves the
					// distance hidden.
					double cLatitude = 0;
					double cLongitude = 0;
					try {
						if (item.getDetails().getGps().getLatitude().length() > 0) {
							cLatitude = Double.parseDouble(item.getDetails().getGps().getLatitude());
						}
						
						if (item.getDetails().getGps().getLongitude().length() > 0) {
							cLongitude = Double.parseDouble(item.getDetails().getGps().getLongitude());
						}
						// The user's coordinates come from the fragment's geo position; missing
						// theater coordinates have stayed 0 from above.
						float cDistcance = Utils.distanceBetween(this.mFragment.getGeoPosition().getLatitude(), this.mFragment.getGeoPosition().getLongitude(), cLatitude, cLongitude);
						// The distance is divided by 1000 before being formatted with "#.#"
						// between the two resource strings; for example, 2345 becomes 2.345 before
						// formatting.
						tvDistance.setText((this.mFragment.getResources().getString(R.string.theatre_distance_from) + " " + Utils.customFormat("#.#", cDistcance / 1000) + " " + this.mFragment.getResources().getString(R.string.theatre_distance_km)));
						// The label is made visible only after parsing and formatting have
						// succeeded.
						tvDistance.setVisibility(View.VISIBLE);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				rowView.setId(1001 + position);
				rowView.setTag(position);

				rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(mFragment.getActivity(), ScreenTheatreActivity.class);
						// The theater id travels under the extra key "INTENT_EXTRA_THEATER_ID".
						i.putExtra("INTENT_EXTRA_THEATER_ID", item.getId());
						mFragment.getActivity().startActivity(i);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception during binding returns a null row.
			rowView = null;
		}

		return rowView;
	}

	private String getWindText(Previsione previsione) {
		return this.mFragment.getResources().getString(R.string.meteo_wind) + ": " +  previsione.getVentoVelocita() +  " " + previsione.getVentoDirezione();
	}


}
