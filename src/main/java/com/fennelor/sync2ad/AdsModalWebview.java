/*
 * Shows a web page as a modal layer on top of a root layout, either full screen with a header of
 * navigation buttons or as a webview placed at a given position and size with a single close
 * button. A constructor stores the options and calls init, which builds the view tree on the UI
 * thread of the current activity, wires the buttons and the WebViewClient, and then calls open to
 * attach the view and load the URL. close blanks the page and detaches the view but keeps it, so
 * open can show it again. hide and show only change visibility. Every public method returns early
 * when the ad view, the root layout or the current activity is gone.
 */
package com.fennelor.sync2ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class AdsModalWebview {
	
	private static String TAG = "com.fennelor.sync2ad.AdsModalWebview";

    /**
     * Both references are weak, so this object does not keep the ad view or the root layout alive;
     * each method reads them again and stops once either has been collected.
     */
    private WeakReference<AdsView> mMainView = null;
	private WeakReference<ViewGroup> mTopLayout = null;
	/*
	 * Fullscreen params
	 */
    private Button mCloseBtn = null;
    private Button mBackBtn = null;
    private Button mForwardBtn = null;
    private Button mNavigatorBtn = null;
    private Button mRefreshBtn = null;
	/*
	 * Customized params
	 */
    private Button mCloseBtnOld = null;
    private WebView mWebview = null;
    private ProgressBar mProgress = null;
    private RelativeLayout mView = null;
    private LinearLayout mWebviewHeader = null;

    /**
     * Set to true by open and to false by close; hide and show leave it unchanged.
     */
    private Boolean mIsShown = false;
    private String mUrl;
    private Boolean mShowCloseBtn;
    private Boolean mShowOverlay;
    private Boolean mEnableScroll;
    private Boolean mEnableZoom; 
    /**
     * Picks one of two layouts: false uses the full-screen header buttons, true uses a positioned
     * webview with close_btn_old. The buttons of the unused mode are never looked up and stay
     * null, so every use of them is guarded by this flag.
     */
    private Boolean mCustomGeometry;
    /**
     * Script run once, after the first page finishes loading, then set back to null.
     */
    private String mJSPostLoadingCode;
    
    /**
     * Decoded URL of the last page that finished loading; stays null until a page finishes and is
     * passed to openInBrowser by the navigate button.
     */
    private String mCurrentUrl;
    
    /**
     * Background colour string for the container, parsed with Color.parseColor and applied only in
     * custom-geometry mode when the overlay is on.
     */
    private final static String LAYER_COLOR = "#80808080";
    
    /**
     * mX, mY, mW and mH are pixel values and are read only when mCustomGeometry is true: x and y
     * become the webview's left and top margins, w and h its width and height.
     */
    private int mX;
    private int mY;
    private int mW;
    private int mH;
    
	/**
	 * Full-screen mode with the close button, overlay, scrolling and zoom all enabled and no
	 * post-load script.
	 */
	public AdsModalWebview(AdsView mainView, ViewGroup root, String url) {
        mMainView = new WeakReference<AdsView>(mainView);
        mTopLayout = new WeakReference<ViewGroup>(root);
        this.mUrl = url;
        this.mShowCloseBtn = true;
        this.mShowOverlay = true;
        this.mEnableScroll = true;
        this.mEnableZoom = true;
        this.mCustomGeometry = false;
        AdsUtils.Log(Log.DEBUG, TAG, "Showing Webview with URL: " + url);
        init(url);
    }
	
	/*
	 * Construct with geometry attributes and with JS code to execute once webview is loaded
	 */
	public AdsModalWebview(AdsView mainView, ViewGroup root, String url, int x, int y, int w, int h, String jsCode, boolean show_close_btn, boolean show_overlay, boolean use_screen_as_base, boolean enable_scroll, boolean enable_zoom) {
        mMainView = new WeakReference<AdsView>(mainView);
        mTopLayout = new WeakReference<ViewGroup>(root);
        this.mUrl = url;
        this.mShowCloseBtn = show_close_btn;
        this.mShowOverlay = show_overlay;
        this.mEnableScroll = enable_scroll;
        this.mEnableZoom = enable_zoom;
        this.mJSPostLoadingCode = jsCode;
        this.mCustomGeometry = true;
        this.mX = x;
        this.mY = y;
        this.mW = w;
        this.mH = h;
        AdsUtils.Log(Log.DEBUG, TAG, "Showing Webview with URL: " + url + " and close button? " + mShowCloseBtn);
        init(url);
	}
	
	/*
	 * Construct with geometry attributes
	 */
	public AdsModalWebview(AdsView mainView, ViewGroup root, String url, int x, int y, int w, int h, boolean show_close_btn, boolean show_overlay, boolean use_screen_as_base, boolean enable_scroll, boolean enable_zoom) {
        mMainView = new WeakReference<AdsView>(mainView);
        mTopLayout = new WeakReference<ViewGroup>(root);
        this.mUrl = url;
        this.mShowCloseBtn = show_close_btn;
        this.mShowOverlay = show_overlay;
        this.mEnableScroll = enable_scroll;
        this.mEnableZoom = enable_zoom;
        this.mCustomGeometry = true;
        this.mX = x;
        this.mY = y;
        this.mW = w;
        this.mH = h;
        AdsUtils.Log(Log.DEBUG, TAG, "Showing Webview with URL: " + url + " and close button? " + mShowCloseBtn);
        init(url);
	}
	
	/*
	 * Construct with close button visibility
	 */
	public AdsModalWebview(AdsView mainView, ViewGroup root, String url, boolean show_close_btn, boolean show_overlay, boolean use_screen_as_base, boolean enable_scroll, boolean enable_zoom) {
        mMainView = new WeakReference<AdsView>(mainView);
        mTopLayout = new WeakReference<ViewGroup>(root);
        this.mUrl = url;
        this.mShowCloseBtn = show_close_btn;
        this.mShowOverlay = show_overlay;
        this.mEnableScroll = enable_scroll;
        this.mEnableZoom = enable_zoom;
        this.mCustomGeometry = false;
        AdsUtils.Log(Log.DEBUG, TAG, "Showing Webview with URL: " + url + " and close button? " + mShowCloseBtn);
        init(url);
	}
	
	/**
	 * Resolves a resource id by name and type in the app's own package; Resources.getIdentifier
	 * returns 0 when no such resource exists.
	 */
	private int findResourceByName(Context ctx, String resource, String type) {
		Resources res = ctx.getResources();
		String pkgName = ctx.getPackageName();
		
		return res.getIdentifier(resource, type, pkgName);
	}
	
    /**
     * Builds the whole modal and ends by calling open. If the ad view, the root layout or the
     * current activity is missing, nothing is built and mWebview stays null, which makes later
     * open, close, hide and show calls do no view work.
     */
    private void init(final String url) {
    	AdsView ref = mMainView.get();
    	if(ref == null)
    		return;
        final ViewGroup vg = mTopLayout.get();
        if(vg == null) 
        	return;
        final Activity act = AdsManager.getInstance().getCurrentActivity();
        if(act == null)
            return;
    	
        // create webview gui on UI context
        final AdsModalWebview webview = this;
        act.runOnUiThread(new Runnable() {
            @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
            @Override
            public void run() {
                Context ctx = act.getApplicationContext();

                LayoutInflater inflater = (LayoutInflater) vg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
                int resWebView = AdsUtils.findResByName(ctx, "s2a_webview", "layout");
                // Inflated with attachToRoot false, so the root only supplies layout parameters;
                // open adds the view later.
                mView = (RelativeLayout) inflater.inflate(resWebView, mTopLayout.get(), false);
                
                if(!mCustomGeometry) {
	                mCloseBtn = (Button) mView.findViewById(AdsUtils.findResByName(ctx, "close_btn", "id"));
	                mBackBtn = (Button) mView.findViewById(AdsUtils.findResByName(ctx,"back_btn","id"));
	                mForwardBtn = (Button) mView.findViewById(AdsUtils.findResByName(ctx,"forward_btn","id"));
	                mNavigatorBtn = (Button) mView.findViewById(AdsUtils.findResByName(ctx,"navigate_btn","id"));
	                mProgress = (ProgressBar) mView.findViewById(AdsUtils.findResByName(ctx,"progressbar","id"));
	                mRefreshBtn = (Button) mView.findViewById(AdsUtils.findResByName(ctx,"webview_refresh_btn","id"));
                } else {
                	mCloseBtnOld = (Button) mView.findViewById(AdsUtils.findResByName(ctx, "close_btn_old", "id"));
                }

                mWebviewHeader = (LinearLayout) mView.findViewById(AdsUtils.findResByName(ctx,"webview_header","id"));
                mWebview = (WebView) mView.findViewById(AdsUtils.findResByName(ctx,"webview","id"));
                
                // In full-screen mode back and forward stay hidden until updateHistoryButtons
                // reveals them after a page finishes, and the progress bar stays hidden until a
                // page starts.
                if(!mCustomGeometry) {
	                mBackBtn.setVisibility(View.INVISIBLE);
	                mForwardBtn.setVisibility(View.INVISIBLE);
	                mProgress.setVisibility(View.INVISIBLE);
                } else {
                	mWebviewHeader.setVisibility(View.INVISIBLE);
                	mCloseBtnOld.setVisibility(View.VISIBLE);
                }


                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                mWebview.getSettings().setSavePassword(false);
                // required for html5 audio and video
                if (Build.VERSION.SDK_INT > 16){
                    mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
                mWebview.setVerticalScrollBarEnabled(false);
                mWebview.requestFocus(View.FOCUS_DOWN);
                mWebview.setId(304);

                mWebview.getSettings().setDomStorageEnabled(true);
                mWebview.getSettings().setSupportZoom(mEnableZoom);
                mWebview.getSettings().setBuiltInZoomControls(mEnableZoom);
                mWebview.getSettings().setDisplayZoomControls(false);

                // Consuming ACTION_MOVE stops drags from reaching the webview, which blocks
                // scrolling; taps still get through because other actions return false.
                if(!mEnableScroll) {
                	mWebview.setOnTouchListener(new View.OnTouchListener(){

						@Override
						public boolean onTouch(View v, MotionEvent event) {
				            if(event.getAction() == MotionEvent.ACTION_MOVE){
				                return true;
				            }
				            return false;
						}
                	});
                	mWebview.setHorizontalScrollBarEnabled(false);
                }

                if(mCustomGeometry) {
	                if(mShowOverlay) {
	                	mView.setBackgroundColor(Color.parseColor(LAYER_COLOR));
	                }
	                
	                WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
	                
	        	    Display display = wm.getDefaultDisplay();
	        	    Point size = new Point();
	        	    
	        	    /*
	        	     * Hack to support old APIs
	        	     */
	        	    try {
		        	    display.getSize(size);
	        	    } catch (NoSuchMethodError ex) {
	        	    	size.x = display.getWidth();
	        	    	size.y = display.getHeight();
	        	    }
	                
	                // For example x=20, y=100, w=300, h=250 places the webview from (20,100) to
	                // (320,350) inside the container.
	                RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(mW, mH);
	                wlp.setMargins(mX, mY, 0, 0);
	                mWebview.setLayoutParams(wlp);
                }
                
                // prevent touches from outside of this webview
                mView.setOnTouchListener(new View.OnTouchListener(){

					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
                	
                });

                if(!mCustomGeometry) {
	                mCloseBtn.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                    	webview.close();
	                    }
	                });
	                
	                mBackBtn.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                        mWebview.goBack();
	                    }
	                });
	
	                mForwardBtn.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                    	mWebview.goForward();
	                    }
	                });
	
	                // Hands the current page to the browser through the ad view and then closes
	                // the modal.
	                mNavigatorBtn.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                        ref.openInBrowser(webview.mCurrentUrl);
	                        webview.close();
	                    }
	                });
	
	                mRefreshBtn.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                    	mWebview.reload();
	                    }
	                });
                } else {
                	mCloseBtnOld.setOnClickListener(new View.OnClickListener() {
                 	   	 public void onClick(View v) {
                 	   		 webview.close();
                 	   	 }
                      });
                }

                mWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        AdsUtils.Log(Log.DEBUG, TAG, "OverrideUrlLoading, url = " + Uri.decode(url));
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    	if(!mCustomGeometry) {
	                    	mProgress.setVisibility(View.VISIBLE);
	                        mRefreshBtn.setVisibility(View.INVISIBLE);
                    	}
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    	// The script runs through a javascript: URL, and clearing the field keeps
                    	// it from running again on later navigations.
                    	if(mJSPostLoadingCode != null) {
                    		AdsUtils.Log(Log.DEBUG, TAG, "calling javascript : " + mJSPostLoadingCode);
                    		mWebview.loadUrl("javascript:"+mJSPostLoadingCode);
                    		mJSPostLoadingCode = null;
                    	}
                        AdsUtils.Log(Log.DEBUG, TAG, "onPageFinished, url = " + Uri.decode(url));
                    	webview.mCurrentUrl = Uri.decode(url);
                    	if(!mCustomGeometry) {
	                    	mProgress.setVisibility(View.INVISIBLE);
	                        mRefreshBtn.setVisibility(View.VISIBLE);
	                        
	                        webview.updateHistoryButtons();
                    	}
                    }
                });

                open(url);
            }
        });
    }

    /**
     * Marks the modal as shown before any early return. The container is added only if it is not
     * already a child of the root, so reopening after close or hide reuses the same view. The two
     * -1 values are MATCH_PARENT for width and height.
     */
    public void open(String url) {
        mIsShown = true;

        AdsView ref = mMainView.get();
        if(ref == null)
        	return;
    	final ViewGroup vg = mTopLayout.get();
    	if(vg == null)
    		return;
        final Activity act = AdsManager.getInstance().getCurrentActivity();
        if(act == null)
            return;
         
        act.runOnUiThread(new Runnable() {
			
			public void run() {
				if(vg != null && mWebview != null) {
					if(vg.indexOfChild(mView) == -1)
						vg.addView(mView, -1, -1);
					mWebview.loadUrl(url);
				}
			}
		});
    }

	/**
	 * Stops loading, replaces the page with about:blank, clears history and detaches the
	 * container. The views stay built, so open can attach them again.
	 */
	public void close() {
        AdsView ref = mMainView.get();
        if(ref == null)
        	return;
        mIsShown = false;
        final Activity act = AdsManager.getInstance().getCurrentActivity();
        if(act == null)
            return;
        act.runOnUiThread(new Runnable() {
            public void run() {

                if (mWebview != null) {
                    mWebview.stopLoading();

                    // Because loading is asynchronous, the blank page can stay in history after
                    // clearHistory; updateHistoryButtons checks for it.
                    mWebview.loadUrl("about:blank");
                    mWebview.clearView();
                    mWebview.clearHistory();

                    ViewGroup tl = mTopLayout.get();
                    if (tl != null) {
                        tl.removeView(mView);
                    }
                }
            }
        });
	}

    /**
     * INVISIBLE keeps the container attached and in the layout, but it is not drawn and touches
     * are no longer sent to it.
     */
    public void hide() {
        AdsView ref = mMainView.get();
        if(ref == null)
            return;
        final Activity act = AdsManager.getInstance().getCurrentActivity();
        if(act == null)
            return;
        act.runOnUiThread(new Runnable() {
            public void run() {

                if (mView != null) {
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Makes a container hidden by hide visible again; it does nothing if close has detached it.
     */
    public void show() {
        AdsView ref = mMainView.get();
        if(ref == null)
            return;
        final Activity act = AdsManager.getInstance().getCurrentActivity();
        if(act == null)
            return;
        act.runOnUiThread(new Runnable() {
            public void run() {

                if (mView != null) {
                    mView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    public boolean isShown() {
    	return mIsShown; 
    }
    
    /**
     * Called only from onPageFinished in full-screen mode, the only mode in which the back and
     * forward buttons exist.
     */
    private void updateHistoryButtons(){
    	int showBack = View.VISIBLE, showForward = View.VISIBLE;
    	
        if(!mWebview.canGoBack()) {
            showBack = View.INVISIBLE;
        }
        if (!mWebview.canGoForward()) {
        	showForward = View.INVISIBLE;
        }

        // hide the back button when the previous entry is the blank page
        if(mWebview.canGoBack()) {
            // canGoBack means the current index is at least 1, so index-1 is a valid entry. For
            // example history [about:blank, ad page] at index 1 hides back.
            WebBackForwardList backForwardList = mWebview.copyBackForwardList();
            if(backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1).getUrl().equals("about:blank")) {
            	showBack = View.INVISIBLE;
            }
        }

        mBackBtn.setVisibility(showBack);
        mForwardBtn.setVisibility(showForward);
    }
    
    /**
     * Only logs when this object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
    	AdsUtils.Log(Log.DEBUG, TAG, "finalize");
        super.finalize();
    }
}
