/*
 * Shows the list for one section, chosen by the url, key and category extras of the launching
 * intent, and finishes at once if any of the three is missing. It reads a stored region from the
 * database, and that region can change both the query passed to the list fragment and the title
 * shown in the custom action bar. For that reason the region is loaded before the bar is built.
 * The list fragment is created and placed into flContent 100 ms after onCreate, using the field
 * values current at that moment. Results from child activities are passed on to that fragment.
 */
package com.jalletec.portal.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.fragment.ScreenSectionSelectedListFragment;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.jalletec.portale.android.R;
import com.webtrekk.android.tracking.Webtrekk;

public class ScreenSectionSelectedActivity extends JalletecFragmentActivity implements IPageFragment {
	
	private static final String TAG = ScreenSectionSelectedActivity.class.getName();
	
	protected SearchBaseAdapter mSearchAdapter;

	protected HttpSearchBaseAsyncTask mTimelineAsyncTask;

	protected int mLastCount;

	private Handler mHandler;
	
	private Fragment mFragment;
	
	private String mUrl=null;
	
	private String mCategory=null;
	
	private String mKey=null;

	private TimeLine mTimeLine;
	
	private TextView mTvPageName;
	
	private String mRegione;
	
	private String mQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.screen_section_selected);

		Intent i=getIntent();
		mUrl=i.getStringExtra("url");
		mKey=i.getStringExtra("key");
		mCategory=i.getStringExtra("category");
		
		if (mUrl==null || mKey==null || mCategory==null) {
			finish();
			return;
		}
		
		// Default query; getStoredRegione may replace it for the section at index 5.
		mQuery="Sezioni"+mCategory;
		
		mRegione=null;
		
		//Read the stored region from the database
		getStoredRegione();

		setCustomActionBar();

		mHandler = new Handler();
		// The fragment is built inside the delayed runnable, so mFragment stays null until it
		// runs; the logo click and onActivityResult both check for that.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFragment=ScreenSectionSelectedListFragment.newInstance(mKey,mCategory,mUrl,mRegione,mQuery);				
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.flContent, mFragment, ScreenSectionSelectedListFragment.class.getCanonicalName())
					.commit();				
			}
		},100);
		
		//Webtrekk
         for(int k=0;k<Utils.WEBTREKK_CONTENT_SECTIONS_URL_KEY.length;k++)
         {
         	// SECTIONS_TITLE is indexed within the bounds of WEBTREKK_CONTENT_SECTIONS_URL_KEY, so
         	// the two arrays are read as parallel: the URL key at the category's position is the
         	// page tracked.
         	if(mCategory.equals(Utils.SECTIONS_TITLE[k])){
         		Webtrekk.trackPage(Utils.WEBTREKK_CONTENT_SECTIONS_URL_KEY[k], Utils.getWebTrekkParameters());};
         }
		
		// Preferences are assigned last; onActivityResult, getPreferences and getCategory read
		// them from this field.
		mPrefs = getSharedPreferences("JALLETEC_PREFERENCES", MODE_PRIVATE);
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
				// Detaches the list fragment, if it has already been created, before going back.
				if (mFragment != null)
					((ScreenSectionSelectedListFragment)mFragment).detach();
				onBackStack();
			}
		});	
		
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
		
		mTvPageName = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvPageName);
		mTvPageName.setText(Utils.stringFirstUpperCase(mCategory));
		mTvPageName.setVisibility(View.VISIBLE);
		
		//For the section at index 5, the page name shows the stored region
		if (mCategory.equals(Utils.SECTIONS_TITLE[5]) && mRegione!=null){
			mTvPageName.setText(Utils.stringFirstUpperCase(mRegione));
		}		

	}

	public TextView showPageName() {
		return mTvPageName;
	}
	
	

    protected void getStoredRegione(){

    	KV kv = JalletecApplication.getDBHelper().getKV("SECTION_REGIONE");
    	if (kv != null){
    		// Example: a stored value Abcdef becomes abcdef, and for the section at index 5 the
    		// query becomes Sezioni plus the category plus abc; the value needs at least three
    		// characters for substring(0, 3).
    		mRegione= kv.getVal().toLowerCase();   		
    		if (mCategory.equals(Utils.SECTIONS_TITLE[5]))
    		{
    			//query built from the category and the first letters of the region
    			 mQuery="Sezioni"+mCategory+mRegione.substring(0, 3);
    		}    		       		
    	}
    }
    
	@Override
	public void updateView(TimeLine timeLine, boolean fromDB) {
		
	}

	@Override
	public TimeLine getTimeline() {
		return mTimeLine;
	}

	@Override
	public void setLastSelected(int last) {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFragment!=null)
		mFragment.onActivityResult(requestCode, resultCode, data);
		// A PUSH preference of 1 sends the activity back via onBackStack, after the fragment has
		// handled the result.
		if (mPrefs.getInt("PUSH", 0) == 1){
			showNotificationReceived();
		}
		
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showNotificationReceived() {

		mPrefs.getString("KEY", "");	
		
		onBackStack();
		
	}		
	
	/**
	 * Linear search of SECTIONS_TITLE that returns the first matching position, or -1 when none
	 * matches; category must not be null, since equals is called on it.
	 */
	public int getSectionCategoryIndex(String category)
	{
		int index=-1;
		for(int i=0; i < Utils.SECTIONS_TITLE.length;i++){
			if(category.equals(Utils.SECTIONS_TITLE[i]))
				return i;
		}
		return index;
	}
	
	@Override
	public SharedPreferences getPreferences() {
		return 	mPrefs;
	}
	
	public String getCategory() {
		String ret = mCategory;
		// Falls back to the stored category preference, then to the first section title.
		if (ret == null){
			ret = mPrefs.getString("category", Utils.SECTIONS_TITLE[0]);
		}
		return ret;
		
	}
}
