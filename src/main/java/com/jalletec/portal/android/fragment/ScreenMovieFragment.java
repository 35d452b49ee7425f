package com.jalletec.portal.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalletec.portal.android.activity.ScreenVideoPlayerActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpTheatreMovieDetailAsyncTask;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.Movie;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.model.Trailer;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.dialog.MovieTrailerDialog;
import com.jalletec.portal.android.widget.view.WebViewMovieClient;
import com.jalletec.portale.android.R;
import com.webtrekk.android.tracking.Webtrekk;

/**
 * This class shows the single movie details in screen_movie.xml layout, in interaction with the corresponding Activity
 */
public class ScreenMovieFragment extends Fragment {
	/**
	 * The tag for Debug purpose
	 */
	private static final String TAG = ScreenMovieFragment.class.getName();

	/**
	 * The movie from the list passed by the Activity
	 */
	private Movie mMovie;

	/**
	 * The theater returned from the Async Task
	 */
	private Theaterapi mTheaterApi;

	/**
	 * The Async Task to retrieve the movie details
	 */
	private HttpTheatreMovieDetailAsyncTask mTeatreAsyncTask;

	/**
	 * The WebView showing the movie details
	 */
	private WebView mWebViewMovie;

	/**
	 * The ProgressBar is visible while the movie details are loading
	 */
	private ProgressBar mProgress;

	/**
	 * Holds "JALLETEC_PREFERENCES". It is read for PREF_FONT_SIZE when the details are drawn.
	 */
	private SharedPreferences mPrefs;

	/**
	 * The constructor
	 */
	public ScreenMovieFragment() {

	}

	/**
	 * Set the layout, initialize the data, load the details
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.screen_movie, container, false);

		mProgress = (ProgressBar) rootView.findViewById(R.id.pbProgress);
		mWebViewMovie = (WebView) rootView.findViewById(R.id.wvMovie);
		mPrefs = getActivity().getSharedPreferences("JALLETEC_PREFERENCES", Activity.MODE_PRIVATE);
		// mMovie is only set by newInstance. A fragment rebuilt through the empty constructor has
		// no movie, so the activity is closed.
		if (mMovie == null) {
			final Activity act = getActivity();
			if (act != null) {
				act.finish();
			}
		} else {
			// Shows cached details at once. The download still runs afterwards to refresh the
			// cache.
			mTheaterApi = null;
			getStoredTheater();
			if (mTheaterApi != null) {
				showMovieDetails(mTheaterApi);
			}
			loadAsyncTask();

			if (mMovie != null) {
				if (mMovie.getName() != null) {
					if (mMovie.getName().length() > 0) {
						Webtrekk.trackPage(mMovie.getName(),Utils.getWebTrekkParameters());
					}
				}
			}
		}

		return rootView;
	}

	protected void getStoredTheater() {
		// The cache key is "MOVIE" plus the movie id, for example "MOVIE42".
		final KV kv = JalletecApplication.getDBHelper().getKV("MOVIE" + mMovie.getId());

		if (mMovie != null) {

			if (kv != null) {
				if (kv.getVal() != null) {
					mTheaterApi = Theaterapi.parseTheaterCityXML(kv.getVal());
				}
			}
		}
	}

	/**
	 * Called from the Activity to give a new instance to this class
	 * 
	 * @param movie
	 */
	public static ScreenMovieFragment newInstance(Movie movie) {
		final ScreenMovieFragment fragment = new ScreenMovieFragment();
		fragment.mMovie = movie;

		return fragment;
	}

	/**
	 * Loads the movie details
	 */
	protected void loadAsyncTask() {

		if (mTeatreAsyncTask != null) {
			if (mTeatreAsyncTask.isRunning()) {
				mTeatreAsyncTask.cancel(true);
				mTeatreAsyncTask.setRunning(false);
			}
		}

		if (mMovie != null) {

			if (mTeatreAsyncTask == null || !mTeatreAsyncTask.isRunning()) {
				mTeatreAsyncTask = new HttpTheatreMovieDetailAsyncTask(this, mMovie.getId());
				mTeatreAsyncTask.execute();
			}
		}
	}

	/**
	 * Callback for the Async Task
	 * 
	 * @param movie
	 *            The movie details returned by the Async Task
	 */
	public void updateView(Theaterapi movie) {
		if (movie != null) {
            // Redraws only when nothing was shown from the cache, so the page does not reload
            // under the user. The cache is still overwritten, so the next opening shows the new
            // data.
            if (mTheaterApi == null) {
		    	showMovieDetails(movie);
            }
			JalletecApplication.getDBHelper().insertKV(new KV("MOVIE" + mMovie.getId(), movie.getContent()));

			mTheaterApi = movie;
		}
	}

	/**
	 * Shows the movie details in the WebView
	 */
	protected void showMovieDetails(Theaterapi theatre) {
		final String page = Utils.movieToWeb(theatre, getActivity().getApplicationContext());
		mWebViewMovie.loadDataWithBaseURL("", page, "text/html", "UTF-8", "");
		mWebViewMovie.setWebViewClient(new WebViewMovieClient(this));

		mWebViewMovie.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);

		// The text zoom is a percentage, and 100 is the default size.
		int zoom = mPrefs.getInt("PREF_FONT_SIZE", 100);
		setFontSize(zoom);

	}

	public void playMovieTrailer(String url) {
		final Intent i = new Intent(getActivity(), ScreenVideoPlayerActivity.class);
		i.putExtra("url", url);
		getActivity().startActivity(i);
	}

	/**
	 * Needs loaded details. One trailer plays at once, several open a chooser dialog on the back
	 * stack, and none shows a toast.
	 */
	public void showDialog() {

		if(mTheaterApi.getMovie().getDetails().getTrailers() != null && mTheaterApi.getMovie().getDetails().getTrailers().size() > 0) {

			if(mTheaterApi.getMovie().getDetails().getTrailers().size() == 1) {
				final Intent i = new Intent(getActivity(), ScreenVideoPlayerActivity.class);
				i.putExtra("url", mTheaterApi.getMovie().getDetails().getTrailers().get(0).getLink());
				getActivity().startActivity(i);
			} else {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.addToBackStack(null);
				MovieTrailerDialog movieTrailerDialog = MovieTrailerDialog.newInstance(mTheaterApi.getMovie().getDetails().getTrailers());
				movieTrailerDialog.show(ft, "TAG_DIALOG");
			}


		}else {
			Toast.makeText(getActivity(), getResources().getString(R.string.theatre_trailers_error), Toast.LENGTH_SHORT).show();
		}

	}

	public void setFontSize(int zoom) {
		// setTextZoom exists from API 14. Older devices keep the default text size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWebViewMovie.getSettings().setTextZoom(zoom);
		}
	}
}
