/*
 * Pages through the movies of the theater held by a Theaterapi, building a ScreenMovieFragment for
 * each movie and using the movie name as the page title. The list is read from the Theaterapi on
 * every call, and POSITION_NONE makes the pager rebuild its pages on notifyDataSetChanged. The
 * share helpers turn a movie into a title, or into share text with its length and screens, using
 * strings from the hosting activity's resources. The page-change callbacks only log.
 */
package com.jalletec.portal.android.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalletec.portal.android.activity.ViewPagerTheaterMovieActivity;
import com.jalletec.portal.android.fragment.ScreenMovieFragment;
import com.jalletec.portal.android.model.Movie;
import com.jalletec.portal.android.model.Screen;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portale.android.R;

/**
 * Adapter allows the user to navigate theater's movies.
 * 
 */
public class ViewPagerTheaterMovieFragmentAdapter extends
		FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private static final String TAG = ViewPagerTheaterMovieFragmentAdapter.class
			.getName();
	private ViewPagerTheaterMovieActivity mActivity;
	private Theaterapi mTheaterApi;
	private int mPosition;

	public ViewPagerTheaterMovieFragmentAdapter(
			ViewPagerTheaterMovieActivity activity, Theaterapi theaterApi,
			int position) {
		// Fragments are managed by the activity's support FragmentManager.
		super(activity.getSupportFragmentManager());
		this.mActivity = activity;
		this.mTheaterApi = theaterApi;
		this.mPosition = position;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment screenFragment = null;

		// With no movies this returns null; the modulo below needs a non-empty list.
		if (mTheaterApi.getTheater().getMovies() != null
				&& mTheaterApi.getTheater().getMovies().size() > 0) {

			Movie element = mTheaterApi
					.getTheater()
					.getMovies()
					.get(position
							% mTheaterApi.getTheater().getMovies().size());
			screenFragment = ScreenMovieFragment.newInstance(element);

		}

		return screenFragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Needs at least one movie: with zero, the modulo throws ArithmeticException.
		return mTheaterApi.getTheater().getMovies()
				.get(position % mTheaterApi.getTheater().getMovies().size())
				.getName();
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null Theaterapi gives 0 pages; a null theater or a null movie list throws here.
		if (mTheaterApi != null)
			count = mTheaterApi.getTheater().getMovies().size();
		return count;
	}

	@Override
	public void onPageSelected(int position) {
		LogUtils.i(TAG, "Page: " + position);

	}

	@Override
	public void onPageScrollStateChanged(int position) {
		LogUtils.i(TAG, "Page scroll: " + position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		LogUtils.i(TAG, "Page scrolled: " + position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public String getPostTitle(int i) {

		String postTitle = null;
		Movie element = mTheaterApi.getTheater().getMovies()
				.get(i % mTheaterApi.getTheater().getMovies().size());
		if (element != null) {
			postTitle = element.getName();

		}
		return postTitle;
	}

	/**
	 * Returns the movie name, plus the length label when the length is positive, then the screens
	 * with their seats and showtimes.
	 */
	public String getPostShare(int i) {

		String postTitle = null;

		Movie element = mTheaterApi.getTheater().getMovies()
				.get(i % mTheaterApi.getTheater().getMovies().size());

		if (element != null) {
			postTitle = element.getName();

			// The length must be a numeric string, or parseInt throws NumberFormatException; a
			// length of 0 or below adds no label.
			if (Integer.parseInt(element.getLength()) > 0)
				postTitle += " "
						+ mActivity.getResources().getString(
								R.string.theatre_movie_length) + " : "
						+ element.getLength();

			String screens = "";

			// Each screen adds its name, seats and schedule, each after its resource label, then a
			// trailing space; with labels Name, Seats and Schedule this gives "Name: A Seats: 120
			// Schedule: 18:00 ".
			for (Screen screen : element.getScreens()) {

				screens += mActivity.getResources().getString(
						R.string.theatre_screen_name)
						+ ": " + screen.getName();
				screens += " "
						+ mActivity.getResources().getString(
								R.string.theatre_screen_seats)
						+ ": " + screen.getSeats();
				screens += " "
						+ mActivity.getResources().getString(
								R.string.theatre_screen_schedule)
						+ ": " + screen.getSchedule() + " ";
			}

			// The main-title label and a dash are prefixed only when at least one screen was
			// added, so the movie name is followed by " Title - Name: A ...".
			if (screens.length() > 0)
				screens = " "
						+ mActivity.getResources().getString(
								R.string.theatre_screen_main_title)
						+ " - " + screens;
			postTitle += screens;

		}

		return postTitle;
	}

}
