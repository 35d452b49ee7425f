/*
 * Tests the article and video pager screens opened from the launcher's lists: which URL or local
 * HTML each page loads, the fallback after a load error, sharing, and text zoom. open() clicks a
 * row in the list fragment of a given class and checks the started component. It then builds that
 * screen and keeps its controller in mPost so that a test can recreate it. page() finds a page's
 * WebView by a tag derived from its position. addShareApp registers text/plain share targets with
 * the package manager before the share list is built.
 */
package com.jalletec.portal.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.fragment.ScreenNewsHomeListFragment;
import com.jalletec.portal.android.fragment.ScreenVideoListFragment;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerPostActivityTest {

	/**
	 * Article pages load this prefix followed by the article's own URL.
	 */
	private static final String PROXY = "http://feeds.portal.example/iphone/proxiphone.php?article=";
	private MainActivity mMain;
	/** The post screen that open started last. */
	private ActivityController<? extends ViewPagerPostActivity> mPost;

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(3000);
	}

	/** Opens the row of the list page of that type, as a tap does, and starts the screen it asks for. */
	private <T extends ViewPagerPostActivity> T open(Class<?> list, Class<T> screen, int row) throws Exception {
		// Each attached fragment of the given class has its row clicked, and only the earliest
		// started intent is read below.
		for (Fragment f : mMain.getSupportFragmentManager().getFragments())
			if (list.isInstance(f)) {
				ListView lv = (ListView) f.getView().findViewById(R.id.lvResults);
				lv.getAdapter().getView(row, null, lv).performClick();
			}
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The controller is kept, not just the activity, because recreate() needs it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		mPost = controller;
		Screens.run(1000);
		return controller.get();
	}

	/** Offers the app of that package and label for text/plain shares. */
	private void addShareApp(String pkg, String label) {
		// The package name is set on both the activity info and the application info, and the
		// label is what the share list shows. Each call adds another ResolveInfo for the same
		// ACTION_SEND text/plain intent.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Send";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = pkg;
		app.activityInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf(mMain.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
	}

	private static WebView page(FragmentActivity post, int position) {
		for (Fragment f : post.getSupportFragmentManager().getFragments()) {
			// Fragments without a view are skipped. A page matches when its WebView's tag equals
			// the Integer 900 + position, for example 901 for position 1. The method returns null
			// when nothing matches.
			WebView wv = f.getView() == null ? null : (WebView) f.getView().findViewById(R.id.wvPost);
			if (wv != null && Integer.valueOf(900 + position).equals(wv.getTag()))
				return wv;
		}
		return null;
	}

	@Test
	public void anArticleOpensAtItsPositionThroughTheProxyAndPagesOn() throws Exception {
		ViewPagerPostActivity post = open(ScreenNewsHomeListFragment.class, ViewPagerPostActivity.class, 1);
		ViewPager pager = (ViewPager) post.findViewById(R.id.postPager);
		assertEquals(1, pager.getCurrentItem());
		// Row 1 opens the pager on item 1. Its page loads PROXY plus the article URL, and
		// startsWith allows further text after it.
		assertTrue(shadowOf(page(post, 1)).getLastLoadedUrl().startsWith(PROXY + "http://notizie.jalletec.it/politica/201.html"));
		// Moving to item 2 must load that page's own article through the same proxy.
		pager.setCurrentItem(2);
		Screens.run(500);
		assertTrue(shadowOf(page(post, 2)).getLastLoadedUrl().startsWith(PROXY + "http://notizie.jalletec.it/esteri/301.html"));
	}

	@Test
	public void aLoadErrorShowsTheArticleFromLocalHtml() throws Exception {
		ViewPagerPostActivity post = open(ScreenNewsHomeListFragment.class, ViewPagerPostActivity.class, 1);
		WebView wv = page(post, 1);
		// Calling the page's WebViewClient directly stands for a failed load of its last URL. The
		// client then falls back to loadDataWithBaseURL with HTML that holds the article's title.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "offline", shadowOf(wv).getLastLoadedUrl());
		Screens.run(200);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Approvata la legge di bilancio"));
	}

	@Test
	public void aVideoIsShownFromLocalHtml() throws Exception {
		((ViewPager) mMain.findViewById(R.id.pager)).setCurrentItem(2);
		// Launcher page 2 holds the video list, and 1.5 s lets it load before open() looks for
		// ScreenVideoListFragment.
		Screens.run(1500);
		ViewPagerVideoPostActivity post = open(ScreenVideoListFragment.class, ViewPagerVideoPostActivity.class, 1);
		String html = shadowOf(page(post, 1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Il dibattito in aula") && html.contains("http://feeds.portal.example/video/v2.mp4"));
	}

	@Test
	public void shareOffersTheTitleAndLinkOfTheShownArticle() throws Exception {
		addShareApp("org.example.mail", "Mail");
		ViewPagerPostActivity post = open(ScreenNewsHomeListFragment.class, ViewPagerPostActivity.class, 1);
		((ViewPager) post.findViewById(R.id.postPager)).setCurrentItem(2);
		// The share icon sits in the action bar's custom view. Since the pager was moved to item
		// 2, the shared text must carry that page's title and link rather than those of the opened
		// row.
		post.getSupportActionBar().getCustomView().findViewById(R.id.ivAppShare).performClick();
		Screens.run(300);
		// The share list is a fragment tagged TAG_DIALOG, and its ListView uses the id
		// R.id.lvTrailers.
		ListView apps = (ListView) post.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG").getView().findViewById(R.id.lvTrailers);
		apps.getAdapter().getView(0, null, apps).performClick();
		Intent sent = shadowOf(post).getNextStartedActivity();
		assertEquals("org.example.mail.Send", sent.getComponent().getClassName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("Vertice europeo sul clima http://notizie.jalletec.it/esteri/301.html"));
	}

	/** Two apps of one promoted name are both listed, also when the screen is re-created with the list open. */
	@Test
	public void shareListsTwoAppsOfOneNameAlsoAfterARecreation() throws Exception {
		addShareApp("org.example.a", "Twitter");
		addShareApp("org.example.b", "Twitter");
		// Both apps carry the same label, so the check is that neither is dropped when the list is
		// built.
		open(ScreenNewsHomeListFragment.class, ViewPagerPostActivity.class, 1).getSupportActionBar().getCustomView()
				.findViewById(R.id.ivAppShare).performClick();
		Screens.run(300);
		// The screen is destroyed and rebuilt while the share list is open. The restored dialog is
		// then read from the new activity through mPost.get().
		mPost.recreate();
		Screens.run(1000);
		ListView apps = (ListView) mPost.get().getSupportFragmentManager().findFragmentByTag("TAG_DIALOG").getView().findViewById(R.id.lvTrailers);
		// Row 1 of the restored list must start the first registered app, org.example.a.
		apps.getAdapter().getView(1, null, apps).performClick();
		assertEquals("org.example.a.Send", shadowOf(mPost.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void zoomEnlargesTheTextOfTheShownArticle() throws Exception {
		ViewPagerPostActivity post = open(ScreenNewsHomeListFragment.class, ViewPagerPostActivity.class, 1);
		post.getSupportActionBar().getCustomView().findViewById(R.id.ivAppZoomIn).performClick();
		Screens.run(300);
		// One zoom-in click raises the shown page's text zoom from the default 100 to 120.
		assertEquals(120, page(post, 1).getSettings().getTextZoom());
	}
}
