/*
 * Shows the configured mail page in a WebView with JavaScript on. Every link it follows is loaded
 * in that same WebView, and a Webtrekk page view is recorded each time the view is built.
 */
package com.jalletec.portal.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.view.WebViewMailClient;
import com.jalletec.portale.android.R;
import com.webtrekk.android.tracking.Webtrekk;

public class ScreenMailFragment extends Fragment implements IScreenFragment {

	private static final String TAG = ScreenMailFragment.class.getName();
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.screen_post,	container, false);
		Configurator configurator = Configurator.getInstance();
		String url = configurator.getUrlEmail();
		mWebView = (WebView)rootView.findViewById(R.id.wvPost);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		// Loading the URL here and returning true keeps each followed link inside this WebView, so
		// no other app is asked to open it.
		mWebView.setWebViewClient(new WebViewMailClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				loadUriOnWebView(url);

				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				
			}
		});
		// Runs on every onCreateView, so recreating the view records another page view.
		Webtrekk.trackPage("app.android.jalletec.portal.mail", Utils.getWebTrekkParameters());

		return rootView;

	}


	private void loadUriOnWebView(String uri) {

		mWebView.loadUrl(uri);
	}


	public static ScreenMailFragment newInstance() {

		return new ScreenMailFragment();
	}
	
	/**
	 * Calls the superclass onDetach directly and logs, for callers that detach the screen
	 * themselves.
	 */
	@Override
	public void detach() {
		super.onDetach();
		LogUtils.i(TAG, "ScreenMailFragment onDetach");
	}

}
