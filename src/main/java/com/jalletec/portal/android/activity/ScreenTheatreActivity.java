/*
 * Shows one theater's details and its movies, for the theater ID given in the
 * INTENT_EXTRA_THEATER_ID extra. onCreate hides the list behind a progress bar and starts
 * HttpTheatreDetailAsyncTask for that ID. updateView takes the loaded Theaterapi, fills in the
 * name, phone, address and optional distance, caches the raw content and refreshes the movie
 * adapter. A null result shows the not-available panel instead. Until a matching result is loaded,
 * the getters return null or an empty string.
 */
package com.jalletec.portal.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.http.HttpTheatreDetailAsyncTask;
import com.jalletec.portal.android.model.Gps;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.Movie;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenMeteoCityAdapter;
import com.jalletec.portal.android.widget.adapter.ScreenTheatreMoviesAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.List;

public class ScreenTheatreActivity extends JalletecFragmentActivity {

	private static final String TAG = ScreenTheatreActivity.class.getName();

	private JalletecListView mLvTheater;
	private ScreenTheatreMoviesAdapter mAdapter;
	private Theaterapi mTheaterApi;
	private Gps mGps;
	protected ScreenMeteoCityAdapter mSearchAdapter;
	protected Handler mHandler;

	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;


	protected int mLastCount;	
	private String mTheaterId;
	private RelativeLayout mRlTheaterNotVisible;
	private ProgressBar mProgress;
	private HttpTheatreDetailAsyncTask mTeatreAsyncTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_search_theater);
		setCustomActionBar();
		mLvTheater = (JalletecListView) findViewById(R.id.lvTheater);
		mAdapter = new ScreenTheatreMoviesAdapter(this);	
		mLvTheater.setAdapter(mAdapter);
		mRlTheaterNotVisible = (RelativeLayout)findViewById(R.id.rlTheaterNotVisible);
		((TextView)findViewById(R.id.tvTheaterDoSearch)).setText(R.string.theatre_not_show);
		
		mProgress = (ProgressBar)findViewById(R.id.pbProgress);
		mLvTheater.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		
		// An empty Theaterapi, so getters called before the load do not dereference a null
		// mTheaterApi.
		mTheaterApi = new Theaterapi();
		mHandler = new Handler();
		mTheaterId = getIntent().getStringExtra("INTENT_EXTRA_THEATER_ID");
		loadAsyncTask();
		
		// The stored device position, used by updateView for the distance; when it is null, no
		// distance is shown.
		mGps = JalletecApplication.getDBHelper().getGps();		
		
		
	}

	private void setCustomActionBar() {
		//setting up the style of the bar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});	
		
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);

	}

	public List<Movie> getMovies() {
		List<Movie> movieList = null;		
		// Movies are returned only when the loaded theater's ID equals the requested one, so data
		// for another theater yields null.
		if (mTheaterApi != null && mTheaterApi.getTheater() != null&&mTheaterApi.getTheater().getId().equals(mTheaterId)) {
			movieList = mTheaterApi.getTheater().getMovies();
		}

		return movieList;
	}

	public String getTheaterID() {
		String cTheaterID = null;		
		// Same ID match as getMovies: the result is null until the loaded theater is the requested
		// one.
		if (mTheaterApi != null && mTheaterApi.getTheater() != null&&mTheaterApi.getTheater().getId().equals(mTheaterId)) {
			cTheaterID = mTheaterId;
		} 
		return cTheaterID;
	}	
	
	protected void loadAsyncTask() {
		
		mLvTheater.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		// A running task is cancelled and marked not running, so the next check passes and the
		// call starts a fresh task for mTheaterId.
		if(mTeatreAsyncTask!=null && mTeatreAsyncTask.isRunning()) 
		{
			mTeatreAsyncTask.cancel(true);
			mTeatreAsyncTask.setRunning(false);
		}
		if (mTeatreAsyncTask == null || !mTeatreAsyncTask.isRunning()) {
			mTeatreAsyncTask = new HttpTheatreDetailAsyncTask(this, mTheaterId);
			mTeatreAsyncTask.execute();
		} 
	}
	
	public void updateView(Theaterapi theaterApi) {
		// The loading state ends here for both outcomes, before the null check: the list is shown
		// and the progress bar hidden.
		mLvTheater.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		
		
		if (theaterApi != null) {
			mTheaterApi = theaterApi;
			
			mRlTheaterNotVisible.setVisibility(View.GONE);			
			findViewById(R.id.rlTheaterContainer).setVisibility(View.VISIBLE);
			
			TextView tvTheatreName = (TextView)findViewById(R.id.tvTheatreName);
			tvTheatreName.setText(mTheaterApi.getTheater().getDetails().getName());
			
			TextView tvTheaterPhoneNumber = (TextView)findViewById(R.id.tvTheaterPhoneNumber);
			tvTheaterPhoneNumber.setText(mTheaterApi.getTheater().getDetails().getPhone());
			
			tvTheaterPhoneNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// Dials whatever text the phone view shows, prefixed with tel:.
					callIntent.setData(Uri.parse("tel:" + ((TextView)v).getText()));
					startActivity(callIntent);
				}
			});
			TextView tvAddress = (TextView)findViewById(R.id.tvAddress);
			// Built as address - town (county); for example, address Main St 1, town B and county
			// C give Main St 1 - B (C).
			tvAddress.setText(mTheaterApi.getTheater().getDetails().getAddress()+" - "+mTheaterApi.getTheater().getDetails().getTown()+" ("+mTheaterApi.getTheater().getDetails().getCounty()+")");
			
			// A distance is attempted only with a stored device position and both theater
			// coordinates present; otherwise tvDistance is left as the layout set it.
			if( mGps != null &&
				mTheaterApi.getTheater().getDetails().getGps() != null &&
				mTheaterApi.getTheater().getDetails().getGps().getLatitude() != null && mTheaterApi.getTheater().getDetails().getGps().getLongitude() != null )
			{
				TextView tvDistance = (TextView)findViewById(R.id.tvDistance);
				// An empty coordinate string leaves 0, so the distance is measured to latitude 0,
				// longitude 0. A non-numeric one hides the distance.
				double cLatitude = 0, cLongitude = 0;
				try {
					if (mTheaterApi.getTheater().getDetails().getGps().getLatitude().length() >0 )
						cLatitude = Double.parseDouble(mTheaterApi.getTheater().getDetails().getGps().getLatitude());
					if (mTheaterApi.getTheater().getDetails().getGps().getLongitude().length() >0 )
						cLongitude = Double.parseDouble(mTheaterApi.getTheater().getDetails().getGps().getLongitude());
					// Unparseable stored device coordinates also throw NumberFormatException and
					// hide the distance.
					float cDistcance = Utils.distanceBetween(Double.parseDouble(mGps.getLatitude()), Double.parseDouble(mGps.getLongitude()), cLatitude, cLongitude);			
					// The result is divided by 1000 before formatting with the #.# pattern and the
					// km label, so a value of 12345 is formatted as 12.345.
					tvDistance.setText(getResources().getString(R.string.theatre_distance_from) +" "+ Utils.customFormat("#.#", cDistcance /1000) +" "+ getResources().getString(R.string.theatre_distance_km));
					tvDistance.setVisibility(View.VISIBLE);
				} catch (NumberFormatException e) {
					tvDistance.setVisibility(View.GONE);
				}
			}
			//cache the theater content
			JalletecApplication.getDBHelper().insertKV(new KV("THEATER"+mTheaterId, mTheaterApi.getContent()));
			
			// Notifies the movie adapter after mTheaterApi is replaced, so the list redraws from
			// the new data.
			mAdapter.notifyDataSetChanged();
		}else{
			// A null result keeps the earlier mTheaterApi and only shows the not-available panel.
			mRlTheaterNotVisible.setVisibility(View.VISIBLE);
		}	
	}

	public String getTheaterName() {
		// Each of these three getters returns an empty string, never null, when any link from
		// mTheaterApi down to the field is missing.
		String ret = "";
		if (mTheaterApi != null&&
				mTheaterApi.getTheater() != null&&
				mTheaterApi.getTheater().getDetails() != null&&
				mTheaterApi.getTheater().getDetails().getName() != null)
		{
			ret = mTheaterApi.getTheater().getDetails().getName();
		}
		return ret;
	}
	
	public String getTheaterPhone() {
		String ret = "";
		if (mTheaterApi != null&&
				mTheaterApi.getTheater() != null&&
				mTheaterApi.getTheater().getDetails() != null&&
				mTheaterApi.getTheater().getDetails().getPhone() != null)
		{
			ret = mTheaterApi.getTheater().getDetails().getPhone();
		}
		return ret;
	}
	
	public String getTheaterAddress() {
		String ret = "";
		if (mTheaterApi != null&&
				mTheaterApi.getTheater() != null&&
				mTheaterApi.getTheater().getDetails() != null&&
				mTheaterApi.getTheater().getDetails().getAddress() != null)
		{
			ret = mTheaterApi.getTheater().getDetails().getAddress();
		}
		return ret;
	}

}
