package com.jalletec.portal.android.widget.listner;

import android.app.Activity;
import android.view.View;

import com.jalletec.portal.android.activity.ScreenMeteoStoredCityActivity;
import com.jalletec.portal.android.model.MeteoCity;

/**
 * ScreenMeteoStoredCityListClickListner.
 */
public class ScreenMeteoStoredCityListClickListner extends Activity implements View.OnClickListener {
	
	/** The Constant TAG. */
	@SuppressWarnings("unused")
	protected static final String TAG = ScreenMeteoStoredCityListClickListner.class.getName();
	
	/** The activity. */
	protected ScreenMeteoStoredCityActivity mActivity;
	
	/** The position. */
	protected int mPosition;
	
	/**
	 * Instantiates a new screen meteo stored city list click listner.
	 *
	 * @param activity the stored cities activity
	 * @param position the position
	 */
	public ScreenMeteoStoredCityListClickListner(ScreenMeteoStoredCityActivity activity, int position) {
		// A click reads the city at mPosition, so the position must index getCities().
		super();
		mActivity = activity;
		this.mPosition = position;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		MeteoCity meteoCity = mActivity.getCities().get(mPosition);			
	}
}
