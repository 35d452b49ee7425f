/*
 * Drives the banner flow from the launcher. MainActivity starts ADVService, the rules URL is
 * pointed at a short-timed document on PortalServer and fetched, and a service created afterwards
 * leads the activity to put a WebView banner into layoutAdv. Each test keeps the order server,
 * activity setup, a first run, fetchShortRules, then the service. The tests check the banner's
 * delay, size, click target and lifecycle, that re-creating the service sends only one
 * INTENT_ACTION_SHOW_ADV broadcast, and that a rule with canshow false shows nothing.
 */
package com.jalletec.portal.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import server.PortalServer;

/** The banner job from the launcher, with short rules (stubs/server/data/adv/advrules-short.xml). */
@RunWith(RobolectricTestRunner.class)
public class AdvBannerTest {

	/** The rules the launcher fetches from the server, at a document with short times. */
	private static void fetchShortRules() throws Exception {
		// postConfiguration fetches from the URL set just before it, and the run that follows lets
		// the fetch finish before the rules are read.
		Configurator.getInstance().setUrlAdvRules("http://feeds.portal.example/adv/advrules-short.xml");
		Configurator.getInstance().postConfiguration();
		Screens.run(1500);
	}

	@Test
	public void bannerShowsAfterFirsttimeForOntimeAndComesBackOnResume() throws Exception {
		PortalServer.ensureStarted();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Only the ADVService start is checked here; the service under test is built by hand
		// below, after the short rules are in place, so it sees them when it is created.
		Screens.run(3000);
		assertEquals(ADVService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());

		fetchShortRules();
		// An ontime of 3 matches the three seconds idled further down, after which the banner is
		// gone.
		assertEquals("3", Configurator.getInstance().getADVRules().getAdvrule().getOntime());
		Robolectric.buildService(ADVService.class).create();
		LinearLayout adv = (LinearLayout) activity.findViewById(R.id.layoutAdv);
		// Right after create there is no banner yet; it appears only after the rules' first time
		// has passed.
		assertEquals(0, adv.getChildCount());

		Screens.run(1500);
		assertTrue(Utils.isAdvVisible());
		assertEquals(View.VISIBLE, adv.getVisibility());
		WebView banner = (WebView) adv.getChildAt(0);
		assertEquals("http://feeds.portal.example/adv/banner.html", shadowOf(banner).getLastLoadedUrl());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
		float dp = activity.getResources().getDisplayMetrics().density;
		// Size and margin are in dp, multiplied by the display density and rounded: at density 1.5
		// the banner is 480 by 75 px with a 6 px top margin.
		assertEquals(Math.round(320 * dp), params.width);
		assertEquals(Math.round(50 * dp), params.height);
		assertEquals(Math.round(4 * dp), params.topMargin);
		// A lone ACTION_UP with no preceding ACTION_DOWN is enough to start an activity whose data
		// is the offer URL.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("http://feeds.portal.example/adv/offerta.html",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// A pause hides it; the screen resuming while it is due shows it again.
		controller.pause();
		assertEquals(View.GONE, adv.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, adv.getVisibility());
		// Resuming shows the existing banner again without adding a second WebView.
		assertEquals(1, adv.getChildCount());

		// Idling for the rules' three-second ontime ends the showing; after that a pause and
		// resume keeps the layout gone.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertFalse(Utils.isAdvVisible());
		assertEquals(View.GONE, adv.getVisibility());
		controller.pause().resume();
		assertEquals(View.GONE, adv.getVisibility());
	}

	@Test
	public void aServiceCreatedAgainAsksForTheBannerOnce() throws Exception {
		PortalServer.ensureStarted();
		Robolectric.buildActivity(MainActivity.class).setup();
		Screens.run(3000);
		fetchShortRules();
		// The first service is destroyed before the second is created; the count below spans both,
		// and it must still be one.
		Robolectric.buildService(ADVService.class).create().destroy();
		Robolectric.buildService(ADVService.class).create();
		Screens.run(1500);
		int asked = 0;
		// getBroadcastIntents lists every broadcast the application sent, so the loop keeps only
		// the show action.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (sent.getAction().equals("INTENT_ACTION_SHOW_ADV"))
				asked++;
		assertEquals(1, asked);
	}

	@Test
	public void aRuleWithCanshowFalseShowsNoBanner() throws Exception {
		PortalServer.ensureStarted();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(3000);
		fetchShortRules();
		// The flag is changed on the fetched rules in memory before the service is created, so the
		// service reads canshow false.
		Configurator.getInstance().getADVRules().getAdvrule().setCanshow("false");
		Robolectric.buildService(ADVService.class).create();
		Screens.run(1500);
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.layoutAdv)).getChildCount());
	}
}
