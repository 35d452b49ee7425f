/*
 * Lists video categories from a timeline cached in the local database under the key VideoVideo,
 * and returns the chosen one to the caller. The list is filled once in onCreate. A click takes the
 * category at the same position in mTimeLine, and onSelected saves its name in preferences as
 * Video and finishes with RESULT_OK and an intent carrying the name and feed URL. It reuses the
 * stored-city layout and list with the header relabelled as categories, and inherits push, ad and
 * tracking handling from JalletecFragmentActivity.
 */
package com.jalletec.portal.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpMeteoCitiesAsyncTask;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.model.VideoCategory;
import com.jalletec.portal.android.widget.adapter.ScreenVideoCategoryAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

public class ScreenVideoCategoryActivity
	extends JalletecFragmentActivity {

	protected Handler mHandler;
	protected HttpMeteoCitiesAsyncTask mCityAsyncTask;
	protected int mLastCount;
	private View mMenuHeader;
	private TextView mTvHeaderTitle;
	private JalletecListView mLvCategories;
	protected ScreenVideoCategoryAdapter mSearchAdapter;
	/**
	 * Null when the database has no VideoVideo entry; only getStoredTimeline sets it.
	 */
	public TimeLine mTimeLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_meteo_stored_city);
		setCustomActionBar();
		mLvCategories = (JalletecListView)findViewById(R.id.lvMeteoStoredCity);
		mTvHeaderTitle = (TextView)findViewById(R.id.tvMeteoBookmark);
		mTvHeaderTitle.setText(getResources().getString(R.string.categories));
		mSearchAdapter = new ScreenVideoCategoryAdapter(this);
		mLvCategories.setAdapter(mSearchAdapter);
		// Runs after mSearchAdapter exists because it writes the categories into it, and the click
		// listener below indexes that same list.
		getStoredTimeline();
		mLvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				// position indexes the list given to the adapter: the third row gives get(2).
				VideoCategory v = mTimeLine.getCategories().get(position);
				onSelected(v);
			}
		});
		mHandler = new Handler();
		mMenuHeader = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_meu_header, null);
		// Reassigns the field to the context-menu header's title, after the on-screen header text
		// was already set above.
		mTvHeaderTitle = (TextView)mMenuHeader.findViewById(R.id.tvCMHeaderTitle);
	}
	
	@Override
	public void onResume() {
		// Only calls super, so receivers, banner and Sync2Ad handling come unchanged from the
		// parent.
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
private void setCustomActionBar() {
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		
		// Disable the default and enable the custom
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the parent's onBackPressed, so no result is set (the caller sees
				// RESULT_CANCELED), and while an ad is open it only stops the ad.
				onBackPressed();
			}
		});
		//hide the menu button
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
	}
	
	protected void getStoredTimeline() {
		// Parses the cached XML with parseVideoHomeXML; with no entry the adapter and mTimeLine
		// are left untouched.
		KV kv = JalletecApplication.getDBHelper().getKV("VideoVideo");
		if(kv != null) {
			mTimeLine = TimeLine.parseVideoHomeXML(kv.getVal());
			mSearchAdapter.setVideoCategories(mTimeLine.getCategories());
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	public void onSelected(VideoCategory c) {
		// Committed synchronously through the parent's shared editor before the result is set.
		mEditor.putString("Video", c.getName());
		mEditor.commit();
		Intent i = new Intent();
		i.setAction("INTENT_ACTION_UPDATE_VIDEO_CATEGORY");
		i.putExtra("category", c.getName());
		i.putExtra("url", c.getFeedURL());
		// The caller reads "category" and "url" from this intent.
		setResult(RESULT_OK, i);
		finish();

	}
	
}
