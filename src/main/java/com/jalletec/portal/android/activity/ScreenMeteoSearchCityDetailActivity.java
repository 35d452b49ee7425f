/*
 * Shows the forecast for one city and one day, named by the CITY_ID, CITY and DATE extras of the
 * starting intent. onCreate builds a readable date label, rewrites the date as yyyyMMdd for the
 * request, and starts one HttpMeteoCityDetailAsyncTask. The task hands its MeteoForeground to
 * updateCity, which swaps the model and refreshes the adapter. getPrevisioni exposes the forecast
 * list of the current model.
 */
package com.jalletec.portal.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalletec.portal.android.http.HttpMeteoCityDetailAsyncTask;
import com.jalletec.portal.android.model.MeteoForeground;
import com.jalletec.portal.android.model.Previsione;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenMeteoCityDetailAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenMeteoSearchCityDetailActivity extends JalletecFragmentActivity {

	protected HttpMeteoCityDetailAsyncTask mCityAsyncTask;

	protected ScreenMeteoCityDetailAdapter mSearchAdapter;

	protected int mLastCount;

	private JalletecListView lvMeteoCityDetail;

	private ProgressBar mProgress;

	private MeteoForeground mMeteoForeground;
	protected Handler mHandler;

	private String mCityId;
	private String mCity;
	private String mDate;
	private TextView mTvHeaderTitle;
	private TextView mTvMeteoDate;
	private String mDateLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_meteo_city_detail);

		setCustomActionBar();

		Intent i = getIntent();

		mCityId = i.getStringExtra("CITY_ID");
		mCity = i.getStringExtra("CITY");
		// DATE must hold the day at positions 0-1, the month at 3-4 and a two-digit year from 6
		// on; a null value throws at the substring calls below. Example: "05.03.14" gives a label
		// of day name, "05" and month name, and the request date "20140305", with "20" always put
		// in front of the year.
		mDate = i.getStringExtra("DATE");
		
		// day name + day number + month name
		mDateLabel = Utils.dayName(mDate) + " "+ mDate.substring(0,2) + " " + Utils.dayMonth(mDate);
		
		// date in format yyyyMMdd
		mDate = "20"+mDate.substring(6)+mDate.substring(3,5)+mDate.substring(0,2);
		
		/* LISTVIEW */
		lvMeteoCityDetail = (JalletecListView) findViewById(R.id.lvMeteoStoredCity);
		mProgress = (ProgressBar) findViewById(R.id.pbProgress);
		mTvHeaderTitle = (TextView) findViewById(R.id.tvMeteoBookmark);
		mTvHeaderTitle.setText(mCity);
		mTvMeteoDate = (TextView) findViewById(R.id.tvMeteoDate);
		mTvMeteoDate.setText(mDateLabel);

		// Placeholder model until updateCity replaces it with the response.
		mMeteoForeground = new MeteoForeground();

		mSearchAdapter = createSearchAdapter();

		lvMeteoCityDetail.setAdapter(mSearchAdapter);

		mHandler = new Handler();

		// The request starts once per creation; nothing here cancels it.
		loadCityAsyncTask();
	}

	private void setCustomActionBar() {

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
	}

	protected void loadCityAsyncTask() {
		// With a missing id no request is sent and the progress bar stays hidden; the date is
		// non-empty after the rewrite in onCreate.
		if (mCityId != null && mCityId.length() > 0 && mDate != null && mDate.length() > 0) {
			// reset the request object and execute the async request
			mCityAsyncTask = new HttpMeteoCityDetailAsyncTask(this, mCityId, mDate);
			mCityAsyncTask.execute();
			mProgress.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Update item from async task
	 * 
	 * @param meteoForeground
	 */
	public void updateCity(MeteoForeground meteoForeground) {

		// A null response becomes an empty forecast list, so the rows clear rather than keep stale
		// data; the progress bar is hidden in every case.
		if (meteoForeground == null) {
			// create an empty array if null
			meteoForeground = new MeteoForeground();
			meteoForeground.setPrevisioni(new ArrayList<Previsione>());
		}

		mMeteoForeground = meteoForeground;
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
		mProgress.setVisibility(View.GONE);
	}

	protected ScreenMeteoCityDetailAdapter createSearchAdapter() {
		return new ScreenMeteoCityDetailAdapter(this);
	}

	public List<Previsione> getPrevisioni() {
		return mMeteoForeground.getPrevisioni();
	}
}
