/*
 * Covers the launcher's mail and info entry points. The mail icon swaps the content frame to a
 * mail fragment whose WebView loads the configured address, and the info button swaps in an info
 * fragment whose HTML carries the version. Menu row 3 starts either an installed mail app or its
 * store page. setUp builds a fresh MainActivity and runs the looper for 3 s, and content() reads
 * whichever fragment currently fills R.id.flContent.
 */
package com.jalletec.portal.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.fragment.ScreenInfoFragment;
import com.jalletec.portal.android.fragment.ScreenMailFragment;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MailInfoTest {

	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(3000);
	}

	private Fragment content() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	@Test
	public void mailIconShowsTheWebMailOfTheConfiguration() throws Exception {
		View icon = mActivity.findViewById(R.id.ivMail);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		Screens.run(500);
		assertTrue(content() instanceof ScreenMailFragment);
		// The WebView is found inside the fragment's own view; both fragments use the id
		// R.id.wvPost for it.
		WebView web = (WebView) content().getView().findViewById(R.id.wvPost);
		assertEquals("http://mail.portal.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void infoButtonShowsTheInformationPageWithTheVersion() throws Exception {
		mActivity.findViewById(R.id.rlMenuInfoButton).performClick();
		Screens.run(500);
		assertTrue(content() instanceof ScreenInfoFragment);
		WebView web = (WebView) content().getView().findViewById(R.id.wvPost);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Versione 1.0"));
	}

	@Test
	public void mailEntryStartsTheMailAppOrElseItsStorePage() throws Exception {
		ListView menu = (ListView) mActivity.findViewById(R.id.lvMenu);
		// Position 3 of the menu adapter is the "mail" entry. getView builds its row, and a click
		// on the row runs the same listener a tap would.
		assertEquals("mail", menu.getAdapter().getItem(3));
		menu.getAdapter().getView(3, null, menu).performClick();
		// With no such package installed, the started intent is the market details page for it.
		Intent store = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("market://details?id=com.jalletec.appmail", store.getDataString());

		// Installed, with one launcher activity; started activities must resolve.
		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.jalletec.appmail";
		shadowOf(mActivity.getPackageManager()).installPackage(mail);
		ComponentName main = new ComponentName("com.jalletec.appmail", "com.jalletec.appmail.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The activity with a MAIN/LAUNCHER filter lets a launch intent for the package resolve.
		// checkActivities(true) makes starting an unresolvable intent throw, so the assertion
		// proves a real match.
		shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		shadowOf(mActivity.getApplication()).checkActivities(true);
		// The same row, clicked again, now starts the installed app's launcher component instead
		// of the store.
		menu.getAdapter().getView(3, null, menu).performClick();
		assertEquals(main, shadowOf(mActivity).getNextStartedActivity().getComponent());
	}
}
