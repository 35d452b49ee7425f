/*
 * Drives the weather screen of MainActivity under Robolectric. Each test builds the launcher
 * through openMeteo, which can fake a last-known network location, then taps bar icons, list rows
 * and boxes and checks the texts, images and stored cities that result. Screens started for a
 * result are built from the intent the launcher recorded. Their answer is then fed back with
 * returnTo, so a child screen must have finished before its result is delivered. Stored cities go
 * through JalletecApplication.getDBHelper, which later assertions and later launches read back.
 */
package com.jalletec.portal.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenMeteoSearchCityActivity;
import com.jalletec.portal.android.activity.ScreenMeteoSearchCityDetailActivity;
import com.jalletec.portal.android.activity.ScreenMeteoStoredCityActivity;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.model.MeteoForeground;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MeteoTest {

	@Before
	public void setUp() throws Exception {
		// Every test depends on PortalServer being up, because the screens load their cities and
		// forecasts while the test runs.
		PortalServer.ensureStarted();
	}

	/** Starts the launcher, the device at latLng when given, and opens the menu's "Meteo" row. */
	private MainActivity openMeteo(double... latLng) throws Exception {
		// latLng[0] is read as latitude and latLng[1] as longitude. An empty call skips both the
		// permission and the fake fix, so the screen starts without a position.
		if (latLng.length > 0) {
			// The coarse permission is granted before the fix is set; without it the app is not
			// allowed to read the location at all.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(latLng[0]);
			here.setLongitude(latLng[1]);
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			// The fix is stored only as the network provider's last known location, so only code
			// that asks that provider sees it.
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		}
		// setup() takes the launcher through create, start, post-create, resume and visible before
		// the menu is read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.run(3000);
		ListView menu = (ListView) main.findViewById(R.id.lvMenu);
		// Row 1 of the side menu is the weather entry. The row view is built from the adapter and
		// clicked directly, not through the ListView.
		menu.getAdapter().getView(1, null, menu).performClick();
		Screens.run(2000);
		return main;
	}

	private static List<String> texts(Activity activity) {
		// Reads the whole decor view, so action-bar texts count too. The first test instead reads
		// only the fragment container flContent.
		return Screens.texts(activity.getWindow().getDecorView());
	}

	/** Taps a bar icon of the weather screen and starts the screen it asks for. */
	private static <T extends Activity> T openFromBar(MainActivity main, int icon, Class<T> screen) {
		// The icon lives in the action bar's custom view, not in the fragment layout.
		main.getSupportActionBar().getCustomView().findViewById(icon).performClick();
		// This is null when the tap started nothing for a result, and the next line then fails
		// with an exception.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1234, started.requestCode);
		// Robolectric records the start but does not launch the screen, so it is built here from
		// the recorded intent.
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	private static void returnTo(MainActivity main, Activity child) throws Exception {
		// The child must already have called finish before its result is read.
		assertTrue(child.isFinishing());
		// The intent naming the child's class matches the earlier start for result, and the
		// child's result code and data reach the launcher as onActivityResult would.
		shadowOf(main).receiveResult(new Intent(main, child.getClass()), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		Screens.run(2000);
	}

	private static void search(ScreenMeteoSearchCityActivity search, String name) throws Exception {
		((EditText) search.findViewById(R.id.etMeteoSearchCity)).setText(name);
		Screens.run(1500);
	}

	@Test
	public void forecastOfTheDevicePositionFillsTodayAndTheDays() throws Exception {
		// abroad: the geocoder's country code "FR" asks the foreign city search
		MainActivity main = openMeteo(48.85, 2.35);
		// Reads only flContent, so the check ignores texts in the bar and the menu.
		List<String> texts = Screens.texts(main.findViewById(R.id.flContent));
		// At 48.85, 2.35 the screen must show the city name, today's 5 and 14, and the wind line
		// "Vento: 12 S" together; the list is put in the message when this fails.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Parigi", "5", "14", "Vento: 12 S")));
		assertNotNull(((ImageView) main.findViewById(R.id.ivDay0)).getDrawable());
		ListView days = (ListView) main.findViewById(R.id.lvForeground);
		// Two rows follow today in the days list.
		assertEquals(2, days.getAdapter().getCount());
		// the next day: its max
		assertTrue(Screens.texts(days.getAdapter().getView(0, null, days)).contains("11"));
	}

	@Test
	public void searchListsMatchingCitiesAndAnEmptyFieldChangesNothing() throws Exception {
		// openMeteo() with no arguments sets no position; only the search screen matters here.
		ScreenMeteoSearchCityActivity search = openFromBar(openMeteo(), R.id.ivMeteoSearch, ScreenMeteoSearchCityActivity.class);
		search(search, "Milano");
		ListView list = (ListView) search.findViewById(R.id.lvMeteoSearchCity);
		// Exactly one row matches "Milano", and its text pairs the name with the region.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Milano - Lombardia", Screens.texts(list.getAdapter().getView(0, null, list)).get(0));

		// The cancel icon empties the field. The list keeps its one row, so an empty field must
		// not start a search that would clear the results.
		search.findViewById(R.id.ivMeteoSearchCancel).performClick();
		Screens.run(1500);
		assertEquals(1, list.getAdapter().getCount());
		// Italian cities only, until "abroad" is chosen
		search(search, "Parigi");
		// Without the world option, a foreign name yields no rows.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void choosingACityStoresItAndShowsItsForecastNextTimeToo() throws Exception {
		MainActivity main = openMeteo();
		ScreenMeteoSearchCityActivity search = openFromBar(main, R.id.ivMeteoSearch, ScreenMeteoSearchCityActivity.class);
		// rbWorld switches the search to foreign cities; without it "Parigi" finds nothing, as the
		// previous test shows.
		search.findViewById(R.id.rbWorld).performClick();
		search(search, "Parigi");
		ListView list = (ListView) search.findViewById(R.id.lvMeteoSearchCity);
		// Clicking the first row picks the city, and the search screen finishes with it as the
		// result.
		list.getAdapter().getView(0, null, list).performClick();
		returnTo(main, search);

		assertTrue(texts(main).contains("Parigi"));
		// The chosen city is stored with its id, "2001" for Parigi as served, as the first row
		// that getAllMeteoCity returns.
		assertEquals("2001", JalletecApplication.getDBHelper().getAllMeteoCity().get(0).getCityID());
		// The last chosen city is shown when the launcher starts again without a position
		MainActivity again = openMeteo();
		assertTrue(texts(again).toString(), texts(again).contains("Parigi"));
	}

	@Test
	public void storedCitiesArePickedOrDeletedFromTheList() throws Exception {
		// Two cities are stored before the launcher starts, so the stored-city screen opens with
		// both rows, Roma first.
		JalletecApplication.getDBHelper().insertMeteoCity(new MeteoCity("Roma", "1001", "IT-62"));
		JalletecApplication.getDBHelper().insertMeteoCity(new MeteoCity("Milano", "1002", "IT-25"));
		MainActivity main = openMeteo();
		final ScreenMeteoStoredCityActivity stored = openFromBar(main, R.id.ivMeteoStoredCity, ScreenMeteoStoredCityActivity.class);
		final ListView list = (ListView) stored.findViewById(R.id.lvMeteoStoredCity);
		assertEquals(2, list.getAdapter().getCount());

		// a long-press opens the menu, again after the first one is closed
		list.getChildAt(0).performLongClick();
		// The first long-press must produce a dialog, which is closed before the second
		// long-press.
		Dialog first = ShadowDialog.getLatestDialog();
		first.dismiss();
		list.getChildAt(1).performLongClick();
		// A second long-press after a dismiss must open a new, showing dialog rather than leave
		// the old one as the latest.
		assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());

		// context menu: item 1 deletes the pressed row
		stored.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(0, null, list), 0, 0);
			}
		});
		// The adapter and the database must both drop to one row, leaving Milano with its region.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, JalletecApplication.getDBHelper().getAllMeteoCity().size());
		assertEquals("Milano - Lombardia", Screens.texts(list.getAdapter().getView(0, null, list)).get(0));

		// A plain click on the remaining row picks Milano; the stored screen then finishes, which
		// returnTo checks.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		returnTo(main, stored);
		assertTrue(texts(main).contains("Milano"));
	}

	/** A failed download shows the forecast on screen again; a sky with no icon of its own shows none. */
	@Test
	public void failedDownloadKeepsTheForecastAndAnUnknownSkyShowsNoIcon() throws Exception {
		// At 41.9, 12.5 the launcher shows Roma, which must survive the failed update below.
		MainActivity main = openMeteo(41.9, 12.5);
		ScreenMeteoFragment meteo = (ScreenMeteoFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
		// The city with id "9999" gets no forecast back, and the screen keeps the Roma forecast it
		// already had.
		meteo.updateCityFromSearch(new MeteoCity("Atlantide", "9999", "IT-62"));
		Screens.run(1500);
		assertTrue(texts(main).toString(), texts(main).contains("Roma"));

		// One forecast day whose sky is grandine.png. It is appended twice so that, besides today,
		// the days list gets a row.
		String day = "<Previsione data=\"18/12/26\"><Cielo>grandine.png</Cielo><TemperaturaMin>1</TemperaturaMin>"
				+ "<TemperaturaMax>6</TemperaturaMax><VentoDirezione>N</VentoDirezione><VentoVelocita>30</VentoVelocita></Previsione>";
		// The parsed XML goes straight to updateView with no download. The first Previsione fills
		// today's box and the second fills the days list.
		meteo.updateView(MeteoForeground.parseMeteoForegroundXML("<root><Citta><Nome>Nuoro</Nome></Citta>" + day + day + "</root>"));
		// The unknown sky leaves today's image empty instead of failing.
		assertNull(((ImageView) main.findViewById(R.id.ivDay0)).getDrawable());
		ListView days = (ListView) main.findViewById(R.id.lvForeground);
		// The list row must still show the day's max, 6.
		assertTrue(Screens.texts(days.getAdapter().getView(0, null, days)).contains("6"));
	}

	@Test
	public void todaysBoxOpensTheDayDetailWithThatCitysHours() throws Exception {
		MainActivity main = openMeteo(41.9, 12.5);
		// Tapping today's box starts the detail screen for the current city, whose id "1001"
		// travels in the CITY_ID extra.
		main.findViewById(R.id.rlMeteoToday).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("1001", started.getStringExtra("CITY_ID"));
		// The detail screen is built from the recorded intent, because Robolectric only recorded
		// its start.
		ScreenMeteoSearchCityDetailActivity detail = Robolectric.buildActivity(ScreenMeteoSearchCityDetailActivity.class, started).setup().get();
		Screens.run(1500);

		assertEquals("Roma", ((TextView) detail.findViewById(R.id.tvMeteoBookmark)).getText().toString());
		ListView hours = (ListView) detail.findViewById(R.id.lvMeteoStoredCity);
		// The detail lists four hour rows. Row 1 is "Mattina" with 11°C and a perceived 8°C, and
		// row 0 is "Notte".
		assertEquals(4, hours.getAdapter().getCount());
		List<String> morning = Screens.texts(hours.getAdapter().getView(1, null, hours));
		assertTrue(morning.toString(), morning.contains("Mattina") && morning.contains("11\u00b0C")
				&& morning.contains("Temperatura percepita: 8\u00b0C"));
		// an hour without its date or a known sky keeps its row
		detail.getPrevisioni().get(0).setForecastDate("");
		detail.getPrevisioni().get(0).setCielo("grandine");
		// getView runs again after the edit, so the row is rebuilt from the blank date and unknown
		// sky and must still carry its "Notte" label.
		assertEquals("Notte", Screens.texts(hours.getAdapter().getView(0, null, hours)).get(0));
	}
}
