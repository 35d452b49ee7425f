/*
 * Shows one news item in a WebView and picks how to render it from the item's type and the key.
 * newInstance stores the item, key and position, and onCreateView later reads them to choose one
 * of four paths: generated ad HTML, generated video HTML, generated news HTML, or a URL built from
 * the item's link. The generated HTML is kept in mPost so loadFromLocalPost can show it again.
 * When WebViewVideoClient reports a failed load, onError rebuilds local HTML and shows it instead.
 * Text size comes from the shared preferences and is applied through setFontSize.
 */
package com.jalletec.portal.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.view.WebViewVideoClient;
import com.jalletec.portale.android.R;

import java.net.URL;

public class ScreenPostFragment extends Fragment implements
        WebViewVideoClient.WebViewVideoClientListener {
    private static final String TAG = ScreenPostFragment.class.getName();
    private String mKey;
    // from the caller
    private NewsItem mNewsItem;
    private SharedPreferences mPrefs;
    private WebView mWebViewPost;
    protected TimeLine mTimeLine;
    /**
     * HTML generated from the news item. It stays empty until onCreateView picks a render path,
     * and loadFromLocalPost reuses it.
     */
    String mPost;
    private int mPosition;
    private EditText mEtUrl;
    private ImageButton mIbSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.screen_post, container, false);
       mWebViewPost = ((WebView) rootView.findViewById(R.id.wvPost));
       // The tag is the position plus 900. For an ad item it is replaced below by the native ad
       // object.
       mWebViewPost.setTag(new Integer(mPosition + 900));
       mEtUrl = (EditText) rootView.findViewById(R.id.etUrl);
       mIbSearch = (ImageButton) rootView.findViewById(R.id.ibSearchButton);
       mIbSearch.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Loads whatever text was typed, as it stands, as a URL in the same WebView.
                 mWebViewPost.loadUrl(mEtUrl.getText().toString());
          }
       });
        mPrefs = getActivity().getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
        mPost = "";
        // If the key or the item was never set through newInstance, the host activity is finished
        // and the key falls back to the stored "key" preference, or to "Ultimora".
        if (mKey == null || mNewsItem == null) {
            Activity act = getActivity();
            if (act != null) {
                getActivity().finish();
            }
            mKey = mPrefs.getString("key", "Ultimora");
        }

        // The client gets the same prefs and position, and it calls onError on this fragment when
        // a load fails.
        mWebViewPost.setWebViewClient(new WebViewVideoClient(this, mPrefs, mPosition));

        WebSettings s = mWebViewPost.getSettings();
        s.setBuiltInZoomControls(false);
        s.setLoadWithOverviewMode(true); 
        s.setSaveFormData(true);
        s.setJavaScriptEnabled(true); 

        // enable navigator geolocation 
        s.setGeolocationEnabled(true); 

        // enable DOM storage API 
        s.setDomStorageEnabled(true); 

        if (mNewsItem == null) {
            getActivity().finish();
        } else {
            // The paths are checked in this order: an ad item wins whatever the key is, then the
            // "Video" key, then section title 6 as local HTML, and otherwise the item's link is
            // loaded.
            if (mNewsItem instanceof InMobiItem) {
                mPost = Utils.inMobiToWeb((InMobiItem) mNewsItem, getActivity());
                mWebViewPost.loadDataWithBaseURL("", mPost, "text/html",
                        "UTF-8", "");
                mWebViewPost.setTag((((InMobiItem)mNewsItem).getInMobiNativeAd()));
            }
            else
            if (mKey.equals("Video")) {
                mPost = Utils.videoToWeb(mNewsItem, getActivity());
                mWebViewPost.loadDataWithBaseURL("", mPost, "text/html",
                        "UTF-8", "");
            } else {
                if (mKey.equals(Utils.SECTIONS_TITLE[6])) {
                    mPost = Utils.newsToWeb(mNewsItem, getActivity());
                    mWebViewPost.loadDataWithBaseURL("", mPost, "text/html",
                            "UTF-8", "");
                } else {
                    mPost = Utils.newsToWeb(mNewsItem, getActivity());
                    String link = mNewsItem.getLink();
                    if (link != null) {
                        if (!link.startsWith("http")) {
                            link = "http://notizie.jalletec.it" + link;
                        }
                        // By default the article goes through the configured page proxy, with the
                        // link (encoded but for ':' and '/') and app version as query parameters.
                        String url = Configurator.getInstance().getPageProxy() + "?article=" + Uri.encode(link, ":/") + "&v=" + Utils.getVersion(getActivity());
                        try {
                            URL baseLink = new URL(link);
                            // A link whose host contains "jalletec.it" keeps the proxy URL, and a
                            // link on any other host is loaded directly. If the link cannot be
                            // parsed as a URL, the proxy URL is kept. A null link loads nothing.
                            if (!baseLink.getHost().contains("jalletec.it")) {
                                url = link;
                            }
                        } catch (Exception e) {

                        }
                        mWebViewPost.loadUrl(url);
                    }
                }
            }

        // Runs only when a news item is present. The stored zoom percent defaults to 100.
        int fontSize = mPrefs.getInt("PREF_FONT_SIZE", 100);
        setFontSize(fontSize);
    }



        return rootView;
    }

    /**
     * The post with zero delay runs the load on a later pass of the calling thread's looper, not
     * inside the caller. The Handler is bound to the thread that calls this.
     */
    public void loadFromLocalPost() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

               mWebViewPost.loadDataWithBaseURL("", mPost, "text/html",
                       "UTF-8", "");
            }

        }, 0L);
    }

    /**
     * The fields are assigned directly on the new instance, so they must be set before
     * onCreateView reads them.
     */
    public static ScreenPostFragment newInstance(NewsItem newsItem, String key, int position) {
        ScreenPostFragment fragment = new ScreenPostFragment();
        fragment.mNewsItem = newsItem;
        fragment.mKey = key;
        fragment.mPosition = position;
        return fragment;
    }

    @SuppressWarnings("deprecation")
    public void setFontSize(int fontSize) {
        WebSettings webSettings = mWebViewPost.getSettings();


        // From API 14 the value is a zoom percent. On older devices only 120 (NORMAL) and 140
        // (LARGER) are recognised, and any other value, including the default 100, gives SMALLER.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(fontSize);
        } else {
            WebSettings.TextSize textSize = WebSettings.TextSize.SMALLER;
            if (fontSize == 120) {
                textSize = WebSettings.TextSize.NORMAL;
            } else if (fontSize == 140) {
                textSize = WebSettings.TextSize.LARGER;
            }
            webSettings.setTextSize(textSize);
        }

    }

        @Override
    public void onError() {
        String post;
        if (mKey.equals("Video")) {
            post = Utils.videoToWeb(mNewsItem, getActivity());
        }
        else {
            post = Utils.newsToWeb(mNewsItem, getActivity());
        }
        mWebViewPost.loadDataWithBaseURL("", post, "text/html",
                "UTF-8", "");
    }

    public String getKey() {
        return mKey;
    }
}
