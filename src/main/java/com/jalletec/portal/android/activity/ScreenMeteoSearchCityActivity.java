/*
 * Lets the user search cities by typed name and chosen country, and returns the picked city to the
 * caller as an activity result. Each text edit or radio change goes through onQueryTextChange.
 * That method fills the shared mGeoPosition and restarts an HttpMeteoCitiesAsyncTask, cancelling
 * any running one first. The task reports back through updateCityList and updateCity.
 * updateCityList swaps mMeteoCityList and refreshes the adapter, which is built with this
 * activity. onSelectedCity puts name, country and id into the result Intent and finishes.
 */
package com.jalletec.portal.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.model.MeteoRootCity;
import com.jalletec.portal.android.model.MeteoRootListCity;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.widget.adapter.ScreenMeteoCityAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenMeteoSearchCityActivity extends JalletecFragmentActivity implements IPageFragment {

	private final static String TAG = ScreenMeteoSearchCityActivity.class.getName();
	/**
	 * One mutable query object is reused for every search: onQueryTextChange overwrites its name
	 * and country, and updateCity stores the returned city code in it.
	 */
	private GeoPosition mGeoPosition;
	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;

	protected ScreenMeteoCityAdapter mSearchAdapter;

	private SharedPreferences mPrefs;
	protected int mLastCount;

	private JalletecListView lvMeteoSearchCity;

	private EditText mEtMeteoSearchCity;

	private MeteoRootListCity mMeteoCityList;
	private ImageView mCancel;
	private ProgressBar mPbMeteoSearchBar;
	protected Handler mHandler;

	private RadioGroup mRgNation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_meteo_search_city);

		setCustomActionBar();

		/* SEARCH TEXT BOX */
		mEtMeteoSearchCity = (EditText) findViewById(R.id.etMeteoSearchCity);
		mEtMeteoSearchCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit runs the query again, including the clear done by the cancel button;
				// texts shorter than three characters are ignored there, so clearing does not
				// start a request.
				onQueryTextChange(mEtMeteoSearchCity.getText().toString());
			}
		});

		/* LISTVIEW */
		lvMeteoSearchCity = (JalletecListView) findViewById(R.id.lvMeteoSearchCity);
		mRgNation = (RadioGroup) findViewById(R.id.rgNation);
		// Italy is preselected so the first query carries country "it"; the listener is set only
		// afterwards, so this check starts no search.
		mRgNation.check(R.id.rbIt);
		mRgNation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching country repeats the search with the current text, so the results
				// follow the new country.
				onQueryTextChange(mEtMeteoSearchCity.getText().toString());
			}
		});

		mGeoPosition = new GeoPosition();

		mMeteoCityList = new MeteoRootListCity();
		// The list starts empty so that getCities returns a list before any result arrives.
		mMeteoCityList.setCities(new ArrayList<MeteoCity>());

		mSearchAdapter = createSearchAdapter();

		lvMeteoSearchCity.setAdapter(mSearchAdapter);
		mCancel = (ImageView) findViewById(R.id.ivMeteoSearchCancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clear query
				mEtMeteoSearchCity.setText("");
				// Emptying the text does not stop a request already started, so the running task
				// is cancelled explicitly.
				stopCityAsyncTask();
			}
		});
		// The progress bar lives in the action bar's custom view, so setCustomActionBar must run
		// before this lookup.
		mPbMeteoSearchBar = (ProgressBar) getSupportActionBar().getCustomView().findViewById(R.id.pbMeteoSearchBar);

		mHandler = new Handler();

		mPrefs = getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);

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

	/**
	 * Cancels any running search, then starts one for pos if the stored query has a non-empty city
	 * name; fromHeader is not read here.
	 */
	protected void loadCityAsyncTask(final GeoPosition pos, boolean fromHeader) {
		// Stop previous search
		stopCityAsyncTask();

		if (mGeoPosition != null && mGeoPosition.getCityLongName() != null
				&& mGeoPosition.getCityLongName().length() > 0 && (mCityAsyncTask == null || !mCityAsyncTask.isRunning())) {
			// reset the request object and execute the async request
			mCityAsyncTask = new HttpMeteoCitiesAsyncTask(this, pos);
			mCityAsyncTask.execute();

			mPbMeteoSearchBar.setVisibility(View.VISIBLE);

		}

	}

	protected void stopCityAsyncTask() {
		// Only a task flagged as running is cancelled; clearing its flag is what lets
		// loadCityAsyncTask start the replacement straight after.
		if (mCityAsyncTask != null && mCityAsyncTask.isRunning()) {
			// stop the current task
			mCityAsyncTask.cancel(true);
			mCityAsyncTask.setRunning(false);
			mPbMeteoSearchBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Update item from async task
	 * 
	 * @param meteoCity
	 */
	public void updateCity(MeteoRootCity meteoCity) {

		// The progress bar is hidden whatever the outcome; on a non-null result the returned city
		// id becomes the query's city code.
		mPbMeteoSearchBar.setVisibility(View.GONE);

		if (meteoCity != null) {
			mGeoPosition.setCityCode(meteoCity.getCity().getCityID());
		}
	}

	/**
	 * Update item from async task
	 * 
	 * @param meteoCityList
	 */
	public void updateCityList(MeteoRootListCity meteoCityList) {

		// A null result is replaced by an empty list, so getCities still returns a list and the
		// screen shows no rows.
		if (meteoCityList == null) {
			// create an empty array if null
			meteoCityList = new MeteoRootListCity();
			meteoCityList.setCities(new ArrayList<MeteoCity>());
		}

		mMeteoCityList = meteoCityList;
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
		mPbMeteoSearchBar.setVisibility(View.GONE);
	}

	protected void getStoredTimeline() {
	}

	protected ScreenMeteoCityAdapter createSearchAdapter() {
		return new ScreenMeteoCityAdapter(this);
	}

	@Override
	public void updateView(TimeLine timeline, boolean isFromDb) {

	}

	@Override
	public TimeLine getTimeline() {
		return null;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setLastSelected(int position) {

	}

	public boolean onQueryTextChange(String newText) {

		// Example: "Ro" does nothing, while "Rom" stores the name and starts a search; the method
		// returns false in every case.
		if (newText.length() >= 3) {
			mGeoPosition.setCityLongName(newText);
			String nation = "";
			// Any selection other than the Italy button gives an empty country code.
			if (mRgNation.getCheckedRadioButtonId() == R.id.rbIt)
				nation = "it";
			mGeoPosition.setCountryCode(nation);

			loadCityAsyncTask(mGeoPosition, true);
		}

		return false;
	}

	public List<MeteoCity> getCities() {
		return mMeteoCityList.getCities();
	}

	public void onSelectedCity(MeteoCity city) {

		// The caller reads the choice from the CITY, COUNTRY and CITY_ID extras of this result.
		Intent intent = new Intent();
		intent.setAction("UPDATE-CITY");
		intent.putExtra("CITY", city.getValue());
		intent.putExtra("COUNTRY", city.getCountry());
		intent.putExtra("CITY_ID", city.getCityID());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public SharedPreferences getPreferences() {
		return mPrefs;
	}
}
