/*
 * Two launcher checks against PortalServer. After 4 s the decor view's visible texts must include
 * a tab label and a home article title. Clicking menu row 1 must replace the content frame with
 * the weather fragment.
 */
package com.jalletec.portal.android.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.fragment.ScreenMeteoFragment;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
	}

	@Test
	public void startShowsNewsTabsWithHomeArticlesFromTheServer() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(4000);
		List<String> texts = Screens.texts(activity.getWindow().getDecorView());
		// The text list is passed as the failure message, so a failing run prints what was on
		// screen.
		assertTrue(texts.toString(), texts.contains("Primo piano") && texts.contains("Treni in ritardo per un guasto"));
	}

	@Test
	public void menuSwitchesToTheWeatherScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(2000);
		ListView menu = (ListView) activity.findViewById(R.id.lvMenu);
		// getView builds a fresh row for position 1, and clicking it runs the row's listener as a
		// tap would.
		menu.getAdapter().getView(1, null, menu).performClick();
		Screens.run(500);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ScreenMeteoFragment);
	}
}
