/*
 * Displays one post in a WebView from intent extras: for the section "Primo piano" it loads the
 * url extra as a page, and for any other section it renders the post extra's HTML string directly.
 */
package com.jalletec.portal.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalletec.portale.android.R;

public class PostActivity extends Activity {
	
	private WebView wvPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_post);

		wvPost = (WebView) findViewById(R.id.wvPost);
		
		Intent i = getIntent();
		
		String post = i.getStringExtra("post");
		String url = i.getStringExtra("url");
		String section = i.getStringExtra("section");
		
		if(section.equals("Primo piano"))
			wvPost.loadUrl(url);
		else
			wvPost.loadDataWithBaseURL("", post, "text/html" ,"UTF-8", "");
 
	}
}
