/*
 * Runs the app's fetch tasks and Api.exec against the local PortalServer, using the URLs that
 * Configurator parses from the bundled configuration resource. setUp starts the server and loads
 * that configuration before each test, so every URL getter gives a reachable address. The news
 * test drives HttpNewsHomeAsyncTask through an IPageFragment that only records what updateView
 * receives. The configuration test compares the fetched body with the bundled file, and the last
 * test checks how Api.exec reports an id the server does not know.
 */
package com.jalletec.portal.android.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;

import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.PortalServer;

/**
 * The app's tasks fetch from the stand-in portal server (stubs/server) at the URLs of its bundled
 * configuration, over http and https.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortalFetchTest {

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
		// Every test takes its URLs from this singleton, so it is refilled from the bundled
		// resource before each one rather than relying on what an earlier test left.
		Configurator.getInstance().parse(Utils.readFile(RuntimeEnvironment.getApplication(), R.raw.configuration));
	}

	@Test
	public void newsHomeTaskShowsTheHomeFeedOverHttp() throws Exception {
		// A one-element array lets the anonymous fragment hand the delivered timeline back to the
		// test, since a local captured by an inner class must be effectively final.
		final TimeLine[] shown = new TimeLine[1];
		// Only updateView records anything; the other members return null or do nothing, so this
		// test passes only while the task's path here needs no activity, resources or preferences.
		IPageFragment fragment = new IPageFragment() {
			public void updateView(TimeLine timeLine, boolean updateTo) { shown[0] = timeLine; }
			public Resources getResources() { return null; }
			public Activity getActivity() { return null; }
			public SharedPreferences getPreferences() { return null; }
			public TimeLine getTimeline() { return null; }
			public void startActivity(Intent intent) { }
			public void setLastSelected(int pPos) { }
		};
		HttpNewsHomeAsyncTask task = new HttpNewsHomeAsyncTask(fragment, "Primo piano",
				Configurator.getInstance().getUrlNewsHome());
		task.execute();
		// get() waits only for the background work; the result reaches updateView through a post
		// to the main looper, so idle() must run that post before shown[0] is read.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, shown[0].getResults().size());
		assertEquals("http://notizie.jalletec.it/cronaca/101.html", shown[0].getResults().get(0).getLink());
	}

	@Test
	public void configurationTaskFetchesOverHttps() throws Exception {
		// execute().get() blocks until the background fetch returns its ApiResult, which is read
		// from the future, so no looper idling is needed here.
		ApiResult result = new HttpConfigureAsyncTask().execute().get();

		assertEquals(Api.ApiResultValue.OK, result.getStatusCode());
		// The fetched body must equal the bundled configuration exactly as Utils.readFile returns
		// it.
		assertEquals(Utils.readFile(RuntimeEnvironment.getApplication(), R.raw.configuration), result.getContent());
	}

	@Test
	public void unknownTheatreIdGetsNoContent() {
		// The film URL carries a literal id=%@ placeholder, which each call below replaces by
		// hand.
		String url = Configurator.getInstance().getUrlTrovacinemaFilm();

		// Id 11 is one the server answers, so the 999 call differs only in the id; for it Api.exec
		// gives GENERIC_ERROR with empty content, not null.
		assertEquals(Api.ApiResultValue.OK, Api.exec(url.replace("id=%@", "id=11"), null).getStatusCode());
		ApiResult result = Api.exec(url.replace("id=%@", "id=999"), null);
		assertEquals(Api.ApiResultValue.GENERIC_ERROR, result.getStatusCode());
		assertEquals("", result.getContent());
	}
}
