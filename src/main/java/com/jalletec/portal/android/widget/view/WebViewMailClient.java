package com.jalletec.portal.android.widget.view;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the mail page; the mail screen overrides its link handling.
 */
public class WebViewMailClient extends WebViewClient {
}
