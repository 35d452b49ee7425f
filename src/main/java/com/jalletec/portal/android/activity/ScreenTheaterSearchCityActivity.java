/*
 * Lets the user pick a city for the theater search from a province list bundled as raw XML.
 * onCreate reads the prov_it resource, parses it with the Simple XML Persister into a Provincie,
 * and sets the list adapter. A tap on a row takes the Prov at that position from getCities() and
 * hands it to onSelectedCity. The chosen city and sign go back to the caller as the activity
 * result with RESULT_OK, and the screen closes.
 */
package com.jalletec.portal.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.model.MeteoRootListCity;
import com.jalletec.portal.android.model.Prov;
import com.jalletec.portal.android.model.Provincie;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenTheatreCityAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ScreenTheaterSearchCityActivity extends JalletecFragmentActivity {

	private JalletecListView mLvTheaterStoredCity;
	protected ScreenTheatreCityAdapter mSearchAdapter;
	protected Handler mHandler;
	private Provincie  mProvincie;
	protected int mLastCount;
	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_theatre_city);	
		setCustomActionBar();
		mLvTheaterStoredCity = (JalletecListView) findViewById(R.id.lvTheaterStoredCity);
		String provs = Utils.readFile(getApplicationContext(), R.raw.prov_it);
		// mProvincie stays null if the file was not read or failed to parse, and getCities then
		// returns null.
		mProvincie = parseProvListXML(provs);
		mSearchAdapter = createSearchAdapter();
		mLvTheaterStoredCity.setAdapter(mSearchAdapter);
		
		//Selecting the city of the theaters to be shown
		mLvTheaterStoredCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
				// The row position is used as an index into getCities(), so the adapter's rows
				// must follow the same order as that list.
				Prov cityProv = getCities().get(position);
				onSelectedCity(cityProv);
			}
		});	
		mHandler = new Handler();  
	}

	protected Provincie parseProvListXML(String provs) {
		Provincie provincie = null;
		if (provs != null) {
			Serializer serializer = new Persister();
			try {
				// Any parse exception is printed and swallowed, so the method returns null.
				provincie = serializer.read(Provincie.class, provs);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return provincie;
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


	
	public void updateCityList(MeteoRootListCity meteoCityList) {

		
	}



	protected List<MeteoCity> getStoredTimeline() {
		// Returns the meteo cities stored in the database, substituting an empty list for null so
		// callers can iterate without a check.
		List<MeteoCity> cityList = JalletecApplication.getDBHelper().getAllMeteoCity();
		if (cityList == null)
			cityList = new ArrayList<MeteoCity>();
		return cityList;
	}



	protected ScreenTheatreCityAdapter createSearchAdapter() {
		return new ScreenTheatreCityAdapter(this);
	}

	
	public void onDeleteCity(int position) {
				
		
	}	

	
	public void onSelectedCity(Prov prov) {
		Intent intent = new Intent();
		// The caller receives action UPDATE-THEATRE-CITY with extras CITY and SIGN; finish() then
		// ends this screen so the caller gets the result.
		intent.setAction("UPDATE-THEATRE-CITY");	
		intent.putExtra("CITY", prov.getCity());
		intent.putExtra("SIGN", prov.getSign());
		setResult(RESULT_OK, intent);
		finish();
	}
	

	
	public List<Prov> getCities() {
		List<Prov> cityProvList = null;
		// Null is returned when no province data was parsed or it holds no Prov list.
		if (mProvincie != null && mProvincie.getProv() != null) {
			cityProvList = mProvincie.getProv();
		}
		return cityProvList;
	}
	


}
