/*
 * Shows the trailers of a MovieTrailerDialog as a list of titles, reading the list from the dialog
 * on every call. Tapping a row starts ScreenVideoPlayerActivity with the trailer link as the "url"
 * extra, then dismisses the dialog. The row reuses the row_city layout, and its city-name field
 * carries the title.
 */
package com.jalletec.portal.android.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.ScreenVideoPlayerActivity;
import com.jalletec.portal.android.model.Trailer;
import com.jalletec.portal.android.widget.dialog.MovieTrailerDialog;
import com.jalletec.portale.android.R;

public class ScreenMovieTrailerAdapter extends BaseAdapter {

	protected static final String TAG = ScreenMovieTrailerAdapter.class.getName();
	protected MovieTrailerDialog mDialog;
	protected int difference;
	protected String mKey;

	public ScreenMovieTrailerAdapter(MovieTrailerDialog movieTrailerDialog) {
		this.mDialog = movieTrailerDialog;
	}

	@Override
	public int getCount() {
		int value = 0;

		if (this.mDialog.getTrailers() != null && this.mDialog.getTrailers().size() > 0) {
			// The count equals the list size, or 0 when the dialog has no list.
			value = this.mDialog.getTrailers().size();
		}

		return value;
	}

	@Override
	public Trailer getItem(int position) {
		Trailer element = null;

		if (this.mDialog.getTrailers() != null && this.mDialog.getTrailers().size() > 0) {
			// A position outside the list makes get throw, which getView catches.
			element = this.mDialog.getTrailers().get(position);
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

			final Trailer item = getItem(position);

			if (item != null) {

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) this.mDialog.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_city, null);
				} else {
					rowView = (RelativeLayout) convertView;
				}

				// Set trailer title
				TextView tvCityName = (TextView) rowView.findViewById(R.id.tvCityName);
				tvCityName.setText(item.getTitle());

				rowView.setId(1001 + position);
				rowView.setTag(position);

				// The listener is set again on every bind, replacing the one a recycled row
				// carried, so a click always uses the item bound last.
				rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Start Video Player
						Intent i = new Intent(mDialog.getActivity(), ScreenVideoPlayerActivity.class);
						i.putExtra("url", item.getLink());
						// The activity is started through the dialog, not directly through the
						// activity.
						mDialog.startActivity(i);
						
						// Close Popup
						final Handler h = new Handler();
						h.post(new Runnable() {
							@Override
							public void run() {
								mDialog.dismiss();
							}
						});
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the row is dropped and null is returned.
			rowView = null;
		}

		return rowView;
	}

}
