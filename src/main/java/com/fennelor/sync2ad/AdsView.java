package com.fennelor.sync2ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.amazonaws.util.json.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * This class load an ads in a webview and manage the communication between the webview and the SDK.
 * There is only one webview instance at the same time.
 * @see AdsView.closePopup
 * @see AdsView.closeAds
 */
public class AdsView {

    private static final String TAG = "com.fennelor.sync2ad.AdsView";
    // the application context
    private Context mContext;
    // weak reference to the activity, used to do actions on UI Thread
    private WeakReference<Activity> mActivityRef;
    // the parent activity layout
    private ViewGroup mParent;
    // format the received ads into a campaign
    private AdsCampaign mAds;
    // reference to the parent AdsManager
    private AdsManager mManager;
    // true for the first ads loading
    boolean mFirstLoad;
    // webview reference
    private WebView mWebView;
    // webview dimension parameters
    private String mCurrentX;
    private String mCurrentY;
    private String mCurrentW;
    private String mCurrentH;
    // do not change orientation when it occurs
    private boolean mLockOrientation;
    // the location manager of the current context
    private LocationManager mLocManager;
    // the location listener used to detect changes of the device location
    private LocationListener mLocListener;
    // push type
    private String mPushType;
    // trigger mode for the ads displaying
    private String mTrigger;
    // surface source
    private String mSurfaceSource;
    // current size of the screen
    private int mDeviceWidth;
    private int mDeviceHeight;
    // modal webview object
    private AdsModalWebview mBrowser;
    // current layout size of the webview
    private ViewGroup.LayoutParams mCurrentLayout;
	
    /**
     * Constructor which initializes the ads values, screen size, webview and needed listener.
     * @param manager The current AdsManager reference.
     * @param ads The campaign to display.
     * @param act The current activity.
     * @param parent The layout in which the ads has to be loaded.
     * @param isContentFullscreen True to keep the webview layout when the configuration changes.
     * @param surfaceSource Ads surface source.
     */
    public AdsView(AdsManager manager, AdsCampaign ads, Activity act, ViewGroup parent, boolean isContentFullscreen, String surfaceSource) {
    	mAds = ads;
    	mFirstLoad = true;
    	mContext = act.getApplicationContext();
    	mActivityRef = new WeakReference<Activity>(act);
    	mManager = manager;
    	mParent = parent;
        mBrowser = null;
    	mLockOrientation = isContentFullscreen;
    	mSurfaceSource = surfaceSource;
        mPushType = (ads != null) ? ads.pushType : "";
        mTrigger = (ads != null) ? ads.trigMode : "";
    	updateDimensions();
    }

    /**
     * Start the ads displaying with the Popup webview
     */
    public void start() {
        startPopup();
    }

    /**
     * Displays the Popup WebView and notifies the manager of the Popup enter event
     */
    @SuppressWarnings("deprecation")
    private void startPopup() {
        // prepare the current track name
        String currentTrack = "0";
        if (mManager.mLastTrack != null)
        	currentTrack = mManager.mLastTrack.trackId + "-" + mManager.mLastTrack.trackName;
        // generate the html file link
        String finalURL = mAds.getContentStorageUrl().toString();
        finalURL += "?r=" + Math.random()+ "&online=" + isConnected() + "&campaign=" + Uri.encode(mAds.getCampaignId() + "-" + mAds.campaignName) + "&track=" + 
        		Uri.encode(currentTrack) + "&app=" + Uri.encode(mManager.getAppId() + "-" + mManager.mSettingsManager.getAppName()) + "&trigger=" + mTrigger + "&pushtype=" + mPushType +
        		"&surfsrc=" + mSurfaceSource + "&ismobile=true";
        // create a new webview
        mWebView = getNewWebView();
        // set the url ads to the webview and load it
        mWebView.loadUrl(finalURL);
        // get popup positions
        AdsPositions pos = mAds.getPopupPositions();
        mCurrentX = pos.getX();
        mCurrentY = pos.getY();
        mCurrentW = pos.getW();
        mCurrentH = pos.getH();
        // build the layout parameters from the popup positions
        if (mParent instanceof FrameLayout) {
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getDimX(mCurrentW), getDimY(mCurrentH));
	        lp.gravity = Gravity.TOP;
	        lp.leftMargin = getDimX(mCurrentX);
	        lp.topMargin = getDimY(mCurrentY);
	        mCurrentLayout = lp;
        } else {
        	MarginLayoutParams lp = new MarginLayoutParams(getDimX(mCurrentW), getDimY(mCurrentH));
	        lp.leftMargin = getDimX(mCurrentX);
	        lp.topMargin = getDimY(mCurrentY);
	        mCurrentLayout = lp;
        }
        // set the new layout with size and position
        mWebView.setLayoutParams(mCurrentLayout);
        // add the webview to the current view
        mParent.addView(mWebView);
        // call enter event on manager
        mManager.onAdsPopupEnter(mAds, this);
    }

    /**
     * Check it the device is connected to the network or not
     * @return true if the device is connected to the network, false if not.
     */
    private boolean isConnected() {
    	ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo infos = cm.getActiveNetworkInfo();
    	return (infos != null) && (infos.isConnected() || infos.isConnectedOrConnecting());
    }

    /**
     * Displays the content's WebView
     */
    @SuppressWarnings("deprecation")
	private void startContent() {
        // generate the html file link
        String finalURL = mAds.getContentStorageUrl().toString().replace("popup.html", "index.html");
        String currentTrack = "0";
        if (mManager.mLastTrack != null)
        	currentTrack = mManager.mLastTrack.trackId + "-" + mManager.mLastTrack.trackName;
        finalURL += "?r=" + Math.random()+ "&online=" + isConnected() + "&campaign=" + Uri.encode(mAds.getCampaignId() + "-" + mAds.campaignName) + "&track=" + 
        		Uri.encode(currentTrack) + "&app=" + Uri.encode(mManager.getAppId() + "-" + mManager.mSettingsManager.getAppName()) + "&trigger=" + mTrigger + "&pushtype=" + mPushType +
        		"&surfsrc=" + mSurfaceSource + "&ismobile=true";
        // create a new webview
        mWebView = getNewWebView();
        // set the url ads to the webview and load it
        mWebView.loadUrl(finalURL);
        // set content positions
        AdsPositions pos = mAds.getContentPositions();
        mCurrentX = pos.getX();
        mCurrentY = pos.getY();
        mCurrentW = pos.getW();
        mCurrentH = pos.getH();
        // build the layout parameters from the content positions
        if (mParent instanceof FrameLayout) {
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getDimX(mCurrentW), getDimY(mCurrentH));
	        lp.gravity = Gravity.TOP;
	        lp.leftMargin = getDimX(mCurrentX);
	        lp.topMargin = getDimY(mCurrentY);
	        mCurrentLayout = lp;
        } else {
        	MarginLayoutParams lp = new MarginLayoutParams(getDimX(mCurrentW), getDimY(mCurrentH));
	        lp.leftMargin = getDimX(mCurrentX);
	        lp.topMargin = getDimY(mCurrentY);
	        mCurrentLayout = lp;
        }
        // set the new layout with size and position
        mWebView.setLayoutParams(mCurrentLayout);
        // add the webview to the current view 
        mParent.addView(mWebView);
        // call enter event on manager
        mManager.onAdsContentEnter(mAds, this);
    }

    /**
     * Create a new webview and configure it
     * @see AdsView.AdsViewClient
     * @return the new webview object if the activity is not null, null if not.
     */
    private WebView getNewWebView() {
    	// get the activity
    	Activity act = mActivityRef.get();
    	WebView ret=null;
		if(act!=null){
            // create the new webview
	    	ret = new WebView(act){
	            @Override
	            public boolean overScrollBy(int dx, int dy, int scrollX,
	                    int scrollY, int scrollRangeX, int scrollRangeY,
	                    int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
	                return false;
	            }
            };
            // configure the webview, enable javascript
            ret.getSettings().setJavaScriptEnabled(true); 
            // enable DOM Storage usage
            ret.getSettings().setDomStorageEnabled(true); 
            // disable the light touch
            ret.getSettings().setLightTouchEnabled(false);
            // set high render priority
            ret.getSettings().setRenderPriority(RenderPriority.HIGH);
            // disable zoom
            ret.getSettings().setSupportZoom(false);
            ret.getSettings().setBuiltInZoomControls(false);
            // load plugins on demand only
            ret.getSettings().setPluginState(PluginState.ON_DEMAND);
            // add the JS interface
            ret.addJavascriptInterface(this, "AdsViewClass");
            // hide the scrollbars
            ret.setHorizontalScrollBarEnabled(false);
            ret.setVerticalScrollBarEnabled(false);
            // transparent background
            ret.setBackgroundColor(Color.TRANSPARENT);
            // autoplay allowed
            if(android.os.Build.VERSION.SDK_INT>16) {
                WebSettings webSettings = ret.getSettings();
                webSettings.setMediaPlaybackRequiresUserGesture(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            ret.getSettings().setGeolocationEnabled(true);
            // add the event processor
            ret.setWebViewClient(new AdsViewClient(this));
            ret.setWebChromeClient(new WebChromeClient() {

            	@Override
            	@SuppressLint("LongLogTag")
            	public boolean onConsoleMessage(ConsoleMessage cm) {
            		Log.d("com.fennelor.sync2ad.AdsView", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            		return true;
            	}
            });
		}
		// return the new webview or a null ref if there is an error
		return ret;
    }

    /**
     * Close the modal WebView
     * This method can be called from SDK by the app developer
     */
    public void closeModalWebview() {
		AdsUtils.Log(Log.DEBUG, TAG, "Close the modal s2a_webview");
        if (mBrowser != null)
            mBrowser.close();
    }

    /**
     * Close the content webview and free the webview and his content
     * This method is called by an javascript event.
     */
    @JavascriptInterface
    public void closeAds(final String url) {
        // prevent the app goes in background when an intent in called in the ads content
        mManager.preventAppGoesInBackground(false);
    	final AdsView adsView = this;
        final Activity act = mActivityRef.get();
        // if the activity is not null
        if(act!=null && mWebView!=null){
            // run in ui thread
            act.runOnUiThread(new Runnable() {
            
                @Override
                public void run() {
                	// if the adsview is not null and his webview too
                    if(adsView!=null && adsView.mWebView!=null) {
                		AdsUtils.Log(Log.DEBUG, TAG, "closeContent");
                        // close the content webview
            			String jsCommand = "Sync2AdBridge.clean(window);";
            			adsView.mWebView.setWebViewClient(null);
            			adsView.mWebView.loadUrl("javascript:"+jsCommand);
            			// free content webview and send the stop commands to manager
                        adsView.exit();
        				try {
        					AdsView.this.mManager.onAdsExit(AdsView.this.mAds, new URL(url));
        				} catch (MalformedURLException e) {
        					AdsView.this.mManager.onAdsExit(AdsView.this.mAds, null);
        					AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
        				}
                    }
                }
            });
        }
    }

    /**
     * Hide the Popup webview and display the content mode webview of the current ads.
     * This method is called by an javascript event.
     */
    @JavascriptInterface
    public void closePopup() {
        AdsUtils.Log(Log.ERROR, TAG, "closePopup");
        // get main activity
        Activity act = mActivityRef.get();
        // if the activity is not null
        if(act!=null){
            // RUN in UI thread (needed because it is called from the Javascript)
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {                    
                    // free the popup webview
                    freeWebview();
                    // display the content webview
                    startContent();
                }
            });
        }
    }

    @JavascriptInterface
    public void openInBrowser(String url) {
    	// get main activity
    	final Activity act = mActivityRef.get();
    	// if the activity is not null
    	if(act!=null) {
            if(mWebView!=null) {
            	final AdsView adsView = this;
            	// RUN in UI thread (needed because it is called from the Javascript)
        		act.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				if(adsView!=null) {
        					adsView.closeAds(null);
        				}
        			}
        		});
        	}
            // open the url in the external browser
			if(url != null) {
				String correctedUrl;
				if (url.startsWith("http://") || url.startsWith("https://"))
				    correctedUrl = url;
				else
				    correctedUrl = "http://" + url;

				act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(correctedUrl)));
			}
        }
    }

    @JavascriptInterface
    public void openInInternalBrowser(String url) {
		AdsUtils.Log(Log.DEBUG, TAG, "openInInternalBrowser, url : " + url);
        if (mBrowser == null)
            mBrowser = new AdsModalWebview(this, mParent, url, true, true, true, true, true);
        else
            mBrowser.open(url);
        mManager.stopAdsDetectionToRestartOnResume();
    }

    /**
     * Return the campaign of the current AdsView (shown on the screen)
     * @return the current AdsCampaign
     */
    protected AdsCampaign getAds() {
    	return mAds;
    }

	@JavascriptInterface
	public void onWebviewOpen(String url) {
		AdsUtils.Log(Log.DEBUG, TAG, "onWebviewOpen");
	}

	@JavascriptInterface
	public void getScreenSize() {
		AdsUtils.Log(Log.DEBUG, TAG, "getScreenSize");
    	// get main activity
    	Activity act = mActivityRef.get();
    	// if the activity is not null
    	if(act!=null && mWebView!=null) {
    		final AdsView adsView = this;
    		act.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				String jsCommand = "Sync2AdBridge.onGetScreenSize("+mDeviceWidth+","+mDeviceHeight+");";
						if(adsView!=null)
							adsView.sendJSCommand(jsCommand);
    			}
    		});
    	}
	}

	@JavascriptInterface
	public void nativeLog(String message) {
    	// get main activity
    	final Activity act = mActivityRef.get();
    	// if the activity is not null
    	if(act!=null) {
    		act.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				AdsUtils.Log(Log.INFO, TAG, "HTML Log: " + message);
    			}
    		});
    	}
	}

	@JavascriptInterface
	public void isAppInstalled(String urlScheme) {
		boolean appInstalled = false;
		// get main activity
		final Activity act = mActivityRef.get();
		// create the intent
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
		// check if the application is installed
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);
		if(appsList.size() > 0) {
			appInstalled = true;
		}
		// if the activity is not null
		if(act != null && mWebView != null) {
			final AdsView adsView = this;
			final boolean isInstalled = appInstalled;
			// RUN in UI thread
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String jsCommand = "Sync2AdBridge.onAppInstalled(" + isInstalled + ");";
					if(adsView != null)
						adsView.sendJSCommand(jsCommand);
				}
			});
		}
	}

	@JavascriptInterface
	public void openApp(String urlScheme) {
		AdsUtils.Log(Log.DEBUG, TAG, "openApp");
		// get main activity
		final Activity act = mActivityRef.get();
		// create the intent
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
		// if the activity is not null
		if(act != null) {
			try {
				// start the intent
				act.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				AdsUtils.Log(Log.ERROR, TAG, "App " + urlScheme + " not installed");
				if(mWebView != null) {
					final AdsView adsView = this;
					// RUN in UI thread
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String jsCommand = "Sync2AdBridge.onOpenAppError(" + true + ");";
							if(adsView != null)
								adsView.sendJSCommand(jsCommand);
						}
					});
				}
			}
		}
	}

	@JavascriptInterface
	public void getSDKVersion() {
		AdsUtils.Log(Log.DEBUG, TAG, "getSDKVersion");
		Activity act = mActivityRef.get();
		if(act != null && mWebView != null) {
			final AdsView adsView = this;
			// RUN in UI thread
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String jsCommand = "Sync2AdBridge.onGetSDKVersion(\"2.2.1\");";
					if(adsView != null) {
						adsView.sendJSCommand(jsCommand);
					}
				}
			});

		}
	}

	@JavascriptInterface
	public void disableScrolling() {
		AdsUtils.Log(Log.DEBUG, TAG, "disableScrolling");
		// get main activity
		final Activity act = mActivityRef.get();
		// if the activity is not null
		if(act != null) {
			final AdsView adsView = this;
			// RUN in UI thread
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adsView != null) {
						adsView.mWebView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return (event.getAction() == MotionEvent.ACTION_MOVE);
							}
						});
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void httpGetRequest(String url) {
		AdsUtils.Log(Log.DEBUG, TAG, "httpGetRequest");
		URL requestUrl = null;
		try {
			requestUrl = new URL(url);
	        new AsyncHttpGetRequest().execute(requestUrl);
		} catch (MalformedURLException e) {
			AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
		}
	}
    
    protected void getGeolocationWithPermission(boolean hasPermission) {
		AdsUtils.Log(Log.DEBUG, TAG, "getGeolocation");
		Activity act = mActivityRef.get();
		// get current location manager
		mLocManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		final AdsView adsView = this;
		// create new location listener
		mLocListener = new LocationListener() {

			// called when there is an update of the location
			@Override
			public void onLocationChanged(final Location location) {
				Activity act = mActivityRef.get();
				if(act != null && adsView.mWebView != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// generate the json result
							String loc = "{\"longitude\":\"" + location.getLongitude() + "\",\"latitude\":\"" + location.getLatitude() + "\"}";
							// format the result for updating the javascript controller
							String jsCommand = "Sync2AdBridge.onGetGeolocation(1,'" + loc + "',\"\");";
							AdsUtils.Log(Log.INFO, TAG, jsCommand);
							// send result to the webview
							if(adsView != null) {
								adsView.sendJSCommand(jsCommand);
								// remove the listener
								try {
									mLocManager.removeUpdates(adsView.mLocListener);
								} catch (SecurityException e) {
									AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
								}
							}
						}
					});
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(final String provider) {
				Activity act = mActivityRef.get();
				if(act != null && adsView.mWebView != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AdsUtils.Log(Log.DEBUG, TAG, provider + " is turned off");
							String jsCommand = "Sync2AdBridge.onGetGeolocation(0,null,\"The location provider is turned off\");";
							if(adsView != null) {
								adsView.sendJSCommand(jsCommand);
								try {
									mLocManager.removeUpdates(adsView.mLocListener);
								} catch (SecurityException e) {
									AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
								}
							}
						}
					});
				}
			}
			
		};
		
		try {
			if (hasPermission) {
				// get the best provider for the request
			    List<String> listProvider = mLocManager.getProviders(true);
				String providerToUse = "network";
			    for (String s : listProvider) {
			    	if (s.equals("gps")) {
			    		providerToUse = "gps";
			    		break;
			    	}
			    }
				// activate the location getting, update value every 10 meters and 1 seconds
				mLocManager.requestLocationUpdates(providerToUse, 1000, 10, mLocListener);
			} else {
				if(act != null && mWebView != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// format the result
							String jsCommand = "Sync2AdBridge.onGetGeolocation(0,null,\"The location provider is turned off\");";
							// send the message to the ads
							if(adsView != null)
								adsView.sendJSCommand(jsCommand);
						}
					});
				}
			}
		} catch (IllegalArgumentException e) {
			AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
		} catch (SecurityException e) {
			AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
		}
    }
	
	@JavascriptInterface
	public void getGeolocation() {

		// request location permission
		if(!Sync2AdPermissionsWrapper.checkPermission(mActivityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mManager.preventAppGoesInBackground(true);
			Sync2AdPermissionsWrapper.requestPermission(mActivityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION, AdsManager.PERMISSION_LOCATION);
        } else {
			getGeolocationWithPermission(true);
		}
	}
	
	@JavascriptInterface
	public void sendToTracker(String screenName, String customDimensions, String customMetrics) {
        try {
			// convert custom dimensions and metrics to Hashmap<String, String>
			Map<String, String> customDimensionsMap = JsonUtils.jsonToMap(customDimensions);
			Map<String, String> customMetricsMap = JsonUtils.jsonToMap(customMetrics);

			// send Display_Teaser event Kinesis if requested
			if (customDimensionsMap.containsValue("DISPLAY_TEASER")) {
				mManager.sendKinesisFromDisplayTeaser();
			} else if (customDimensionsMap.containsValue("USER_REDIRECTION")) {
				// send User_Redirection event Kinesis if requested
				mManager.sendKinesisFromUserRedirection(mAds.getCampaignId());
			}

			Sync2AdUniversalTracker.TrackFromPackage(screenName,
					mManager.mSettingsManager.getTrackingId(),
					customDimensionsMap,
					customMetricsMap);

			if (mActivityRef.get() != null && mWebView != null) {
				final AdsView adsView = this;
				mActivityRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String jsCommand = "Sync2AdBridge.onTrackerResponse(true, '');";
						if (adsView != null)
							adsView.sendJSCommand(jsCommand);
					}
				});
			}
		} catch (Exception e) {
			if(mActivityRef.get() != null && mWebView != null) {
				final AdsView adsView = this;
				mActivityRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String jsCommand = "Sync2AdBridge.onTrackerResponse(false, 'bad arguments');";
						if (adsView != null)
							adsView.sendJSCommand(jsCommand);
					}
				});
			}
			AdsUtils.Log(Log.ERROR, TAG, "Error converting package tracking to JSON: " + e.getMessage());
		}
	}

    /**
     * Clear the current webview and remove it from the current view
     */
	@SuppressWarnings("deprecation")
	private void freeWebview() {
		String jsCommand = "Sync2AdBridge.clean(window);";
		mWebView.loadUrl("javascript:"+jsCommand);
		mWebView.clearHistory();
		// load an empty page
		mWebView.loadUrl("about:blank");
		mParent.removeView(mWebView);
		mWebView = null;
	}

    /**
     * Flush the memory of the current webview and it contents.
     */
    public void exit() {
    	// a location request still waiting for its fix ends with the ads
    	if (mLocListener != null)
    		mLocManager.removeUpdates(mLocListener);
    	freeWebview();
    }

    /**
     * Send the javascript command to the current webview.
     * @param jsCommand The command to send.
     */
    private void sendJSCommand(String jsCommand) {
        if (mWebView != null)
            mWebView.loadUrl("javascript:"+jsCommand);
    }

    /**
     * Is the webview dimension referenced as a percent value.
     * @param dim The dimension value of the current width/height.
     * @return True if the width/height is a percent value, false if not (absolute value).
     */
    private boolean isPercent(String dim) {
    	return dim.substring(dim.length()-1).equals("%");
    }

    /**
     * Return the real width of the webview in pixel (compared to the current device) from the percent or absolute value.
     * @param dim The dimension value of the current width.
     * @return The absolute value of the width in pixel (calculed if percent value).
     */
    private int getDimX(String dim) {
    	int ret = 0;
    	if(isPercent(dim)) {
    		ret = Integer.parseInt(dim.substring(0, dim.length()-1));
    		ret = ((mDeviceWidth*ret)/100);
    	} else
    		ret = Integer.parseInt(dim);
    	return ret;
    }

    /**
     * Return the real height of the webview in pixel (compared to the current device) from the percent or absolute value.
     * @param dim The dimension value of the current height.
     * @return The absolute value of the height in pixel (calculed if percent value).
     */
    private int getDimY(String dim) {
    	int ret = 0;
    	if(isPercent(dim)) {
    		ret = Integer.parseInt(dim.substring(0, dim.length()-1));
    		ret = ((mDeviceHeight*ret)/100);
    	} else
    		ret = Integer.parseInt(dim);    	
    	return ret;
    }

    /**
     * Update the current device screen dimensions
     */
    private void updateDimensions() {
        mDeviceWidth = mParent.getRight();
        mDeviceHeight = mParent.getBottom()-((int) mParent.getY());
    }

    /**
     * Handle the configuration changes of the device (like orientation)
     * @param config The new configuration of the device
     */
    public void handleConfigurationChanges(Configuration config) {
		AdsUtils.Log(Log.DEBUG, TAG, "handleConfigurationChanges");
    	if(!mLockOrientation) {
    		final int oldVerticalAnchor = (int) mParent.getY();
    		final int oldBottomView = mParent.getBottom();
    		ViewTreeObserver vto = mParent.getViewTreeObserver(); 
    		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            	public void onGlobalLayout() {
            		// update only once the parent position or size has changed
                    if ((mParent.getY() != oldVerticalAnchor) || (mParent.getBottom() != oldBottomView)) {
                        if (Build.VERSION.SDK_INT >= 16) {
                        	mParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                        	mParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
                        updateWebviewLayout();
                    }
                }
            }); 
    		updateWebviewLayout();
    	}
    }

    /**
     * Update the layout of the current webview depending of the new device screen configuration
     */
    private void updateWebviewLayout() {
        // get the current webview
        WebView wv = mWebView;
        updateDimensions();
        // if the webview is not null
        if(wv!=null) {
        	// calculate and set new dimensions
        	MarginLayoutParams params = (MarginLayoutParams) wv.getLayoutParams();
	        params.width  = getDimX(mCurrentW);
	        params.height = getDimY(mCurrentH);
	        params.leftMargin = getDimX(mCurrentX);
	        params.topMargin = getDimY(mCurrentY);
	        // update the layout
	        mParent.updateViewLayout(wv, params);
        }
    }

    /**
     * Return true if the modal webview is opened
     * @return true if the modal webview is opened, false if not.
     */
    public boolean isModalWebviewOpened() {
        return mBrowser != null && mBrowser.isShown();
    }

    private class AdsViewClient extends WebViewClient {
    	
    	protected AdsView mAv;
    	
    	protected AdsViewClient(AdsView av) {
    		mAv = av;
    	}
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// close ads if there is an error
			super.onReceivedError(view, errorCode, description, failingUrl);
			AdsUtils.Log(Log.ERROR, TAG, "error in ads view content : close ads");
			AdsUtils.Log(Log.ERROR, TAG, "errorCode : " + errorCode
					+ "; description : " + description
					+ "; failingUrl : " + failingUrl);
			mAv.closeAds(null);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			if(!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
				mAv.closeAds(null);
				AdsView.this.openApp(url);
				ret = true;
			}
			return ret;
		}
    }

	private class AsyncHttpGetRequest extends AsyncTask<URL, Void, String> {
		
		@Override
		protected String doInBackground(URL... params) {
			URL requestUrl = params[0];
			HttpURLConnection urlConnection = null;
			String result = null;
			final AdsView adsView = AdsView.this;
			try {
				 urlConnection = (HttpURLConnection) requestUrl.openConnection();
			     InputStream in = urlConnection.getInputStream();
			     BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(in));
			     StringBuilder stringbuilder = new StringBuilder();
			     String currentline = null;
				 while((currentline = bufferedreader.readLine()) != null) {
				     stringbuilder.append(currentline);
				 }
				 result = stringbuilder.toString();
				 in.close();
			} catch (final Exception e) {
				AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
				if(AdsView.this.mActivityRef.get() != null && AdsView.this.mWebView != null) {
					AdsView.this.mActivityRef.get().runOnUiThread(new Runnable() { 
						@Override 
						public void run() {
							int result = 0;
							String jsCommand = "Sync2AdBridge.onHttpGetRequest(" + result + ",\"" + e.getMessage() + "\");";
							if(adsView != null) {
								adsView.sendJSCommand(jsCommand);
							}
						}
					});
				}
			} finally {
				 if(urlConnection != null) {
					 urlConnection.disconnect();
				 }
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			final AdsView adsView = AdsView.this;
			// escape the response so it stays inside the javascript string literal
			final String escapedResult = result != null ? result.replace("\\", "\\\\").replace("'", "\\'") : null;
			if(result != null && AdsView.this.mActivityRef.get() != null && AdsView.this.mWebView != null) {
				AdsView.this.mActivityRef.get().runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						int returnValue = 1;
						String jsCommand = "Sync2AdBridge.onHttpGetRequest(" + returnValue + ",'" + escapedResult + "');";
						if(adsView != null) {
							adsView.sendJSCommand(jsCommand);
						}
					}
				});
			}
		}

	}
}
