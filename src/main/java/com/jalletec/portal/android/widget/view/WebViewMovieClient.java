package com.jalletec.portal.android.widget.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalletec.portal.android.fragment.ScreenMovieFragment;
import com.jalletec.portal.android.utils.Utils;

/**
 * WebViewClient of the movie page built by Utils.movieToWeb: its trailer link (Utils.TRAILER_URL)
 * opens the fragment's trailers; other links load as usual.
 */
public class WebViewMovieClient extends WebViewClient {

	private ScreenMovieFragment mFragment;

	public WebViewMovieClient(ScreenMovieFragment fragment) {
		mFragment = fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith(Utils.TRAILER_URL)) {
			mFragment.showDialog();
			return true;
		}
		return false;
	}
}
