/*
 * Checks that, once RECORD_AUDIO is granted and the launcher is built, a WebView is added to the
 * activity's content frame and loads campaign 1001's popup page. It also checks that Back removes
 * that WebView without finishing the activity. The test polls for the WebView while letting the
 * looper run.
 */
package com.jalletec.portal.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennelor.sync2ad.Sync2Ad;
import com.jalletec.portal.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PortalServer;

/**
 * The ad SDK that every screen starts shows the heard track's campaign over the launcher, and Back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdOverLauncherTest {

	@Before
	@After
	public void stopSdk() {
		Sync2Ad.getInstance().stop();
	}

	/**
	 * Scans only the direct children of android.R.id.content and returns the first WebView. A null
	 * result is how the test tells that the ad is gone.
	 */
	private static WebView ad(MainActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof WebView)
				return (WebView) content.getChildAt(i);
		return null;
	}

	@Test
	public void teaserOpensOverTheLauncherAndBackClosesIt() throws Exception {
		PortalServer.ensureStarted();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls at most 40 times at 500 ms each, about 20 s, and stops as soon as the WebView
		// appears.
		for (int i = 0; i < 40 && ad(activity) == null; i++)
			Screens.run(500);
		assertNotNull(ad(activity));
		assertTrue(shadowOf(ad(activity)).getLastLoadedUrl().contains("/campaigns/1001/package/popup.html?"));

		// Back must remove the overlay rather than finish the launcher, which isFinishing checks.
		activity.onBackPressed();
		Screens.run(500);
		assertNull(ad(activity));
		assertFalse(activity.isFinishing());
	}
}
