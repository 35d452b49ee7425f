/*
 * Robolectric tests of what the SDK shows once a track is heard. Each test builds a
 * Sync2AdTestScreen, starts the SDK against the test endpoint, and waits for listener events or
 * conditions while the main looper is idled. Ads are found as WebView children of the screen's
 * content frame. The ad page's side is played by calling the AdsView object registered as the
 * "AdsViewClass" JavaScript interface directly. The SDK is a singleton, so tearDown stops it after
 * every test, and the capping test feeds matches to AdsManager by hand.
 */
package com.fennelor.sync2ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Sync2AdDetectionTest {

    private Sync2AdTestScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = Sync2AdTestScreen.create();
    }

    @After
    public void tearDown() {
        Sync2Ad.getInstance().stop();
    }

    /**
     * Returns the first WebView directly under the content frame, or null; tests read null as no
     * ad on screen. The in-ad browser is looked up by its id 304 instead.
     */
    private WebView adWebView() {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow lists every notification posted through this manager.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void teaserOpensInsideTheFrameThenContentThenClosesOnBack() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitForEvent(Sync2AdEvent.Type.AD_TEASER_OPENED);
        WebView teaser = adWebView();
        // The shadow keeps the last url passed to loadUrl, which holds the ad page and its query.
        String url = shadowOf(teaser).getLastLoadedUrl();
        assertTrue(url, url.contains("/campaigns/1001/package/popup.html?"));
        // The query names the matched track, the app id given to start followed by the app name,
        // and the trigger; a notification tap sets trigger=notification instead, as the background
        // test checks.
        assertTrue(url, url.contains("&track=501-Jingle&app=s2a-test-Portale&trigger=acr"));
        assertEquals("501", AdsManager.getInstance().mLastTrack.getTrackId());
        // The ad's scripts read only their own origin.
        assertFalse(teaser.getSettings().getAllowUniversalAccessFromFileURLs());

        // The ad asks for its content.
        ((AdsView) shadowOf(teaser).getJavascriptInterface("AdsViewClass")).closePopup();
        // Calling closePopup on the teaser's interface is how the ad asks for its content; the
        // content opens in a new WebView, checked by identity next.
        screen.waitForEvent(Sync2AdEvent.Type.AD_CONTENT_OPENED);
        WebView content = adWebView();
        assertTrue(content != teaser);
        assertTrue(shadowOf(content).getLastLoadedUrl().contains("/campaigns/1001/package/index.html?"));
        // The ad asks for the location, then is closed before any fix.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((AdsView) shadowOf(content).getJavascriptInterface("AdsViewClass")).getGeolocation();
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted, getGeolocation registers exactly one location listener,
        // which must be gone once the ad closes.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // Back
        Sync2Ad.getInstance().stopAds();
        // AD_CLOSED marks the ad's teardown, after which neither the WebView nor the location
        // listener may remain.
        screen.waitForEvent(Sync2AdEvent.Type.AD_CLOSED);
        assertNull(adWebView());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // The event list must hold exactly these three, in this order, with no repeats.
        assertEquals(Arrays.asList(Sync2AdEvent.Type.AD_TEASER_OPENED, Sync2AdEvent.Type.AD_CONTENT_OPENED, Sync2AdEvent.Type.AD_CLOSED), screen.events);
    }

    @Test
    public void linkOpensInTheInAdBrowserWhichBackClosesFirst() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitForEvent(Sync2AdEvent.Type.AD_TEASER_OPENED);
        WebView teaser = adWebView();
        // No in-ad browser yet: closing it does nothing.
        ((AdsView) shadowOf(teaser).getJavascriptInterface("AdsViewClass")).closeModalWebview();
        ((AdsView) shadowOf(teaser).getJavascriptInterface("AdsViewClass")).openInInternalBrowser("https://www.example.com/");
        // The in-ad browser is a WebView with id 304 added to the screen; the wait ends once it
        // exists.
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(304) != null;
            }
        });
        assertEquals("https://www.example.com/", shadowOf((WebView) screen.findViewById(304)).getLastLoadedUrl());

        // The first back closes only the in-ad browser: the teaser stays the same instance and no
        // AD_CLOSED is sent.
        Sync2Ad.getInstance().stopAds();
        // No event marks the browser closing, so the main looper is idled once instead of waiting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(304));
        assertTrue(adWebView() == teaser);
        assertFalse(screen.events.contains(Sync2AdEvent.Type.AD_CLOSED));

        // The second back closes the ad itself.
        Sync2Ad.getInstance().stopAds();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(adWebView());
        assertTrue(screen.events.contains(Sync2AdEvent.Type.AD_CLOSED));
    }

    @Test
    public void cappedCampaignIsNotShownAgain() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitForEvent(Sync2AdEvent.Type.AD_TEASER_OPENED);
        Sync2Ad.getInstance().stopAds();
        screen.waitForEvent(Sync2AdEvent.Type.AD_CLOSED);
        // The campaign object is changed in place; the following onMatch calls read these capping
        // fields.
        AdsCampaign campaign = AdsManager.getInstance().mCampaignsManager.getCampaignById("1001");

        // At most one surface: the track heard again shows nothing.
        campaign.cappingSurfaceMax = 1;
        // onMatch feeds a match of track 501 directly. The first show already used the one allowed
        // surface, so nothing appears.
        AdsManager.getInstance().onMatch("501", 1, 1f);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(adWebView());

        // At most one surface in 30 days.
        campaign.cappingSurfaceMax = 2;
        // 30 * 86400 = 2,592,000 seconds, that is 30 days. One surface was already shown in that
        // window, so the per-interval cap blocks this show even though two surfaces are allowed
        // overall.
        campaign.cappingIntervalInSeconds = 30 * 86400;
        campaign.cappingMaxSurfacePerInterval = 1;
        AdsManager.getInstance().onMatch("501", 1, 1f);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(adWebView());

        // The test expects 0 to mean no per-interval limit, so the second of two allowed surfaces
        // appears.
        campaign.cappingMaxSurfacePerInterval = 0;
        AdsManager.getInstance().onMatch("501", 1, 1f);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(adWebView() != null);
    }

    @Test
    public void noListeningWhenTheAppRefusesDetection() throws Exception {
        // shouldStartDetection will answer false.
        screen.detectionAllowed = false;
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        // The log line marks the point where the SDK reached its listening step. After it, the mic
        // must not have been opened, no track matched and no event sent.
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.logged("now listening for track");
            }
        });
        assertFalse(screen.logged("'MIC_OPENED'"));
        assertNull(AdsManager.getInstance().mLastTrack);
        assertTrue(screen.events.isEmpty());
    }

    @Test
    public void adTheAppRefusesIsNotShown() throws Exception {
        // shouldStartAds will answer false. The test waits until the SDK has asked, then checks
        // that no ad view or event followed.
        screen.adsAllowed = false;
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.adsAsked;
            }
        });
        assertNull(adWebView());
        assertTrue(screen.events.isEmpty());
    }

    @Test
    public void inTheBackgroundANotificationIsPostedAndItsTapShowsTheAd() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        // PAUSED then STOPPED put the app in the background, so the match posts a notification
        // instead of showing the ad.
        Sync2Ad.getInstance().handleApplicationState(null, Sync2Ad.NotificationType.PAUSED);
        Sync2Ad.getInstance().handleApplicationState(null, Sync2Ad.NotificationType.STOPPED);
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().size() == 1;
            }
        });
        assertNull(adWebView());
        assertTrue(screen.events.isEmpty());
        Notification notification = notifications().get(0);
        // The text is the campaign's notificationMessage, the same string the update test reads
        // from the campaign.
        assertEquals("An offer is waiting for you", shadowOf(notification).getContentText());

        // The PendingIntent's shadow returns the intent it wraps, that is, what a tap would
        // deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Resuming with the tapped intent opens the teaser, with trigger=notification in its url.
        Sync2Ad.getInstance().handleApplicationState(tap, Sync2Ad.NotificationType.RESUMED);
        screen.waitForEvent(Sync2AdEvent.Type.AD_TEASER_OPENED);
        assertTrue(shadowOf(adWebView()).getLastLoadedUrl().contains("&trigger=notification"));

        // The same intent seen again on a later resume shows nothing more.
        Sync2Ad.getInstance().stopAds();
        screen.waitForEvent(Sync2AdEvent.Type.AD_CLOSED);
        // The same intent on a later resume must not reopen the ad.
        Sync2Ad.getInstance().handleApplicationState(tap, Sync2Ad.NotificationType.RESUMED);
        // An always-true condition makes waitFor idle the main looper once, so work posted by the
        // resume runs before the checks.
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertNull(adWebView());
        // No teaser may have opened after the first AD_CLOSED.
        assertFalse(screen.events.lastIndexOf(Sync2AdEvent.Type.AD_TEASER_OPENED) > screen.events.indexOf(Sync2AdEvent.Type.AD_CLOSED));
    }
}
