/*
 * Shows a news timeline in a list that can be pulled to refresh, and routes pending push
 * notifications to the matching screen. onCreate restarts a loader whose result reaches updateView
 * flagged fromDB, while onResume and a pull-down start a network task built by the subclass.
 * updateView takes a new list only if the current one is empty or its first three titles differ.
 * It then splices in a native ad item, stores lists not flagged fromDB under getDBKey, and checks
 * the push preferences. Push handling reads PUSH, KEY and LINK from shared preferences, opens
 * either a post pager or a section screen, and removes the keys it has acted on.
 */
package com.jalletec.portal.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.jalletec.portal.android.activity.ScreenSectionSelectedActivity;
import com.jalletec.portal.android.activity.ViewPagerPostActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.loader.ScreenNewsHomeListTaskLoader;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenBaseListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

public abstract class ScreenListFragment extends Fragment implements IPageFragment, LoaderManager.LoaderCallbacks<TimeLine> {

	protected static final String  KEY_CONTENT = "TestFragment:Content";
	protected static final String TAG = ScreenListFragment.class.getName();
	protected String mContent = "???";
	/**
	 * Used as the loader id and passed to the loader; it must be set before onCreate, because
	 * initLoader runs there.
	 */
	protected int mId;
	/**
	 * Compared with the push keys, passed to the loader, used as the default database key and as
	 * the section and query extras.
	 */
	protected String mKey = ""; 
	protected int mLvResultHeight;
	protected JalletecListView mLvResult;
	protected SearchBaseAdapter mAdapter;
	protected int mLastSelected;
	/**
	 * Holds the one network task kept in flight; loadTimelineAsyncTask cancels it before making a
	 * new one.
	 */
	protected HttpSearchBaseAsyncTask mAsyncTask;
	protected HttpSearchBaseAsyncTask mTimelineAsyncTask;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected String mUrl;
	protected int mLastCount;
	protected String mCategory;
	protected SharedPreferences mPrefs;
	public InMobiNative mInMobiNative = null;
	/**
	 * Only a successful load does anything: the ad is wrapped in an InMobiItem that holds the
	 * mInMobiNative field and is spliced into the current timeline, so a list already shown picks
	 * up the ad.
	 */
	InMobiNative.NativeAdListener listener = new InMobiNative.NativeAdListener() {

		@Override
		public void onAdDismissed(InMobiNative inMobiNative) {

		}

		@Override
		public void onAdDisplayed(InMobiNative inMobiNative) {

		}

		@Override
		public void onAdLoadFailed(InMobiNative inMobiNative,
				InMobiAdRequestStatus inMobiAdRequestStatus) {

		}

		@Override
		public void onAdLoadSucceeded(InMobiNative inMobiNative) {

			mInMobiItem = TimeLine.parseInMobiItem(inMobiNative);
			mInMobiItem.setInMobiNativeAd(mInMobiNative);
			insertInMobiItem();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();

		}

		@Override
		public void onUserLeftApplication(InMobiNative inMobiNative) {

		}
	};
	private ProgressBar mProgress;
	/**
	 * Starts as a new TimeLine rather than null, so push and ad code can call it before any list
	 * has arrived.
	 */
	protected TimeLine mTimeLine = new TimeLine();
	public InMobiItem mInMobiItem;
	protected Handler mHandler=new Handler();

	/**
	 * Subclasses build the network task here; a null return means loadTimelineAsyncTask starts
	 * nothing.
	 */
	protected abstract HttpSearchBaseAsyncTask createHttpAsyncTask(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initLoader runs before onCreateView, so setRefreshing finds no views yet; its null
		// checks are what keep this call from failing.
		initLoader();
		mPrefs = getActivity().getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = onInflateElements( inflater, container);
		// The plain view disables pull-to-refresh. This line needs mSwipeRefreshLayout to be
		// non-null, which onInflateElements ensures on every API level.
		mSwipeRefreshLayout.setEnabled(false);
		return rootView;
	}

	/**
	 * Keeps the pull-to-refresh that onInflateElements enabled on API 14 and later.
	 */
	protected View onCreateViewWithPullToRefresh(LayoutInflater inflater, ViewGroup container) {

		return onInflateElements( inflater, container);
	}

	protected ViewGroup onInflateElements(LayoutInflater inflater,
			ViewGroup container) {

		ViewGroup rootView;
		// API 14 and later get the layout with a SwipeRefreshLayout; older devices get another
		// layout.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			
			rootView = (ViewGroup) inflater
					.inflate(R.layout.activity_main, container, false);
			
		}else{
			
			//OLD VERSION
			rootView = (ViewGroup) inflater
					.inflate(R.layout.activity_main_old_phones, container, false);

		}

		mLvResult = (JalletecListView) rootView.findViewById(R.id.lvResults);

		// A new adapter is made on every inflation; subclasses choose it through
		// createSearchAdapter.
		mAdapter = createSearchAdapter();

		mLvResult.setAdapter(mAdapter);

		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){

			mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
			mSwipeRefreshLayout.setEnabled(true);
			mSwipeRefreshLayout.setColorSchemeResources(
					R.color.jalletec_action_bar_end, 
					R.color.color_gray_light, 
					R.color.jalletec_action_bar_init);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A pull-down starts a fresh network load, which cancels any load still
					// running.
					loadTimelineAsyncTask();
				}
			});
		}else{
			
			//OLD VERSION
			mSwipeRefreshLayout = new SwipeRefreshLayout(getActivity());
			// Older devices get a detached SwipeRefreshLayout, so callers can use the field
			// without a null check.
			mSwipeRefreshLayout.setEnabled(false);

		}

		mProgress=(ProgressBar)rootView.findViewById(R.id.pbProgress);

		return rootView;
	}

	/**
	 * Hides the progress bar whether status is true or false; the spinner is changed only on API
	 * 14 and later.
	 */
	protected void setRefreshing(boolean status){
		if (mSwipeRefreshLayout != null){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				mSwipeRefreshLayout.setRefreshing(status);
		}
		if (mProgress != null){
			mProgress.setVisibility(View.GONE);
		}
	}
	
	protected void checkPushNotification() {
		final SharedPreferences prefs = getActivity().getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		int pushStatus = prefs.getInt("PUSH",0);
		String pushKey = prefs.getString("KEY","");
		// PUSH must be 1 and KEY non-empty; the defaults 0 and "" mean there is no pending push.
		if (pushStatus == 1 && pushKey.length() > 0) {
			
			parsePageForPushNotification(prefs, pushKey);
				
			
		}
	}

	private void parsePageForPushNotification(
			final SharedPreferences prefs, String pushKey) {
		// These two keys are matched by mKey to the two fixed lists; every other key is treated as
		// a section key.
		if ((pushKey.equals("NEWS_HOME") && mKey.equals("Primo piano"))||
			                    (pushKey.equals("NEWS_FLASH") && mKey.equals("Ultimora"))){
			
			boolean bNewsFound=false;
			String pushLink = prefs.getString("LINK","");
			for (int i =0; i < mTimeLine.count(); i++){
				NewsItem newsItem = mTimeLine.getResultAt(i);
				// Ad items are skipped, since only news items carry the link hash compared with
				// LINK.
				if (!(newsItem instanceof InMobiItem)) {
					if (isMD5equalToPush(pushLink, newsItem)) {
						bNewsFound = true;
						showItem(prefs, i);
					}
				}
			}
			managePushNotification(prefs, bNewsFound);
		}else{
			// Section keys are compared on their first 10 characters, so a shorter push key would
			// make substring throw and is ignored.
			if (pushKey.length() > 9) {
				for (int i=0; i < Utils.SECTIONS_JSON_KEY.length; i++){
					String sectionUrlKey = Utils.SECTIONS_JSON_KEY[i];
					if (sectionUrlKey.substring(0,10).equals(pushKey.substring(0,10))){
						if (sectionUrlKey.substring(0,10).equals(Utils.SECTIONS_JSON_KEY[5].substring(0,10)) && pushKey.length() == 18)
							pushKey.substring(pushKey.length()-3);
						// Every section whose 10-character prefix matches the push key is opened.
						showSectionItem(prefs, i, sectionUrlKey);
						
					}
				
				}
			}
		}
	}

	/**
	 * Containment also counts: a LINK of "ab" matches a hash of "xabx".
	 */
	public boolean isMD5equalToPush(String pushLink, NewsItem newsItem) {
		// An empty link (a push without one) or a null hash never matches.
		return pushLink.length() > 0 && newsItem.getLinkMD5() != null && (newsItem.getLinkMD5().equals(pushLink) || newsItem.getLinkMD5().contains(pushLink));
	}

	/**
	 * When no item matched, the first miss records the timeline id. A later miss with the same id
	 * drops all push keys, while a different id keeps the push waiting for another update. A
	 * matched push was already cleared by showItem.
	 */
	protected void managePushNotification(final SharedPreferences prefs,
			boolean bNewsFound) {
		if (!bNewsFound){
			int timelineId = prefs.getInt("PARAM_PUSH_TIMELINEID",-1);
			if (timelineId == -1) {
				SharedPreferences.Editor editor=prefs.edit();
				editor.putInt("PARAM_PUSH_TIMELINEID", mTimeLine.getId());
				editor.commit();    						
			}else{
				if(timelineId ==mTimeLine.getId()  ) {
					SharedPreferences.Editor editor=prefs.edit();
					editor.remove("KEY");
					editor.remove( "LINK");
					editor.remove("PUSH");
					editor.remove("PARAM_PUSH_TIMELINEID");
					editor.commit();   
				}
			}   					
		}
	}

	/**
	 * The push keys are cleared first, so returning here does not reopen the post. The preferences
	 * keep the raw list position, but the intent gets the position with the ad item taken out.
	 */
	private void showItem(final SharedPreferences prefs, int position) {
		SharedPreferences.Editor editor=prefs.edit();
		editor.remove("KEY");
		editor.remove( "LINK");
		editor.remove("PUSH");
		editor.remove("PARAM_PUSH_TIMELINEID");
		editor.putString("section", mKey);
		editor.putString( "query", mKey);
		editor.putInt("INTENT_EXTRA_POSITION", position);
		editor.apply();

		Intent intent = new Intent(getActivity(), ViewPagerPostActivity.class);
		intent.putExtra("section", mKey);
		intent.putExtra("query", mKey);
		intent.putExtra("INTENT_EXTRA_POSITION", getItemPosition(position));

		startActivityForResult(intent, 1233);
	}
	
	private void showSectionItem(final SharedPreferences prefs,
			int i, String sectionUrlKey) {
		
		// The section screen opens the pushed post, so KEY and LINK stay; PUSH goes, so the next
		// update does not open the section again.
		SharedPreferences.Editor editor=prefs.edit();
		// KEY and LINK stay for the section screen, which opens the pushed post; PUSH goes, so
		// the next update does not open the section again.
		editor.remove("PUSH");
		editor.putString("key", "Sezioni");
		editor.putString("category", Utils.SECTIONS_TITLE[i]);
		editor.putString("url", sectionUrlKey );
		editor.apply();

		Intent intent = new Intent(getActivity(), ScreenSectionSelectedActivity.class);
		intent.putExtra("key", "Sezioni");
		intent.putExtra("category", Utils.SECTIONS_TITLE[i]);
		intent.putExtra("url", sectionUrlKey );

		startActivityForResult(intent, 1233);
	}
	@Override
	public void updateView(TimeLine timeLine, boolean fromDB) {

		// A list whose first three titles match the current one is ignored, so the ad stays in
		// place and the list is not stored again.
		if (timeLine != null && timeLine.count() > 0 && (mTimeLine == null || mTimeLine.count() == 0 || !isTimeLineEqual(timeLine))) {
			mTimeLine = timeLine;
			insertInMobiItem();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			//Data not coming from the DB is stored there
			if (!fromDB && mTimeLine.getCount() > 0) {
				// Lists from the loader come flagged fromDB and are not written back.
				JalletecApplication.getDBHelper().insertKV(new KV(getDBKey(), mTimeLine.getContent()));
			}
		}
		// The push check and the end of the refresh run on every call while attached, even when
		// the list was not replaced.
		if (getActivity() != null) {
			checkPushNotification();
			setRefreshing(false);
		}
	}
	private void insertInMobiItem() {
		Configurator configurator = Configurator.getInstance();
		// Skipped for ScreenSectionListFragment and until an ad has loaded. An ad item already at
		// the configured position is removed first, so calls from updateView and the ad listener
		// do not stack ads.
		if (configurator.isInMobiEnabled() && mInMobiItem != null && !(this instanceof ScreenSectionListFragment)){
			int position =configurator.getInMobiPosition();
			if (mTimeLine.count() >= position) {
				if (mTimeLine.getResultAt(position) instanceof InMobiItem)
					mTimeLine.removeResult(position);
				mTimeLine.setResults(mInMobiItem, position);
			}
		}
	}

	/**
	 * Only the first three items are compared; a null item or null title at any of them counts as
	 * different, so the new list is taken.
	 */
	private boolean isTimeLineEqual(TimeLine timeLine) {
		return mTimeLine != null && timeLine != null && 
				mTimeLine.getResultAt(0) != null && timeLine.getResultAt(0) != null && 
				mTimeLine.getResultAt(0).getTitle() != null && timeLine.getResultAt(0).getTitle() != null && 
				mTimeLine.getResultAt(0).getTitle().equals(timeLine.getResultAt(0).getTitle()) &&
				mTimeLine.getResultAt(1) != null && timeLine.getResultAt(1) != null && 
				mTimeLine.getResultAt(1).getTitle() != null && timeLine.getResultAt(1).getTitle() != null && 
				mTimeLine.getResultAt(1).getTitle().equals(timeLine.getResultAt(1).getTitle()) &&
				mTimeLine.getResultAt(2) != null && timeLine.getResultAt(2) != null && 
				mTimeLine.getResultAt(2).getTitle() != null && timeLine.getResultAt(2).getTitle() != null && 
				mTimeLine.getResultAt(2).getTitle().equals(timeLine.getResultAt(2).getTitle());
	}

	/**
	 * Subclasses can override this to store their list under a key other than mKey.
	 */
	protected String getDBKey() {
		return mKey;
	}

	@Override
	public TimeLine getTimeline() {

		return mTimeLine;
	}

	protected SearchBaseAdapter createSearchAdapter() {
		// The default adapter is built with the fixed label "Primo piano".
		return new ScreenBaseListAdapter(this, "Primo piano");
	}

	@Override
	public void setLastSelected(int selected) {

		mLastSelected = selected;
	}

	@Override
	public void onResume() {

		super.onResume();
		loadTimelineAsyncTask();

		// An ad is requested only while none has loaded; once mInMobiItem is set, later resumes
		// reuse it.
		if (Configurator.getInstance().isInMobiEnabled() && mInMobiItem == null) {
			mInMobiNative = new InMobiNative(getActivity(), Long.parseLong("YOUR_INMOBI_PLACEMENT_ID"), listener);
			mInMobiNative.load();
		}
	}

	@Override
	public SharedPreferences getPreferences(){
		return mPrefs;
	}
	protected void initLoader() {
		setRefreshing(true);
		LoaderManager manager = getActivity().getSupportLoaderManager();
		// The loader id is mId, so fragments in one activity need distinct ids or they share a
		// loader. A new page replaces the loader a removed page left under that id, whose result
		// may predate the stored list.
		manager.restartLoader(mId, null, this);
	}

	/**
	 * Like initLoader, this restarts rather than reuses the loader, so an earlier result under mId
	 * is dropped and loaded again.
	 */
	protected void restartLoader() {
		setRefreshing(true);
		LoaderManager manager = getActivity().getSupportLoaderManager();
		manager.restartLoader(mId, null, this);
	}

	@Override
	public Loader<TimeLine> onCreateLoader(int id, Bundle args) {

		// The loader reads the list stored for mKey; its result reaches updateView through
		// onLoadFinished.
		return new ScreenNewsHomeListTaskLoader(getActivity(), mId, mKey);

	}

	@Override
	public void onLoadFinished(Loader<TimeLine> loader, TimeLine timeLine) {

		updateView(timeLine, true);
	}

	@Override
	public void onLoaderReset(Loader<TimeLine> loader) {

	}

	protected void loadTimelineAsyncTask() {
		// A running task is cancelled and marked as stopped, so the check below lets a new task
		// take its place.
		if (mAsyncTask != null && mAsyncTask.isRunning()) {
			mAsyncTask.cancel(true);		
			mAsyncTask.setRunning(false);
		}
		if (mAsyncTask == null || !mAsyncTask.isRunning()) {
			mAsyncTask = createHttpAsyncTask();
			if (mAsyncTask != null)
				mAsyncTask.execute();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (Configurator.getInstance().isInMobiEnabled()){
		}

	}

	/**
	 * Runs the superclass onDetach directly and logs, for callers that detach the page themselves.
	 */
	public void detach() {
		super.onDetach();
		LogUtils.i(TAG, "ScreenNewsHomeListFragment detach");
	}
	
	/**
	 * Maps a list position that counts the ad to one that skips it. With the ad at 3, position 5
	 * becomes 4, while positions 2 and 3 stay unchanged.
	 */
	protected int getItemPosition(int position) {
		int cPosition = position;
		Configurator configurator = Configurator.getInstance();
		if (configurator.isInMobiEnabled() && mTimeLine.getResultAt(configurator.getInMobiPosition()) instanceof InMobiItem && cPosition > configurator.getInMobiPosition()) {
			cPosition--; //reduce by 1 position for correct access to the item
		}
		return cPosition;
	}

}
