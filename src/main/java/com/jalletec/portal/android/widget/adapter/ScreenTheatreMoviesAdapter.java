/*
 * Lists the movies of the hosting ScreenTheatreActivity and reads them from that activity on every
 * call, so getCount and getItem always match its current list. getView fills a row_movie row with
 * the name, a summary of screens and schedules, and a poster loaded by URL. A click on the row
 * opens ViewPagerTheaterMovieActivity with the theater id, that summary and the row position.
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
import com.jalletec.portal.android.activity.ViewPagerTheaterMovieActivity;
import com.jalletec.portal.android.model.Movie;
import com.jalletec.portal.android.model.Screen;
import com.jalletec.portal.android.widget.webimage.image.WebImageView;
import com.jalletec.portale.android.R;

/**
 * Screen theater's movies Adapter
 * 
 */
public class ScreenTheatreMoviesAdapter extends BaseAdapter {

	protected static final String TAG = ScreenTheatreMoviesAdapter.class
			.getName();
	protected ScreenTheatreActivity mActivity;
	protected String mKey;
	protected int difference;

	/**
	 * The activity is both the data source and the Context used to inflate rows and start
	 * activities.
	 */
	public ScreenTheatreMoviesAdapter(ScreenTheatreActivity screen) {
		this.mActivity = screen;
	}

	@Override
	public int getCount() {
		int value = 0;
		// A null list and an empty list both give 0 rows.
		if (mActivity.getMovies() != null && mActivity.getMovies().size() > 0) {
			value = mActivity.getMovies().size();
		}
		return value;
	}

	@Override
	public Movie getItem(int position) {
		Movie element = null;
		if (mActivity.getMovies() != null && mActivity.getMovies().size() > 0) {
			element = mActivity.getMovies().get(position);
		}
		return element;
	}

	@Override
	public long getItemId(int itemId) {
		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Movie item = getItem(position);
			if (item != null) {

				View rowView;
				LayoutInflater inflater = null;
				// Recycled rows are cast to RelativeLayout; any other view type throws, the catch
				// prints it and the row comes back null.
				if (convertView == null) {
					inflater = (LayoutInflater) mActivity.getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.row_movie, null);
				} else {
					rowView = (RelativeLayout) convertView;
				}

				String movieName = "";
				if (item.getName() != null) {
					movieName = item.getName();
				}

				TextView tvMovieName = (TextView) rowView
						.findViewById(R.id.tvMovieName);
				tvMovieName.setText(movieName);

				String screens = "";
				// Each screen adds its name, a colon, its schedule and three spaces, so two
				// screens give "A: 18:00   B: 20:30   ", trailing spaces included.
				for (Screen screen : item.getScreens()) {
					screens += screen.getName() + ": " + screen.getSchedule() + "   ";
				}

				TextView tvMovieTime = (TextView) rowView
						.findViewById(R.id.tvMovieTime);
				tvMovieTime.setText(screens);

				// Final copies let the anonymous listener capture the summary and the position
				// this row was bound with.
				final String movieTimes = screens;

				String posterURL = item.getImage();
				WebImageView ivMovieImage = (WebImageView) rowView
						.findViewById(R.id.ivMovieImage);
				ivMovieImage.setImageWithURL(mActivity, posterURL, mActivity
						.getResources().getDrawable(R.drawable.shape_header_button));
				ivMovieImage.setTag(item.getImage());

				// Row ids start at 1001, so position 0 gets id 1001.
				rowView.setId(position + 1001);
				rowView.setTag(position);
				final int moviePosition = position;
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mActivity,
								ViewPagerTheaterMovieActivity.class);

						intent.putExtra("INTENT_EXTRA_THEATER_ID",
								mActivity.getTheaterID());
						intent.putExtra("INTENT_EXTRA_MOVIE_TIMES", movieTimes);
						intent.putExtra("INTENT_EXTRA_POSITION", moviePosition);
						mActivity.startActivity(intent);

					}
				});
				return rowView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no movie exists at the position or when any step above threw.
		return null;
	}
}
