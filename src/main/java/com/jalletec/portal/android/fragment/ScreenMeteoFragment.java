/*
 * Shows a weather forecast for one city, starting from a forecast cached in the database under the
 * key "METEO" and then refreshing it over the network. onCreateView restores the cached forecast
 * and city, shows it, and starts the city lookup task for the current GeoPosition. updateCity and
 * updateCityFromSearch set a new position, share it with MainActivity and start the forecast task.
 * updateView displays each forecast the task returns and caches it again. mGeoPosition and
 * mForeground are shared by all these steps, and showForeground must only run once mForeground
 * holds a parsed forecast.
 */
package com.jalletec.portal.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenMeteoSearchCityActivity;
import com.jalletec.portal.android.activity.ScreenMeteoSearchCityDetailActivity;
import com.jalletec.portal.android.activity.ScreenMeteoStoredCityActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpMeteoCityAsyncTask;
import com.jalletec.portal.android.http.HttpMeteoForegroundAsyncTask;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.model.MeteoForeground;
import com.jalletec.portal.android.model.MeteoRootCity;
import com.jalletec.portal.android.model.MeteoRootListCity;
import com.jalletec.portal.android.model.Previsione;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenMeteoForegroundAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portal.android.widget.webimage.image.WebImageView;
import com.jalletec.portale.android.R;
import com.webtrekk.android.tracking.Webtrekk;

import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

@SuppressLint("NewApi")
public class ScreenMeteoFragment extends Fragment implements IScreenFragment {

    private static final String TAG = ScreenMeteoFragment.class.getName();

    /**
     * Column layout of the suggestion cursor built in updateCityList: "_id" is the row id the
     * CursorAdapter requires, text 1 holds the city name and text 2 the city id.
     */
    private static final String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2 };

    private RelativeLayout mRlMeteo;
    /**
     * Forecast currently on screen, set either from the cache in getStoredMeteo or from
     * updateView; showForeground, getPrevisioni and the details click all read it.
     */
    private MeteoForeground mForeground;
    private ProgressBar mProgress;
    /**
     * Each task field holds at most one live task; the load methods cancel a running one before
     * creating a new one.
     */
    private HttpMeteoForegroundAsyncTask mForegroundAsyncTask;
    private HttpMeteoCityAsyncTask mCityAsyncTask;
    private MainActivity mActivity;
    private ViewGroup mRootView;

    private JalletecListView mLvForeground;
    private ScreenMeteoForegroundAdapter mAdapter;

    private SuggestionsAdapter mSuggestionsAdapter;

    /**
     * Position the network tasks query; it starts as the activity's position and is replaced by
     * the cached city, by geolocation results or by a search result.
     */
    private GeoPosition mGeoPosition;
    private ImageView mIvSearch;
	private ImageView mIvStored;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.screen_meteo, container, false);

        mActivity = (MainActivity) getActivity();
        
        mGeoPosition = mActivity.getPosition();

        mProgress = (ProgressBar) mRootView.findViewById(R.id.pbProgress);
        mRlMeteo = (RelativeLayout) mRootView.findViewById(R.id.rlMeteo);
        mLvForeground = (JalletecListView) mRootView.findViewById(R.id.lvForeground);
        mAdapter = new ScreenMeteoForegroundAdapter(ScreenMeteoFragment.this);
        mLvForeground.setAdapter(mAdapter);

        // The cache is read before the city task starts, so that a stored city can replace
        // mGeoPosition first and the cached forecast appears at once while the request runs.
        getStoredMeteo();

        if (mForeground != null) {
            showForeground();
        }
       
       loadCityAsyncTask(mGeoPosition);

       ///set icona di ricerca
       setHasOptionsMenu(true);
       // The icons belong to MainActivity; the fragment only attaches click listeners, and detach
       // asks the activity to hide them again.
       mIvSearch = ((MainActivity) getActivity()).showSearchIcon();
       mIvSearch.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startMeteoSearchCity();
		}
	});
       mIvStored = ((MainActivity) getActivity()).showStoredCityIcon();
       mIvStored.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startMeteoStoredCity();
		}
	});
       
       mActivity.showMailIcon();

        return mRootView;
    }

	/**
	 * Start ScreenMeteoSearchCityActivity to search location 
	 */
	private void startMeteoSearchCity() {
		Intent i = new Intent(getActivity(), ScreenMeteoSearchCityActivity.class);
		// Request code 1234 is the one onActivityResult matches; the stored-city screen uses the
		// same code, so results from both screens are handled the same way.
		getActivity().startActivityForResult(i,1234);
	}
    
	/**
	 * Start ScreenMeteoStoredCityActivity to admin stored location 
	 */
	private void startMeteoStoredCity() {
		Intent i = new Intent(getActivity(), ScreenMeteoStoredCityActivity.class);
		getActivity().startActivityForResult(i,1234);
	}
    
	/**
	 * Result from other activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 1234:
				switch (resultCode)
				{
					// Other result codes leave the current city unchanged.
					case Activity.RESULT_OK:
					{
						// The returned intent carries the city as the extras "CITY", "COUNTRY" and
						// "CITY_ID".
						Bundle extras = data.getExtras();
	
						if (extras != null)
						{
							MeteoCity meteoCity = new MeteoCity();
							meteoCity.setValue(extras.getString("CITY"));
							meteoCity.setCountry(extras.getString("COUNTRY"));
							meteoCity.setCityID(extras.getString("CITY_ID"));
	
							// A result without a "CITY" extra yields a null name, and
							// updateCityFromSearch then ignores it.
							updateCityFromSearch(meteoCity);
						}
						break;
					}
					
					default:
						
						break;
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Update the city 
	 * @param geoPosition
	 */
    protected void loadCityAsyncTask(GeoPosition geoPosition) {
        // A running task is cancelled and marked not running, so the check below lets a fresh task
        // start.
        if (mCityAsyncTask != null && mCityAsyncTask.isRunning()) {
            mCityAsyncTask.cancel(true);
            mCityAsyncTask.setRunning(false);
        }

        // With no position or no long city name, no request is made and whatever forecast is shown
        // stays.
        if (mGeoPosition != null) {
            if (mGeoPosition.getCityLongName() != null) {
                if (mCityAsyncTask == null || !mCityAsyncTask.isRunning()) {
                    mCityAsyncTask = new HttpMeteoCityAsyncTask(this, geoPosition);
                    mCityAsyncTask.execute();
                }
            }
        }
    }

    /**
     * Update the forecast 
     */
    protected void loadForegroundAsyncTask() {
        // Content is hidden and the spinner shown until showForeground or updateView switches them
        // back.
        mRootView.findViewById(R.id.rlMeteo).setVisibility(View.GONE);
        mRootView.findViewById(R.id.pbProgress).setVisibility(View.VISIBLE);

        if (mForegroundAsyncTask != null && mForegroundAsyncTask.isRunning()) {
            mForegroundAsyncTask.cancel(true);
            mForegroundAsyncTask.setRunning(false);
        }

        if (mForegroundAsyncTask == null || !mForegroundAsyncTask.isRunning()) {
            mRlMeteo.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);

            // Uses mGeoPosition as just set by updateCity or updateCityFromSearch.
            mForegroundAsyncTask = new HttpMeteoForegroundAsyncTask(this, mGeoPosition);
            mForegroundAsyncTask.execute();
        }
    }

    /**
     * Called from the Activity to give a new instance to this class
     */
    public static ScreenMeteoFragment newInstance() {
        return new ScreenMeteoFragment();
    }

    @Override
    public void detach() {
        // Removes the weather icons from the activity when the fragment goes away.
        super.onDetach();
        ((MainActivity) getActivity()).hideMeteoIcons();
        LogUtils.i(TAG, "ScreenMeteoFragment onDetach");
    }

	/**
	 * Callback for the Async Task
	 * @param foreground
	 */
	public void updateView(MeteoForeground foreground) {
		// A null result stops the spinner and shows the previous forecast again, if there is one.
		// A valid result is shown and then cached for the next start.
		if (foreground != null) {
			// The field is set first because showForeground reads mForeground, not its argument.
			mForeground = foreground;
			showForeground();
			// The raw content overwrites the single "METEO" entry, which getStoredMeteo parses on
			// the next creation, so only the latest city is cached.
			JalletecApplication.getDBHelper().insertKV(new KV("METEO", foreground.getContent()));
		}
		else {
			// On a failed load the spinner goes away; the layout is shown again only if an earlier
			// forecast exists to fill it.
			mProgress.setVisibility(View.GONE);
			if (mForeground != null)
				mRlMeteo.setVisibility(View.VISIBLE);
		}
	}

	protected void showForeground() {

		final TextView tvCity = (TextView) mRootView.findViewById(R.id.tvCity);
		// The header always shows the first forecast entry, index 0.
		tvCity.setText(mForeground.getCitta().getNome());

		final TextView tvDateDay0 = (TextView) mRootView.findViewById(R.id.tvDateDay0);	
		// The date line joins three parts: the day name, the first two characters of the date
		// string and the month from Utils.dayMonth; for a date string starting "05" the middle
		// part is "05".
		tvDateDay0.setText(Utils.dayName(mForeground.getPrevisioni().get(0).getCurrentDate()) + " " + mForeground.getPrevisioni().get(0).getCurrentDate().substring(0,2) + " " + Utils.dayMonth(mForeground.getPrevisioni().get(0).getCurrentDate()));

		final TextView tvDay0min = (TextView) mRootView.findViewById(R.id.tvDay0min);
		tvDay0min.setText(mForeground.getPrevisioni().get(0).getTemperaturaMin());

		final TextView tvDay0max = (TextView) mRootView.findViewById(R.id.tvDay0max);
		tvDay0max.setText(mForeground.getPrevisioni().get(0).getTemperaturaMax());

		final TextView tvDay0Wind = (TextView) mRootView.findViewById(R.id.tvDay0Wind);
		tvDay0Wind.setText(getWindText(mForeground.getPrevisioni().get(0)));

		final WebImageView ivDay0 = (WebImageView) mRootView.findViewById(R.id.ivDay0);

		// The icon comes from the base name of the sky image. For example, "img/sole.gif" looks up
		// the drawable "meteo_sole"; with no such drawable no icon is shown.
		String meteoImageUri = "meteo_" + FilenameUtils.getBaseName(mForeground.getPrevisioni().get(0).getCielo());
		
		// getIdentifier returns 0 when the drawable does not exist, which is the case handled on
		// the next line.
		int imageResource = getResources().getIdentifier(meteoImageUri, "drawable", getActivity().getPackageName());
		ivDay0.setImageDrawable(imageResource != 0 ? getResources().getDrawable(imageResource) : null);
		
		// The tag keeps the raw sky image path next to the resolved drawable.
		ivDay0.setTag(mForeground.getPrevisioni().get(0).getCielo());

		final RelativeLayout rlMeteo = (RelativeLayout) mRootView.findViewById(R.id.rlMeteo);
		rlMeteo.setVisibility(View.VISIBLE);

		final ProgressBar pbProgress = (ProgressBar) mRootView.findViewById(R.id.pbProgress);
		pbProgress.setVisibility(View.GONE);

		// The list adapter was built with this fragment, so it is refreshed after mForeground
		// changes.
		mAdapter.notifyDataSetChanged();

		mProgress.setVisibility(View.GONE);
		mRlMeteo.setVisibility(View.VISIBLE);

		final RelativeLayout rlMeteoToday = (RelativeLayout) mRootView.findViewById(R.id.rlMeteoToday);
		rlMeteoToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mForeground is read at click time, so after a reload the click opens the new
				// forecast's date.
				showMeteoDetails(mForeground.getPrevisioni().get(0).getCurrentDate());
			}
		});

		// Each display is tracked as a page view with the city name in parameter "cg4".
		Map<String, String> parameters = Utils.getWebTrekkParameters();
		parameters.put("cg4", mForeground.getCitta().getNome());
		Webtrekk.trackPage("app.android.jalletec.portal.city_forecast", parameters);
	}
	
	public void showMeteoDetails(String date) {
		Intent i = new Intent(getActivity(), ScreenMeteoSearchCityDetailActivity.class);
		// The city id is null when there is no position.
		i.putExtra("CITY_ID", mGeoPosition != null ? mGeoPosition.getCityCode() : null);
		i.putExtra("CITY", mForeground.getCitta().getNome());
		i.putExtra("DATE", date);
		startActivity(i);
	}
	
	protected void getStoredMeteo() {
		// Reads the forecast XML that updateView stored.
		KV kv = JalletecApplication.getDBHelper().getKV("METEO");

		if (kv != null) {
			if (kv.getVal() != null) {
				mForeground = MeteoForeground.parseMeteoForegroundXML(kv.getVal());
				
				// The city is looked up by name among cities saved with insertMeteoCity, to
				// restore its code and country so the next request targets the same city.
				MeteoCity cMeteoCity = JalletecApplication.getDBHelper().getMeteoCityFromName(mForeground.getCitta().getNome());
				
				if (cMeteoCity != null) {
					updateGeoPosition(cMeteoCity);
				}
			}
		}
	}
	
    /**
     * An existing position object is changed in place, so any holder of the same reference, such
     * as the activity after setPosition, sees the new values.
     */
    private void updateGeoPosition(MeteoCity meteoCity) {

    	if (mGeoPosition == null) {
    		mGeoPosition = new GeoPosition();
    	}
    	mGeoPosition.setCityLongName(meteoCity.getValue());
    	mGeoPosition.setCityCode(meteoCity.getCityID());
    	mGeoPosition.setCountryCode(getGeoPositionCountryCode(meteoCity.getCountry()));

    }

    /**
     * Country Code for Geolocation: "it" when the code is an Italian region prefix
     * @param countryCode
     */
    private String getGeoPositionCountryCode(String countryCode) {
    	// Returns "it" when countryCode equals any entry of regions_ita_prefix and the empty
    	// string otherwise, including for a null code, since equals(null) is false.
    	String country = "";
    	
         String[] regionsPrefix = getActivity().getResources().getStringArray(R.array.regions_ita_prefix);

         for (int i = 0; i < regionsPrefix.length; i++)
         {
             if (regionsPrefix[i].equals(countryCode))
             {
               country = "it";
             }
         }
         
         return country;
    }
	
    /**
     * Wind information 
     * @param previsione
     */
	private String getWindText(Previsione previsione) {
		
		// With speed "15" and direction "NE" the text is the localized wind label followed by ":
		// 15 NE".
		return getResources().getString(R.string.meteo_wind) + ": " + previsione.getVentoVelocita() + " " + previsione.getVentoDirezione();
	}

    /**
     * Aggiornamento della City dopo GeoLocation
     * @param meteoRootCity
     */
    public void updateCity(MeteoRootCity meteoRootCity) {
        if (meteoRootCity != null)
        {
        	// Only the city code is set before the forecast request; name, code and country are
        	// then copied from the same city by updateGeoPosition.
        	mGeoPosition.setCityCode(meteoRootCity.getCity().getCityID());
        	
            ((MainActivity) getActivity()).setPosition(mGeoPosition);

            loadForegroundAsyncTask();
            
            updateGeoPosition(meteoRootCity.getCity());
            
            /**
             * Save City in db
             */
            JalletecApplication.getDBHelper().insertMeteoCity(meteoRootCity.getCity());
        }
    }
    
    /**
     * Aggiornamento della City dopo Ricerca
     * @param meteoCity
     */
    public void updateCityFromSearch(MeteoCity meteoCity) {
    	
    	if (meteoCity != null && meteoCity.getValue() != null)
    	{
    		// A new position object replaces the old one, so the activity receives a new reference
    		// here.
    		mGeoPosition = new GeoPosition();
    		mGeoPosition.setCityLongName(meteoCity.getValue());
    		mGeoPosition.setCityCode(meteoCity.getCityID());
    		mGeoPosition.setCountryCode(getGeoPositionCountryCode(meteoCity.getCountry()));

    		((MainActivity) getActivity()).setPosition(mGeoPosition);

    		loadForegroundAsyncTask();

    		/**
    		 * Save City in db
    		 */
    		JalletecApplication.getDBHelper().insertMeteoCity(meteoCity);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 0 returns false so others can handle it; every other item is reported as
        // handled.
        switch (item.getItemId()) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    public void updateCityList(MeteoRootListCity meteoCityList) {
        if (meteoCityList != null && meteoCityList.getCities() != null) {
            // A new cursor is built on every call from the full city list.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);

            for (int i = 0; i < meteoCityList.getCities().size(); i++) {
                // The row id is the list index, followed by the city name and city id.
                cursor.addRow(new String[] { String.valueOf(i), meteoCityList.getCities().get(i).getValue(), meteoCityList.getCities().get(i).getCityID() });
            }

            if (mSuggestionsAdapter == null) {
                // The adapter is created once with the action bar's themed context; later calls
                // only swap in the new cursor.
                mSuggestionsAdapter = new SuggestionsAdapter(getActivity().getActionBar().getThemedContext(), cursor);
            }
            mSuggestionsAdapter.swapCursor(cursor);
            mSuggestionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows each suggestion row as one line with the city name from text column 1.
     */
    private class SuggestionsAdapter extends CursorAdapter {

        public SuggestionsAdapter(Context context, Cursor c) {
            // Flags 0 turns off automatic requery and content observation.
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // simple_list_item_1 has a TextView as its root, which is why bindView can cast the
            // view directly.
            return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final TextView tv = (TextView) view;
            final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            tv.setText(cursor.getString(textIndex));
        }

    }
    
    /**
     * Returns null when no forecast is loaded or it has no forecast list.
     */
    public List<Previsione> getPrevisioni() {
    	List<Previsione> previsioni = null;
    	if (mForeground != null) {
    		if (mForeground.getPrevisioni() != null) {
    			previsioni = mForeground.getPrevisioni();
    		}
    	}
    	return previsioni;
    }
    
    public MeteoForeground getForeground() {
    	return mForeground;
    }
    
    public GeoPosition getPosition() {
    	return mGeoPosition;
    }
}
