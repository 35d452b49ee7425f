/*
 * Checks the news pager of MainActivity: the home, flash and video tabs, tab memory across
 * launches, pull-to-refresh, a failing feed, reused sponsored rows and the video category picker.
 * setUp builds a fresh launcher for each test and keeps its controller, so a test can pause and
 * resume it around a delivered result. page selects a tab and returns its fragment by type, and
 * texts reads that fragment's view. Configurator's home URL is changed during tests so that the
 * next load points at a different feed.
 */
package com.jalletec.portal.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenVideoCategoryActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {

	/**
	 * The news.php query picks a feed: flash serves the flash headlines, and none is used as the
	 * failing feed.
	 */
	private static final String FEEDS = "http://feeds.portal.example/mobile_apps/";
	/**
	 * Kept so a test can pause and resume the same launcher around onActivityResult.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		Screens.run(3000);
	}

	/**
	 * position indexes the type array: 0 home, 1 flash, 2 video; any other value throws
	 * ArrayIndexOutOfBoundsException. The first attached fragment of that type is returned, or
	 * null, which makes texts fail with a NullPointerException.
	 */
	private Fragment page(int position) throws Exception {
		((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(position);
		Screens.run(1500);
		Class<?> type = new Class<?>[] { ScreenNewsHomeListFragment.class, ScreenNewsFlashListFragment.class,
				ScreenVideoListFragment.class }[position];
		for (Fragment f : mActivity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f;
		return null;
	}

	private List<String> texts(int position) throws Exception {
		return Screens.texts(page(position).getView());
	}

	/**
	 * Clicks a side-menu row through its adapter view: row 1 opens the weather screen, and row 0
	 * brings the news back.
	 */
	private void openMenu(int row) throws Exception {
		ListView menu = (ListView) mActivity.findViewById(R.id.lvMenu);
		menu.getAdapter().getView(row, null, menu).performClick();
		Screens.run(1500);
	}

	@Test
	public void eachTabListsItsFeed() throws Exception {
		List<String> home = texts(0), flash = texts(1), video = texts(2);
		// The flash tab must not contain the home headline, which shows that the tabs do not share
		// one list.
		assertTrue(home + " " + flash + " " + video, home.contains("Approvata la legge di bilancio")
				&& flash.contains("Treni in ritardo per un guasto") && !flash.contains("Approvata la legge di bilancio")
				&& video.contains("Il dibattito in aula"));
	}

	@Test
	public void theNextStartOpensOnTheLastChosenTab() throws Exception {
		// Choosing tab 1 here must be read back by a second launcher built in the same
		// application.
		page(1);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(3000);
		assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void pullFetchesTheFeedAgain() throws Exception {
		Fragment home = page(0);
		// The home URL now points at the flash feed, so the flash headline can only reach the home
		// tab if the refresh downloads again.
		Configurator.getInstance().setUrlNewsHome(FEEDS + "news.php?feed=flash");
		// SwipeRefreshLayout keeps its listener in the private field mListener. Reflection fetches
		// it so onRefresh runs as a pull would trigger it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(home.getView().findViewById(R.id.swipe_refresh))).onRefresh();
		Screens.run(1500);
		List<String> texts = texts(0);
		assertTrue(texts.toString(), texts.contains("Treni in ritardo per un guasto"));
	}

	@Test
	public void aFailingFeedLeavesTheStoredListOnScreen() throws Exception {
		// Leaving for the weather screen and coming back makes the home list load again, now from
		// the feed that fails.
		openMenu(1);
		Configurator.getInstance().setUrlNewsHome(FEEDS + "news.php?feed=none");
		openMenu(0);
		List<String> texts = texts(0);
		// The headline loaded at start must still be on screen after the failed download.
		assertTrue(texts.toString(), texts.contains("Approvata la legge di bilancio"));
	}

	/** A sponsored row reused for an ad without a rating hides the rating bar. */
	@Test
	public void aReusedSponsoredRowHidesTheOldRating() throws Exception {
		// page(0) is the home fragment, used here through its ScreenListFragment type for
		// getTimeline.
		ScreenListFragment home = (ScreenListFragment) page(0);
		// Two ads are put at position 1, rated 4 then 0. As the assertions read it, the rated ad
		// ends at row 2 and the unrated one at row 1.
		for (float rating : new float[] { 4, 0 }) {
			InMobiItem ad = new InMobiItem();
			// InMobiIcon is a non-static inner class, so it is created through the ad instance
			// with ad.new.
			ad.screenshots = ad.new InMobiIcon();
			ad.rating = rating;
			home.getTimeline().setResults(ad, 1);
		}
		ListView list = (ListView) home.getView().findViewById(R.id.lvResults);
		// A fresh row, with no convertView, for the rated ad shows the rating bar.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rbRowRating).getVisibility());
		// Passing the rated row back as convertView reuses its views for the unrated ad; the bar
		// must become GONE and not keep the earlier VISIBLE.
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.rbRowRating).getVisibility());
	}

	/** The category picker lists a category without a name too. */
	@Test
	public void aVideoCategoryWithoutANameHasARow() throws Exception {
		// The cached video XML under key "VideoVideo" has one category with a feedURL and no name
		// attribute.
		JalletecApplication.getDBHelper().insertKV(new KV("VideoVideo", "<doc last_update=\"1766000000\"><categories><category feedURL=\"http://h/a.xml\"/>"
				+ "</categories><inEvidenza><item><title>V</title></item></inEvidenza></doc>"));
		ScreenVideoCategoryActivity picker = Robolectric.buildActivity(ScreenVideoCategoryActivity.class).setup().get();
		ListView categories = (ListView) picker.findViewById(R.id.lvMeteoStoredCity);
		// The nameless category still gets a row, with an empty first text.
		assertEquals("", Screens.texts(categories.getAdapter().getView(0, null, categories)).get(0));
	}

	@Test
	public void pickingAVideoCategoryReloadsTheListFromItsFeed() throws Exception {
		page(2);
		// The video-name view in the bar opens the category picker for a result.
		mActivity.getVideoName().performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		ScreenVideoCategoryActivity picker = Robolectric.buildActivity(ScreenVideoCategoryActivity.class, intent).setup().get();
		ListView categories = (ListView) picker.findViewById(R.id.lvMeteoStoredCity);
		assertTrue(Screens.texts(categories).contains("Sport"));
		// The click needs no view, only the index of "Sport" in the picker's texts; the picker
		// then sets its result.
		categories.performItemClick(null, Screens.texts(categories).indexOf("Sport"), 0);
		// Pausing before receiveResult and resuming after follows Android's order, where
		// onActivityResult arrives while the activity is paused.
		mController.pause();
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		mController.resume();
		Screens.run(2000);
		List<String> texts = texts(2);
		// The list must come from the Sport feed and no longer show the default video headline,
		// and the bar must show the chosen name.
		assertTrue(texts.toString(), texts.contains("Allenamento a porte aperte") && !texts.contains("Il dibattito in aula"));
		assertTrue(mActivity.getVideoName().getText().toString().equals("Sport"));
	}
}
