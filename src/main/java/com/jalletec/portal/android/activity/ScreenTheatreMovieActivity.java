/*
 * Shows one movie at one theatre. The theatre name, phone, address and show times come straight
 * from the launch intent extras, while the movie details are fetched by
 * HttpTheatreMovieDetailAsyncTask and shown as HTML in a WebView. It extends AppCompatActivity
 * directly, not JalletecFragmentActivity, so it has no push, ad or tracking handling. Of its
 * IPageFragment methods, only getActivity and getPreferences return data; the timeline and
 * selection methods do nothing or return null.
 */
package com.jalletec.portal.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.http.HttpTheatreMovieDetailAsyncTask;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

public class ScreenTheatreMovieActivity
	extends AppCompatActivity
	implements IPageFragment {
	private static final String TAG = ScreenTheatreMovieActivity.class.getName();
	private ProgressBar mProgress;
	private WebView mWebViewMovie;
	/**
	 * Id sent to the detail task; null when the launch intent lacks the extra.
	 */
	private String mMovieId;
	private String mMovieTimes;
	private String mTheaterName;
	/**
	 * Assigned only at the end of onCreate, after loadAsyncTask has started, so getPreferences
	 * returns null before that point.
	 */
	private SharedPreferences mPrefs;
	private String mTheaterAddress;
    private String mTheaterPhone;
	private HttpTheatreMovieDetailAsyncTask mTeatreAsyncTask;

	protected Handler mHandler;
	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;
	protected int mLastCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_movie);
		setCustomActionBar();
		mProgress = (ProgressBar) findViewById(R.id.pbProgress);
		mWebViewMovie = (WebView) findViewById(R.id.wvMovie);
		Intent i = getIntent();
		// A missing extra yields null, which TextView.setText shows as empty text.
		mMovieId = i.getStringExtra("INTENT_EXTRA_MOVIE_ID");
		mMovieTimes = i.getStringExtra("INTENT_EXTRA_MOVIE_TIMES");
		mTheaterName = i.getStringExtra("INTENT_EXTRA_THEATER_NAME");
        mTheaterPhone = i.getStringExtra("INTENT_EXTRA_THEATER_PHONE");
        mTheaterAddress = i.getStringExtra("INTENT_EXTRA_THEATER_ADDRESS");
		RelativeLayout rlTheaterContainer = (RelativeLayout) findViewById(R.id.rlTheaterContainer);
		rlTheaterContainer.setVisibility(View.VISIBLE);
		TextView tvTheatreName = (TextView) findViewById(R.id.tvTheatreName);
		tvTheatreName.setText(mTheaterName);
        TextView tvTheaterPhoneNumber = (TextView) findViewById(R.id.tvTheaterPhoneNumber);
        tvTheaterPhoneNumber.setText(mTheaterPhone);
		TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setText(mTheaterAddress);
        TextView tvTimes = (TextView)findViewById(R.id.tvTimes);
        tvTimes.setText(mMovieTimes);
		// The progress bar stays visible until updateView(Theaterapi) hides it.
		loadAsyncTask();
		mPrefs = getSharedPreferences("JALLETEC_PREFERENCES",
			Context.MODE_PRIVATE);
	}

	private void setCustomActionBar() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		// Disable the default and enable the custom
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//hide the menu button
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
	}

	protected void loadAsyncTask() {
		// A running task is cancelled and marked stopped first. The check below then passes and a
		// single new task for mMovieId is started and tracked.
		if (mTeatreAsyncTask!= null && mTeatreAsyncTask.isRunning()) {
			mTeatreAsyncTask.cancel(true);
			mTeatreAsyncTask.setRunning(false);
		}
		if (mTeatreAsyncTask == null || !mTeatreAsyncTask.isRunning()) {
			mTeatreAsyncTask = new HttpTheatreMovieDetailAsyncTask(this, mMovieId);
			mTeatreAsyncTask.execute();
		}
	}

    public void updateView(Theaterapi theaterApi) {
        // The progress bar is hidden on every result, but only a non-null Theaterapi fills the
        // page; on null the WebView keeps its earlier state.
        mProgress.setVisibility(View.GONE);

        if (theaterApi != null) {
            String post = Utils.movieToWeb(theaterApi, this.getApplicationContext());
            // The HTML built by Utils.movieToWeb is passed as a UTF-8 string rather than loaded
            // from a URL.
            mWebViewMovie.loadDataWithBaseURL("", post, "text/html", "UTF-8", "");
            mWebViewMovie.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * No timeline is used on this screen, so this does nothing.
	 */
	@Override
	public void updateView(TimeLine timeline, boolean fromDB) {

	}

	@Override
	public TimeLine getTimeline() {
		return null;
	}

	@Override
	public Activity getActivity() {
		// The interface's activity accessor simply returns this activity.
		return this;
	}

	@Override
	public void setLastSelected(int selectedItem) {

	}

	@Override
	public SharedPreferences getPreferences() {
		return mPrefs;
	}
}
