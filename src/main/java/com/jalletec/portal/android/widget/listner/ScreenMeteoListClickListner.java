/*
 * Hands a city chosen in the city search list back to its activity. Each listener keeps the
 * position it was built for, and a click looks that city up in the activity's list and passes it
 * to onSelectedCity.
 */
package com.jalletec.portal.android.widget.listner;

import android.app.Activity;
import android.view.View;

import com.jalletec.portal.android.activity.ScreenMeteoSearchCityActivity;
import com.jalletec.portal.android.model.MeteoCity;

/**
 * ScreenMeteoListClicklistner
 * Listner for meteo activity
 *
 *
 */
public class ScreenMeteoListClickListner extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	protected static final String TAG = ScreenMeteoListClickListner.class.getName();
	
	protected ScreenMeteoSearchCityActivity mActivity;
	protected int mPosition;
	
	public ScreenMeteoListClickListner(ScreenMeteoSearchCityActivity activity, int position) {
		super();
		mActivity = activity;
		// The view's tag is not read, so this stored position alone picks the city.
		this.mPosition = position;
	}

	@Override
	public void onClick(View v) {
		
		// mPosition must index getCities().
		MeteoCity meteoCity = mActivity.getCities().get(mPosition);			
		mActivity.onSelectedCity(meteoCity);
	}
}
