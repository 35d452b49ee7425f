package com.jalletec.portal.android.widget.view;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a post page: a page that fails to load is reported to the listener, which then
 * shows its locally built HTML. Only main-frame errors reach this method.
 */
public class WebViewVideoClient extends WebViewClient {

	public interface WebViewVideoClientListener {
		public void onError();
	}

	private WebViewVideoClientListener mListener;

	public WebViewVideoClient(WebViewVideoClientListener listener, SharedPreferences prefs, int position) {
		mListener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mListener.onError();
	}
}
