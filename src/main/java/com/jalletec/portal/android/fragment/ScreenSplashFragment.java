/*
 * Splash screen fragment that only inflates the main content frame layout and logs when detach is
 * called.
 */
package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portale.android.R;

public class ScreenSplashFragment extends Fragment implements IScreenFragment {

    private static final String TAG = ScreenSplashFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_content_frame, container, false);
    }

    public static Fragment newInstance() {
        return new ScreenSplashFragment();
    }

    /**
     * Calls the framework's onDetach and then logs, with no other cleanup.
     */
    @Override
    public void detach() {
        super.onDetach();
        LogUtils.i(TAG, "ScreenSplashFragment onDetach");
    }
}
