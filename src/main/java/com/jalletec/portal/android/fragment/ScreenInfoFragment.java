/*
 * Shows an info page in a WebView: onCreateView inflates screen_post, gets HTML from
 * Utils.infoToWeb and loads it, and newInstance just calls the no-argument constructor.
 */
package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

public class ScreenInfoFragment extends Fragment implements IScreenFragment {
	private final static String TAG = ScreenInfoFragment.class.getName();
	
	 private WebView mWebViewPost;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.screen_post, container, false);
		mWebViewPost = (WebView) rootView.findViewById(R.id.wvPost);
		
		String html = Utils.infoToWeb(this, getActivity());
		 // The HTML is passed in as a string with empty base and history URLs rather than fetched
		 // as a page.
		 mWebViewPost.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			
			return rootView;
	}
	
	public static ScreenInfoFragment newInstance() {
		return new ScreenInfoFragment();
	}

	@Override
	public void detach() {
		// Only the superclass onDetach callback runs, followed by a log line; no FragmentManager
		// transaction happens here.
		super.onDetach();
		LogUtils.i(TAG, "ScreenInfoFragment onDetach");
	}

}
