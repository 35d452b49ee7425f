/*
 * Shows one theater's name, phone and address above a swipeable pager of its movies, using theater
 * data parsed from an XML record cached in the local database under the theater id. onCreate reads
 * the intent extras, loads the stored theater, fills the header views, then builds the pager
 * adapter from the parsed theater and the starting position. Changing page rewrites the times line
 * from the selected movie's screens. Action bar buttons go back, open a share dialog for the
 * current page, or step a stored font size between 100 and 140 and refresh the adapter.
 */
package com.jalletec.portal.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.Movie;
import com.jalletec.portal.android.model.Screen;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.widget.adapter.ViewPagerTheaterMovieFragmentAdapter;
import com.jalletec.portal.android.widget.dialog.ShareDialog;
import com.jalletec.portale.android.R;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.webtrekk.android.tracking.Webtrekk;

import java.util.List;

public class ViewPagerTheaterMovieActivity extends JalletecFragmentActivity {

	protected static final String TAG = ViewPagerTheaterMovieActivity.class.getName();

	/**
	 * mMovieTimes is shown only until the first page change, after which the times text is rebuilt
	 * from the selected movie's screens.
	 */
	private String mTheaterId,mMovieTimes;
	private String mTheaterName="",mTheaterPhone="",mTheaterAddress="";
	private ViewPagerTheaterMovieFragmentAdapter mAdapter;
	private ViewPager mPager;
	private SharedPreferences mPrefs;	
	private SharedPreferences.Editor mEditor;
	/**
	 * Index of the movie to show first; 0 when the intent carries no position extra.
	 */
	private int mPosition;
	private Theaterapi mTheaterApi;
	private TextView mTvTimes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_pager_movie_viewer);

		mPrefs = getSharedPreferences("JALLETEC_PREFERENCES",Context.MODE_PRIVATE);
		// The editor is kept for updateCurrentPage, which writes the font size chosen with the
		// zoom buttons.
		mEditor = mPrefs.edit();

		// The action bar handlers read mPrefs, mAdapter and mPager only when clicked, so fields
		// assigned later in onCreate are set by then.
		setCustomActionBar();

		Intent i = getIntent();
		mTheaterId = i.getStringExtra("INTENT_EXTRA_THEATER_ID");
		mMovieTimes = i.getStringExtra("INTENT_EXTRA_MOVIE_TIMES");
		mPosition = i.getIntExtra("INTENT_EXTRA_POSITION",0);
		
		// Must run after mTheaterId is read, since the database key is built from it; if no record
		// is found mTheaterApi stays null and the name, phone and address keep their empty-string
		// defaults.
		getStoredTheater();
		if(mTheaterApi!=null){
			mTheaterName = mTheaterApi.getTheater().getDetails().getName();
			mTheaterPhone = mTheaterApi.getTheater().getDetails().getPhone();
			// For example address "Via Roma 1", town "Centro" and county "XY" give "Via Roma 1 -
			// Centro (XY)".
			mTheaterAddress = mTheaterApi.getTheater().getDetails().getAddress() + " - " + mTheaterApi.getTheater().getDetails().getTown() + " (" + mTheaterApi.getTheater().getDetails().getCounty() + ")";
		}
		RelativeLayout rlTheaterContainer = (RelativeLayout) findViewById(R.id.rlTheaterContainer);
		rlTheaterContainer.setVisibility(View.VISIBLE);

		
		
		TextView tvTheatreName = (TextView) findViewById(R.id.tvTheatreName);
		tvTheatreName.setText(mTheaterName);
		TextView tvTheaterPhoneNumber = (TextView) findViewById(R.id.tvTheaterPhoneNumber);
		tvTheaterPhoneNumber.setText(mTheaterPhone);
		tvTheaterPhoneNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Dials whatever the view shows, so a phone text of "555 0100" becomes the URI
				// "tel:555 0100"; ACTION_CALL places the call directly rather than opening the
				// dialer.
				callIntent.setData(Uri.parse("tel:"+((TextView)v).getText()));
				startActivity(callIntent);
				
			}
		});
		TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress.setText(mTheaterAddress);
		mTvTimes = (TextView) findViewById(R.id.tvTimes);
		mTvTimes.setText(mMovieTimes);
		// The adapter gets the same parsed theater and start position, and the pager is then moved
		// to that position.
		mAdapter = new ViewPagerTheaterMovieFragmentAdapter(this, mTheaterApi, mPosition);

		mPager = (ViewPager)findViewById(R.id.postPager);
		mPager.setAdapter(mAdapter);

		// Set the current item of the ViewPager to the requested position
		mPager.setCurrentItem(mPosition);

		// Create the UnderlinePageIndicator and set the ViewPager view as its
		// parent ViewPager. This is the only line needed to setup the indicator.
		UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mPager);

		//The rest is just customization options
		indicator.setSelectedColor(getResources().getColor(R.color.color_gray_base));
		indicator.setBackgroundColor(Color.WHITE);
		indicator.setFadeDelay(1000);
		// Fade delay and fade length are both in milliseconds.
		indicator.setFadeLength(1000);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Show the schedule of every screen for the selected movie
				if(mTheaterApi.getTheater().getMovies()!=null){
					// The page position is used directly as the index into the theater's movie
					// list.
					Movie movie = mTheaterApi.getTheater().getMovies().get(position);
					String times = "";
					for(Screen screen:movie.getScreens()){
						// Two screens "Sala 1" at "18:00" and "Sala 2" at "21:00" give "Sala 1:
						// 18:00   Sala 2: 21:00   ", with trailing spaces.
						times = times + screen.getName() + ": " + screen.getSchedule() + "   ";
					}
					mTvTimes.setText(times);
				}
			}



		});
	}

	//CUSTOM ACTIONBAR
	private void setCustomActionBar(){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// setDisplayOptions with a single flag replaces every display option, so only the custom
		// view stays enabled after this call.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener()  {
		       @Override
		       public void onClick(View v) {
		    	   // Tapping the app logo acts as the back button.
		    	   onBackPressed();
		       }
		});
		
		ImageView ivShare = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivAppShare);
		ivShare.setVisibility(View.VISIBLE);
		ivShare.setOnClickListener(new View.OnClickListener()  {
		       @Override
		       public void onClick(View v) {
		    	   getCustomShareIntent();
		       }
		});
		
		getSupportActionBar().getCustomView().findViewById(R.id.ivMenuButton).setVisibility(View.GONE);
		
		ImageView ivZoomIn = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivAppZoomIn);
		ivZoomIn.setVisibility(View.VISIBLE);
		ivZoomIn.setOnClickListener(new View.OnClickListener()  {
		       @Override
		       public void onClick(View v) {
		    	   // Steps of 20 capped at 140: from the default 100 a tap gives 120, then 140; at
		    	   // 140 the next tap computes 160 and does nothing.
		    	   int zoom = mPrefs.getInt("PREF_FONT_SIZE",100) + 20;
		    	   if(zoom <= 140){
		    		   updateCurrentPage(zoom);
		    	   }
		       }
		});
		ImageView ivZoomOut = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivAppZoomOut);
		ivZoomOut.setVisibility(View.VISIBLE);
		ivZoomOut.setOnClickListener(new View.OnClickListener()  {
		       @Override
		       public void onClick(View v) {
		    	   int zoom = mPrefs.getInt("PREF_FONT_SIZE",100) - 20;
		    	   // The floor is 100: from 120 a tap gives 100, and at 100 the next tap computes
		    	   // 80 and is ignored.
		    	   if(zoom >= 100){
		    		   updateCurrentPage(zoom);
		    	   }
		       }
		});
	}

	/**
	 * commit writes the size synchronously before the adapter is told to refresh its pages.
	 */
	private void updateCurrentPage(int size) {
		mEditor.putInt("PREF_FONT_SIZE",size);
		mEditor.commit();
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The share button ignores the returned intent; its effect is the dialog, given every activity
	 * that handles plain-text ACTION_SEND plus the share text and title of the page currently
	 * shown.
	 */
	private Intent getCustomShareIntent() { 
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
		shareIntent.setType("text/plain"); 
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
		// Create and show the dialog.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Putting the dialog's transaction on the back stack lets the back button dismiss it.
		ft.addToBackStack(null);
		ShareDialog newFragment = ShareDialog.newInstance(ViewPagerTheaterMovieActivity.this, resInfoList.toArray(), mAdapter.getPostShare(mPager.getCurrentItem()), mAdapter.getPostTitle(mPager.getCurrentItem()));  
		newFragment.show(ft, "TAG_DIALOG");

		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		}
		// Returns true for every item, so all menu selections are treated as handled.
		return true;
	}
	
	protected void getStoredTheater(){
		// A theater id "42" gives the key "THEATER42"; a missing record or a null value leaves
		// mTheaterApi unchanged.
		KV theater = JalletecApplication.getDBHelper().getKV("THEATER" + mTheaterId);
		if(theater!=null){
			if(theater.getVal()!=null){
				mTheaterApi = Theaterapi.parseTheaterCityXML(theater.getVal());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Webtrekk.activityStart(this);
	}

	@Override
	protected void onStop() {
		// Tracking stops before super.onStop, mirroring the start call made after super.onStart.
		Webtrekk.activityStop(this);
		super.onStop();
	}
	
}
