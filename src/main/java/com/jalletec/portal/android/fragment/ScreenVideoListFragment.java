/*
 * Video news list page that shows one video category at a time, built on the list behaviour
 * inherited from ScreenListFragment. The category is read from preferences under "Video" and held
 * in mCategory. It decides the cache key, the loader key and the feed URL, so picking another
 * category clears the timeline and restarts the loader. The category picker is a separate activity
 * opened from the label in MainActivity's bar, and it answers under request code 1237.
 */
package com.jalletec.portal.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenVideoCategoryActivity;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.http.HttpVideoAsyncTask;
import com.jalletec.portal.android.loader.ScreenVideoListTaskLoader;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.model.VideoCategory;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenVideoListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.webtrekk.android.tracking.Webtrekk;

import java.util.ArrayList;

public class ScreenVideoListFragment extends ScreenListFragment implements LoaderManager.LoaderCallbacks<TimeLine> {

    private String mCategory;

    private TextView mTvPageName;

    private SharedPreferences mPref;

	/**
	 * Gives the inherited timeline an empty category list, so the label click check and
	 * createHttpAsyncTask can iterate it before any data has loaded.
	 */
	public ScreenVideoListFragment() {
		mTimeLine.setCategories(new ArrayList<VideoCategory>());
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // mCategory is set before super.onCreate, so it is already in place if the base class
        // reaches getDBKey, onCreateLoader or createSearchAdapter during that call.
        mPref = ((MainActivity) getActivity()).getPreferences();
        mCategory = mPref.getString("Video", "Video");

        super.onCreate(savedInstanceState);

        Webtrekk.trackPage("app.android.jalletec.portal.news.video", Utils.getWebTrekkParameters());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Read again on every view creation, so a category changed while the view was gone is
        // picked up.
        String category = mPref.getString("Video", "Video");
        if (category != null)
            mCategory = category;

        videoCategoryButton();

        return onCreateViewWithPullToRefresh(inflater, container);
    }

    @Override
    public void onResume() {

        super.onResume();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case 1237: {
				switch (resultCode) {
					case Activity.RESULT_OK: {
						Bundle extras = data.getExtras();

						if (extras != null) {

							String category = extras.getString("category");

							if (category != null) {

								// Example: current "Video" and picked "Video" give changed false,
								// so the list keeps its items, yet the label is reset and the
								// loader restarted anyway.
								boolean changed = mCategory == null || mCategory.equals(category) == false;

								mCategory = category;

								if (changed) {
									mTimeLine.clear();
								}

								if (mAdapter != null) {

									if (changed) {
										mAdapter.notifyDataSetChanged();
									}
									((ScreenVideoListAdapter) mAdapter).setCategory(mCategory);
								}

								mTvPageName.setText(mCategory);
								restartLoader();
							}
						}
						break;
					}

				}
				break;
			}
		}
	}

    /**
     * The label opens the picker only once categories are known. It is started from the fragment,
     * so the result returns to this fragment's onActivityResult.
     */
    private void videoCategoryButton() {

        mTvPageName = ((MainActivity) getActivity()).getVideoName();
        mTvPageName.setText(mCategory);

        mTvPageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mTimeLine.getCategories().size() > 0) {
                    Intent i = new Intent(getActivity(), ScreenVideoCategoryActivity.class);
                	startActivityForResult(i, 1237);
                }
            }
        });
    }

    /**
     * Sets the inherited key and page id directly; they are later passed to HttpVideoAsyncTask and
     * to the loader.
     */
    public static ScreenListFragment newInstance(String key, int pageId) {
        ScreenListFragment fragment = new ScreenVideoListFragment();
        fragment.mKey = key;
        fragment.mId = pageId;
        return fragment;
    }

    @Override
    protected SearchBaseAdapter createSearchAdapter() {
    	return new ScreenVideoListAdapter(this, mCategory);
    }

    @Override
    public Loader<TimeLine> onCreateLoader(int id, Bundle args) {

        // The loader key matches getDBKey; with the default category it is "VideoVideo".
        return new ScreenVideoListTaskLoader(getActivity(), mId, "Video" + mCategory);
    }

	@Override
	protected void checkPushNotification() {
	}

	@Override
    protected HttpSearchBaseAsyncTask createHttpAsyncTask() {
        // Starts from the video home URL and switches to the feed of the category whose name
        // equals mCategory. If several match, the last one wins; with no match, the home URL
        // stays.
        String cUrl = Configurator.getInstance().getUrlVideoHome();

        for (VideoCategory category : mTimeLine.getCategories()) {
            if (mCategory.equals(category.getName())) {
                cUrl = category.getFeedURL();
            }
        }
        return new HttpVideoAsyncTask(this, mKey, cUrl);
    }

    @Override
    protected String getDBKey() {

        return "Video" + mCategory;
    }

}
