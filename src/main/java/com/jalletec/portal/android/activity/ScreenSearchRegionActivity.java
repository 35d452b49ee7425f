/*
 * Lets the user pick a region from the regions_ita string array, then saves the choice and returns
 * it to the caller. It reuses the stored-city layout, retitled with the regions string. A tap maps
 * the row position into the array, and onSelectedRegion stores the region in preferences under
 * SECTION_REGIONE. It then sets it as the COUNTRY extra of the result and finishes.
 */
package com.jalletec.portal.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.widget.adapter.ScreenSectionAreaAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

public class ScreenSearchRegionActivity extends JalletecFragmentActivity {

	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;

	protected ScreenSectionAreaAdapter mSearchAdapter;

	protected int mLastCount;

	private JalletecListView mLvStoredRegions;

	protected Handler mHandler;

	private View mMenuHeader;
	private TextView mTvHeaderTitle;

	private String[] mRegions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_meteo_stored_city);

		setCustomActionBar();

		/* LISTVIEW */
		mLvStoredRegions = (JalletecListView) findViewById(R.id.lvMeteoStoredCity);

		// The header comes from the reused stored-city layout and is given the regions title here.
		mTvHeaderTitle = (TextView) findViewById(R.id.tvMeteoBookmark);
		mTvHeaderTitle.setText(getResources().getString(R.string.regions));

		// The click handler indexes this array by row position, so the rows are expected in the
		// array's order.
		mRegions = getResources().getStringArray(R.array.regions_ita);

		mSearchAdapter = new ScreenSectionAreaAdapter(this);

		mLvStoredRegions.setAdapter(mSearchAdapter);

		// Listview click
		mLvStoredRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {

				String region = mRegions[position];
				onSelectedRegion(region);

			}
		});

		mHandler = new Handler();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		mMenuHeader = inflater.inflate(R.layout.context_meu_header, null);
		mTvHeaderTitle = (TextView) mMenuHeader.findViewById(R.id.tvCMHeaderTitle);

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

	public void onSelectedRegion(String region) {

		// commit writes synchronously, so the region is already saved before finish returns
		// control to the caller.
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("SECTION_REGIONE", region);
		ed.commit();

		Intent intent = new Intent();
		intent.setAction("UPDATE-REGION");
		// The region is sent under the COUNTRY key, the same key the city screens use for their
		// country.
		intent.putExtra("COUNTRY", region);
		setResult(RESULT_OK, intent);

		finish();
	}

}
