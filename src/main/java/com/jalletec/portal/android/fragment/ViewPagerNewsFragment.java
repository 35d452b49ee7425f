/*
 * Hosts the news section as tabs: a ViewPager with a tab indicator, whose pages come from
 * ViewPagerNewsFragmentAdapter. The selected page is saved under PREF_VP_NEWS_PAGE on every
 * selection and restored on creation, unless a push key stored under KEY points to another page.
 * Scrolling also switches which label MainActivity shows in its bar, depending on whether the page
 * is one of the first two, the third (which shows the saved video category name) or a later one.
 * The adapter's child fragments are released in detach and detachChildren, and reload swaps in a
 * fresh adapter at the saved page.
 */
package com.jalletec.portal.android.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ViewPagerNewsFragmentAdapter;
import com.jalletec.portale.android.R;
import com.viewpagerindicator.TabPageIndicator;

public class ViewPagerNewsFragment extends Fragment implements IScreenFragment {
    public static final String TAG = ViewPagerNewsFragment.class.getCanonicalName();

    private TabPageIndicator mIndicator;

    private ViewPager mPager;

    private ViewPagerNewsFragmentAdapter mAdapter;

    private FrameLayout mAdvBar;

    private SharedPreferences mPrefs;

    private ViewGroup mRootView;

    private SharedPreferences.Editor mEditor;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mRootView = (ViewGroup) inflater.inflate(R.layout.android_tabs, container, false);

        mAdapter = new ViewPagerNewsFragmentAdapter(getActivity().getSupportFragmentManager());

        mPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (TabPageIndicator) mRootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The listener uses mEditor and mPrefs, which are assigned further down; they must be set
        // before calculateInitialPage moves the pager.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Saved with a synchronous commit, so reload and the next creation return to this
                // page.
                mEditor.putInt("PREF_VP_NEWS_PAGE", position);
                mEditor.commit();

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // Example: position 0 or 1 shows the regions label, 2 shows the video name stored
                // under "Video", and 3 and up hide both.
                if (position < 2) {
                    ((MainActivity)getActivity()).hideVideoName();
                    ((MainActivity)getActivity()).showRegioniLabel();
                } else if (position == 2) {
                    ((MainActivity)getActivity()).hidePageName();
                    ((MainActivity)getActivity()).showVideoName(mPrefs.getString("Video", "Video"));
                } else {
                    ((MainActivity)getActivity()).hidePageName();
                    ((MainActivity)getActivity()).hideVideoName();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mAdvBar = (FrameLayout) mRootView.findViewById(R.id.flAdvBar);
        // The advert bar in this layout stays hidden.
        mAdvBar.setVisibility(View.GONE);

        // Must come before calculateInitialPage, which reads both the push key and the stored
        // page.
        mPrefs = ((MainActivity) getActivity()).getPreferences();
        mEditor = mPrefs.edit();

        calculateInitialPage();

        ((MainActivity)getActivity()).showMailIcon();

        return mRootView;
    }

    /**
     * Picks the start page and returns it. "NEWS_HOME" gives 0 and "NEWS_FLASH" gives 1. A key of
     * 10 or more characters whose first 10 match a section key gives 3. Anything else, including
     * an empty key, keeps the stored page. Each entry of Utils.SECTIONS_JSON_KEY needs at least 10
     * characters for the comparison.
     */
    public int calculateInitialPage() {

        String pushKey = mPrefs.getString("KEY", "");
        int goToPage = mPrefs.getInt("PREF_VP_NEWS_PAGE", 0);
        int oldPage = goToPage;
        
        
        
        if (pushKey.length() > 0) {
            
            if (pushKey.equals("NEWS_HOME")) {
                goToPage = 0;
            } else if (pushKey.equals("NEWS_FLASH")) {
                goToPage = 1;
            } else if (pushKey.length() > 9) {
                for (int i = 0; i < Utils.SECTIONS_JSON_KEY.length; i++) {
                    String sectionUrlKey = Utils.SECTIONS_JSON_KEY[i];

                    // Only the first 10 characters are compared, so a shorter key matches no
                    // section.
                    if (sectionUrlKey.substring(0, 10).equals(pushKey.substring(0, 10))) {
                        goToPage = 3;
                    }
                }
            }
        }
        
        // The pager is always moved to the target; the page is saved only when it differs from the
        // stored page.
        mPager.setCurrentItem(goToPage);
        if (goToPage == oldPage) {
        	LogUtils.d(TAG, "Initial Page: " + goToPage + " old page");
        } else {
        	LogUtils.d(TAG, "Initial Page: " + goToPage + " goto page");
        	mEditor.putInt("PREF_VP_NEWS_PAGE", goToPage);
            mEditor.commit();
	        
        }
        
        // After moving, the adapter's current page is asked to restart its loader; it is cast to
        // ScreenListFragment, so that page must be one.
        Object currentView = mAdapter.getCurrentView();
        if (currentView != null)
        	((ScreenListFragment)currentView).restartLoader();
        
        return goToPage;
    }

    public static ViewPagerNewsFragment newInstance() {

        return new ViewPagerNewsFragment();
    }

    /**
     * Hides both bar labels, releases the child pages through the adapter, then runs onDetach
     * directly.
     */
    @Override
    public void detach() {

    	((MainActivity)getActivity()).hidePageName();
    	((MainActivity)getActivity()).hideVideoName();

        if (mAdapter != null)
        	mAdapter.dettachFragments(this);
        
        super.onDetach();
        
        LogUtils.i(TAG, "ViewPagerNewsFragment onDetach");
    }

    /**
     * Releases the child pages only, leaving the bar labels and this fragment as they are.
     */
    public void detachChildren() {
    	
    	if (mAdapter != null)
        	mAdapter.dettachFragments(this);
    	
    	LogUtils.i(TAG, "ViewPagerNewsFragment children onDetach");
    }
    
    /**
     * Does nothing before onCreateView has made an adapter; otherwise a new adapter replaces the
     * old one and the indicator returns to the saved page.
     */
    public void reload() {

    	if (mAdapter != null) {
    		
    		mAdapter = new ViewPagerNewsFragmentAdapter(getActivity().getSupportFragmentManager());
    		mPager.setAdapter(mAdapter);
    		mIndicator.setCurrentItem(mPrefs.getInt("PREF_VP_NEWS_PAGE", 0));
    	}
    }

}
