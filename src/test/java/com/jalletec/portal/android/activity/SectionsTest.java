/*
 * Drives the launcher's sections tab and the section screens it opens, and provides package-level
 * helpers that GalleryTest reuses. openSection builds a MainActivity, selects pager page 3, clicks
 * the row with the matching title and builds the ScreenSectionSelectedActivity that was started.
 * openRow returns the intent of a row's click. pickRegion completes the region picker's round trip
 * by handing the picker's result back to the section screen.
 */
package com.jalletec.portal.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.fragment.ScreenSectionListFragment;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
	}

	/** Runs the delayed posts (the screens wait 100 ms before they build) and the background tasks. */
	static void run(long millis) throws InterruptedException {
		// idleFor advances the main looper's clock by 200 ms, enough for the 100 ms delayed posts,
		// which Screens.run's plain idle() would not fire. Real-time waiting for background work
		// follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Screens.run(millis);
	}

	/** From the launcher: the sections tab, then the row of the section titled title. */
	static ScreenSectionSelectedActivity openSection(String title) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(2000);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		run(300);
		// Every row whose title matches is clicked. The next line takes the earliest intent
		// started for a result.
		ListView list = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof ScreenSectionListFragment)
				list = (ListView) f.getView().findViewById(R.id.lvResults);
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			if (((NewsItem) list.getAdapter().getItem(k)).getTitle().equals(title))
				list.getAdapter().getView(k, null, list).performClick();
		// The section screen is started for a result, so its intent comes from the for-result
		// queue and the activity is built by hand.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ScreenSectionSelectedActivity section = Robolectric.buildActivity(ScreenSectionSelectedActivity.class, intent).setup().get();
		run(1500);
		return section;
	}

	/** Clicks the row at position of the section's list and returns the screen it starts. */
	static Intent openRow(ScreenSectionSelectedActivity section, int position) {
		ListView list = (ListView) section.findViewById(R.id.lvResults);
		list.getAdapter().getView(position, null, list).performClick();
		return shadowOf(section).getNextStartedActivityForResult().intent;
	}

	static List<String> texts(ScreenSectionSelectedActivity section) {
		return Screens.texts(section.getWindow().getDecorView());
	}

	@Test
	public void sectionListsItsItems() throws Exception {
		List<String> texts = texts(openSection("Politica"));
		assertTrue(texts.toString(), texts.contains("Approvata la legge di bilancio"));
	}

	private static void pickRegion(ScreenSectionSelectedActivity section, String name) throws Exception {
		// run(0) fires only the delayed posts. The picker was started either when the Regioni
		// section opened or by the tvPageName click, and its intent is read next.
		run(0);
		Intent intent = shadowOf(section).getNextStartedActivityForResult().intent;
		ScreenSearchRegionActivity picker = Robolectric.buildActivity(ScreenSearchRegionActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lvMeteoStoredCity);
		// The row index is the region's position in R.array.regions_ita. For example, "Sardegna"
		// clicks whatever index it holds in that array.
		shadowOf(list).performItemClick(Arrays.asList(picker.getResources().getStringArray(R.array.regions_ita)).indexOf(name));
		// Handing the picker's result code and intent to the section stands for returning from the
		// picker, which makes the section reload its list.
		shadowOf(section).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		run(1500);
	}

	@Test
	public void regionChangeReloadsTheRegionalList() throws Exception {
		ScreenSectionSelectedActivity section = openSection("Regioni");
		pickRegion(section, "Sardegna");
		assertTrue(texts(section).toString(), texts(section).contains("Cagliari, nuovo porto turistico"));

		section.findViewById(R.id.tvPageName).performClick();
		pickRegion(section, "Lombardia");
		List<String> texts = texts(section);
		assertTrue(texts.toString(), texts.contains("Milano, nuova linea del tram"));
		assertFalse(texts.toString(), texts.contains("Cagliari, nuovo porto turistico"));
		// the regional list and the push registration read the region from these two stores
		assertEquals("Lombardia", JalletecApplication.getDBHelper().getKV("SECTION_REGIONE").getVal());
		assertEquals("Lombardia", section.getPreferences().getString("SECTION_REGIONE", ""));
	}

	@Test
	public void sectionArticleOpensAtItsPosition() throws Exception {
		// Row 1 of the Spettacoli section starts the post pager. The pager holds the section's two
		// items and opens on the same index.
		Intent intent = openRow(openSection("Spettacoli"), 1);
		ViewPagerSectionPostActivity post = Robolectric.buildActivity(ViewPagerSectionPostActivity.class, intent).setup().get();
		run(500);
		ViewPager pager = (ViewPager) post.findViewById(R.id.postPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// not a columnist's post: no author card in the bar
		assertEquals(View.GONE, post.getSupportActionBar().getCustomView().findViewById(R.id.tvPageName).getVisibility());
	}
}
