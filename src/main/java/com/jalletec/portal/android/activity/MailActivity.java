/*
 * Opens a web page in a JavaScript-enabled WebView under an action bar with an up arrow. The page
 * is the intent's url extra, loaded only when it parses to an http or https scheme.
 */
package com.jalletec.portal.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalletec.portale.android.R;

public class MailActivity extends AppCompatActivity {
    private WebView wvPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_post);

        customizeActionBar();

        wvPost = (WebView) findViewById(R.id.wvPost);
        WebSettings ws = wvPost.getSettings();
        ws.setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        // Any other scheme, a blank value or a missing extra leaves the WebView empty.
        if (isWebUrl(url)) {
            wvPost.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // Trimming first lets a URL with leading spaces still match, and the comparison ignores
        // case, so an upper-case HTTPS scheme also passes.
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void customizeActionBar(){

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; every item returns true, so each counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:

                break;
        }
        return true;
    }
}
