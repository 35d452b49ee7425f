/*
 * Shows a list of theatres for one place, chosen either from the device's region or from a city
 * search, and lets the user switch between city and region mode with a radio group. On view
 * creation it first restores the last result cached in the database under "THEATERS" and shows it.
 * It starts an HTTP task only when nothing is cached and the position has a region. updateView
 * takes a new result, stores it in mTheaterApi, derives mProv from it, redraws the list and caches
 * it again, so mode changes and searches reuse that place. The city search is a separate activity
 * whose answer arrives in onActivityResult under request code 1235.
 */
package com.jalletec.portal.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenTheaterSearchCityActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpTheatreForCityAsyncTask;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.MeteoRootCity;
import com.jalletec.portal.android.model.Prov;
import com.jalletec.portal.android.model.Theater;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenTheatreAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;
import com.webtrekk.android.tracking.Webtrekk;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ScreenTheaterFragment extends Fragment implements IScreenFragment {

    private static final String TAG = ScreenTheaterFragment.class.getName();

    private ViewGroup mRootView;

    private ScreenTheatreAdapter mAdapter;

    /**
     * Last parsed theatre result, from the cache or from a request; it is null until one exists,
     * and showTheaters must only run once it is set.
     */
    private Theaterapi mTheaterApi;

    private ProgressBar mProgress;

    private TextView mTvTheatreInfo;

    private JalletecListView mLvTheater;

    private RelativeLayout mRlTheaterNotVisible;
    
    private RelativeLayout mRlTheaterInfoContainer;
    
    /**
     * Position taken from MainActivity at view creation; its region seeds the first request when
     * nothing is cached.
     */
    private GeoPosition mGeoPosition;

    private MainActivity mActivity;

    /**
     * The current request task; loadAsyncTask cancels it before starting another, so an earlier
     * request is stopped before a new one starts.
     */
    private HttpTheatreForCityAsyncTask mTeatreAsyncTask;

    /**
     * Place used for requests. It is built from the region with an empty city, from a search
     * result, or by getProv from a loaded result, and a mode change reloads only when it is set.
     */
    private Prov mProv;

    private ImageView mIvSearch;

    private SharedPreferences mPrefs;

    private SharedPreferences.Editor mEditor;

    private RadioGroup mRgRegion;

    /**
     * 1 for city mode and 0 for region mode, as stored under PREF_THEATER_CITY; it is read only to
     * set the initial radio button.
     */
    private int mTheaterCity;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.screen_search_theater, container, false);

        mActivity = (MainActivity) getActivity();
        
        mGeoPosition = mActivity.getPosition();

        mProgress = (ProgressBar) mRootView.findViewById(R.id.pbProgress);

        mTheaterApi = null;

        mLvTheater = (JalletecListView) mRootView.findViewById(R.id.lvTheater);

        mRlTheaterNotVisible = (RelativeLayout) mRootView.findViewById(R.id.rlTheaterNotVisible);
        
        mRlTheaterInfoContainer = (RelativeLayout) mRootView.findViewById(R.id.rlTheaterInfoContainer);

        mTvTheatreInfo = (TextView) mRootView.findViewById(R.id.tvTheatreInfo);
        
        // Starts in the loading state; the branch below decides which view replaces the spinner.
        mLvTheater.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mRlTheaterNotVisible.setVisibility(View.GONE);
        
        mPrefs = ((MainActivity) getActivity()).getPreferences();
        mEditor = mPrefs.edit();
        
        // Defaults to 1, so with no stored value the city button is checked; any non-zero value
        // also selects city.
        mTheaterCity = mPrefs.getInt("PREF_THEATER_CITY", 1);
        
        mRgRegion = (RadioGroup) mRootView.findViewById(R.id.rgRegion);
        if(mTheaterCity == 0) {
        	mRgRegion.check(R.id.rbRegion);
        } else {
        	mRgRegion.check(R.id.rbCity);
        }
        // The listener is attached after the initial check, so restoring the saved mode neither
        // saves it again nor reloads.
        mRgRegion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each change of the radio group is saved with a synchronous commit and then, once a
				// place is known, triggers a new request in the chosen mode.
				int selected = getCurrentRegionRadioGroupSelacted();
				
				mEditor.putInt("PREF_THEATER_CITY", selected);
				mEditor.commit();
				
				if (mProv != null)
					loadAsyncTask();
			}
		});
        
        // The cache is read before the branch, so a cached result is shown without any request.
        getStoredTheater();

        if (mTheaterApi != null) {
            showTheaters();
        } else if (mTheaterApi == null && mGeoPosition == null || mGeoPosition.getRegion() == null) {
            mRlTheaterNotVisible.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        } else if (mGeoPosition != null && mGeoPosition.getRegion() != null) {
        	// Only the region is known, so the request uses an empty city and the region as sign.
        	mProv = new Prov();
        	mProv.setCity("");
        	mProv.setSign(mGeoPosition.getRegion());
            loadAsyncTask();
        }

        // The adapter is built around the fragment itself; updateView calls notifyDataSetChanged
        // on it, so it must exist before any result arrives.
        mAdapter = new ScreenTheatreAdapter(this);
        mLvTheater.setAdapter(mAdapter);

        setHasOptionsMenu(true);

        mIvSearch = ((MainActivity) getActivity()).showSearchIcon();
        mIvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startSearchTeaterCity();
            }
        });
        
        mActivity.showMailIcon();

        return mRootView;
    }

    private void startSearchTeaterCity() {

        Intent i = new Intent(getActivity(), ScreenTheaterSearchCityActivity.class);
        // Started through the activity with request code 1235, the same code that onActivityResult
        // here checks for.
        getActivity().startActivityForResult(i, 1235);
    }

    /**
     * Puts the screen in the loading state and requests theatres for mProv in the mode the radio
     * group shows. A running task is cancelled and flagged not running first, so the check below
     * always passes and a new task starts; callers must have set mProv.
     */
    protected void loadAsyncTask() {

        mLvTheater.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mRlTheaterInfoContainer.setVisibility(View.GONE);

        if (mTeatreAsyncTask != null && mTeatreAsyncTask.isRunning()) {
            mTeatreAsyncTask.cancel(true);
            mTeatreAsyncTask.setRunning(false);
        }

        if (mTeatreAsyncTask == null || mTeatreAsyncTask.isRunning() == false) {
        	mTeatreAsyncTask = new HttpTheatreForCityAsyncTask(this, mProv, getCurrentRegionRadioGroupSelacted());
            mTeatreAsyncTask.execute();
        }
    }

    public static ScreenTheaterFragment newInstance() {

        return new ScreenTheaterFragment();
    }

    @Override
    public void detach() {

        super.onDetach();
        ((MainActivity) getActivity()).hideMeteoIcons();
    }

    /**
     * A null result is ignored and the current list stays. Otherwise the result replaces
     * mTheaterApi, mProv is derived from it, the list is redrawn, and the raw content is cached
     * under "THEATERS", the key getStoredTheater reads on the next creation.
     */
    public void updateView(Theaterapi theaterApi) {

        if (theaterApi != null) {
            mTheaterApi = theaterApi;
            
            getProv();

            showTheaters();

            mAdapter.notifyDataSetChanged();

            // save
            JalletecApplication.getDBHelper().insertKV(new KV("THEATERS", mTheaterApi.getContent()));
        }
    }

    /**
     * Requires mTheaterApi to be non-null. A non-empty area name builds the header text; otherwise
     * the not-present text is shown together with the not-available panel. The header text is also
     * sent as page parameter cg4 each time the page is tracked.
     */
    protected void showTheaters() {

        mLvTheater.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mRlTheaterInfoContainer.setVisibility(View.VISIBLE);

        String info;

        if (mTheaterApi.getArea() != null && mTheaterApi.getArea().getValue() != null
                && mTheaterApi.getArea().getValue().length() != 0) {
            
            mRlTheaterNotVisible.setVisibility(View.GONE);

            info = mActivity.getResources().getString(R.string.theatre_for_city);

            // Example: area "Ancona" gives the theatre_for_city text, then "d", then " Ancona";
            // the test lowercases the name first, so "ancona" matches too.
            if (mTheaterApi.getArea().getValue().toLowerCase().startsWith("a"))
                info += "d";

            info += " " + mTheaterApi.getArea().getValue();
        } else {
            
            info = mActivity.getResources().getString(R.string.theatre_not_present);
            mRlTheaterNotVisible.setVisibility(View.VISIBLE);

        }

        mTvTheatreInfo.setText(info);

        Map<String, String> parameters = Utils.getWebTrekkParameters();
        parameters.put("cg4", info);
        Webtrekk.trackPage("app.android.jalletec.portal.findTheaters", parameters);

    }

    /**
     * Ignores null; otherwise copies the city ID into the shared position and pushes the position
     * back to MainActivity.
     */
    public void updateCity(MeteoRootCity meteoCity) {

        if (meteoCity != null) {
            
            mGeoPosition.setCityCode(meteoCity.getCity().getCityID());
            ((MainActivity) getActivity()).setPosition(mGeoPosition);
        }

    }

    /**
     * Accepts only a Prov with a city set, then reloads with it in the current mode.
     */
    public void updateCityFromSearch(Prov prov) {

        if (prov != null && prov.getCity() != null) {
            mProv = prov;
            loadAsyncTask();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports any item with a non-zero id as handled; items with id 0 are not consumed.
        return item.getItemId() != 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1235 with RESULT_OK is handled; other codes and cancelled searches change
        // nothing. The extras CITY and SIGN become the new Prov.
        switch (requestCode) {
            case 1235: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                        	Prov prov = new Prov();
                        	prov.setCity(extras.getString("CITY"));
                        	prov.setSign(extras.getString("SIGN"));
                            updateCityFromSearch(prov);
                        }
                        break;
                    }

                }
                break;
            }

        }
    }

    /**
     * Returns null, not an empty list, when there is no result or the result has no theatre list.
     */
    public List<Theater> getTheaters() {

        List<Theater> theaters = null;

        if (mTheaterApi != null && mTheaterApi.getTheaters() != null)
            theaters = mTheaterApi.getTheaters();

        return theaters;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Rebuilds mTheaterApi from the XML cached under "THEATERS"; with no entry, mTheaterApi and
     * mProv stay as they were.
     */
    protected void getStoredTheater() {

        KV kv = JalletecApplication.getDBHelper().getKV("THEATERS");

        if (kv != null && kv.getVal() != null) {
            mTheaterApi = Theaterapi.parseTheaterCityXML(kv.getVal());
            
            getProv();
        }
        
    }
    
    /**
     * Needs an area and at least one theatre. The city becomes the area name and the sign becomes
     * the county from the first theatre's details; otherwise mProv is left unchanged.
     */
    private void getProv() {
        
        if(mTheaterApi != null && mTheaterApi.getArea() != null && mTheaterApi.getTheaters().size() > 0) {
            mProv = new Prov();
            mProv.setCity(mTheaterApi.getArea().getValue());
            
            mProv.setSign(mTheaterApi.getTheaters().get(0).getDetails().getCounty());
            
        }
    }

    public GeoPosition getGeoPosition() {
        
        return ((MainActivity) getActivity()).getPosition();
    }
    
    /**
     * Maps the radio group to the mode passed to requests and saved in preferences: rbCity gives
     * 1, while rbRegion or no selection gives 0.
     */
    private int getCurrentRegionRadioGroupSelacted() {
        
        int selected = 0;
        
        if(mRgRegion.getCheckedRadioButtonId() == R.id.rbCity) 
            selected = 1;
        
        return selected;
    }
}
