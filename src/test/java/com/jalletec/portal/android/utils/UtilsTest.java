/*
 * Checks Utils helpers: Italian day and month names from a dd/MM/yy string, relative age labels
 * for ISO and RSS dates, distance in metres, and the article and movie HTML builders filled from
 * Configurator templates. The last test takes the first href of the generated movie page and
 * passes it to WebViewMovieClient, which answers true and calls the fragment's showDialog for that
 * link, and false for an ordinary URL.
 */
package com.jalletec.portal.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalletec.portal.android.fragment.ScreenMovieFragment;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.widget.view.WebViewMovieClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

	@Test
	public void dateLabels() {
		// The first field is the day: read month first, the same string would give Maggio instead
		// of Gennaio.
		assertEquals("Lunedì", Utils.dayName("05/01/15"));
		assertEquals("Gennaio", Utils.dayMonth("05/01/15"));

		// Times are built back from now, so the labels hold whenever the test runs.
		long now = System.currentTimeMillis();
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat rss = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		// Under an hour the label counts minutes and under a day hours; three days back it becomes
		// the plain date as dd/MM/yyyy.
		assertEquals("30 min fa", Utils.datesOrHoursFromDateString(null, iso.format(new Date(now - 30 * 60000L))));
		assertEquals("3 ore fa", Utils.datesOrHoursFromDateString(null, rss.format(new Date(now - 3 * 3600000L))));
		Date old = new Date(now - 3 * 86400000L);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(old),
				Utils.datesOrHoursFromDateString(null, iso.format(old)));
		// Text that parses as no date gives an empty string rather than an exception.
		assertEquals("", Utils.datesOrHoursFromDateString(null, "ieri"));
	}

	@Test
	public void distanceIsInMetres() {
		// Rome - Milan, about 477 km.
		float d = Utils.distanceBetween(41.9028, 12.4964, 45.4642, 9.1900);
		// A 3000 m tolerance on the expected value shows the result is in metres; a value in
		// kilometres would miss by far more.
		assertEquals(477000f, d, 3000f);
	}

	@Test
	public void htmlBuildersFillTheTemplateAndTheMovieTrailerLinkOpensTheTrailers() throws Exception {
		NewsItem item = new NewsItem();
		item.setTitle("Titolo");
		item.setTesto("Corpo");
		Configurator conf = Configurator.getInstance();
		conf.setTemplateArticle("<h1>{{title}}</h1><div>{{text}}</div><p>{{agency}}</p>");
		// A placeholder with no value on the item, agency here, is replaced by nothing.
		assertEquals("<h1>Titolo</h1><div>Corpo</div><p></p>", Utils.newsToWeb(item, null));
		conf.setTemplateArticle("");
		// An empty template makes newsToWeb fall back to a page that still puts the title in an
		// h1; movieToWeb does the same below.
		assertTrue(Utils.newsToWeb(item, null).contains("<h1>Titolo</h1>"));

		Theaterapi movie = Theaterapi.parseTheaterCityXML("<theaterapi><movie id=\"9\"><name>Film</name></movie></theaterapi>");
		conf.setTemplateMovie("");
		String page = Utils.movieToWeb(movie, null);
		assertTrue(page.contains("<h1>Film</h1>"));

		// The page's trailer link reaches the fragment through WebViewMovieClient.
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(href.find());
		final boolean[] shown = { false };
		// showDialog is overridden only to record the call, so no real dialog or view is needed.
		WebViewMovieClient client = new WebViewMovieClient(new ScreenMovieFragment() {
			@Override
			public void showDialog() {
				shown[0] = true;
			}
		});
		// An ordinary URL is left to the WebView (false); the trailer link is taken over (true)
		// and opens the fragment's dialog.
		assertFalse(client.shouldOverrideUrlLoading(null, "http://cinema.example/"));
		assertTrue(client.shouldOverrideUrlLoading(null, href.group(1)));
		assertTrue(shown[0]);
	}
}
