/*
 * Runs the cinema screens end to end against PortalServer. It covers the cinema list from the
 * launcher menu, one cinema's films and phone call, the film pager with trailers, share and zoom,
 * and the movie screen opened by id. setUp grants location permissions and sets a last known
 * network location before building MainActivity, then opens the cinema entry. Started screens are
 * built by hand from the shadow's started intents, and results are handed back explicitly where
 * one is expected. Texts come from Screens.texts, so only visible TextViews count, in layout
 * order.
 */
package com.jalletec.portal.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenTheaterSearchCityActivity;
import com.jalletec.portal.android.activity.ScreenTheatreActivity;
import com.jalletec.portal.android.activity.ScreenTheatreMovieActivity;
import com.jalletec.portal.android.activity.ScreenVideoPlayerActivity;
import com.jalletec.portal.android.activity.ViewPagerTheaterMovieActivity;
import com.jalletec.portal.android.model.Theater;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.dialog.MovieTrailerDialog;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.List;

import server.PortalServer;

/** The cinema listings, from the launcher's menu against the stand-in server (its cinema.xml). */
@RunWith(RobolectricTestRunner.class)
public class CinemaTest {

	/**
	 * Names of two cinemas in the server's data, reused by several assertions.
	 */
	private static final String CINEMA_UNO = "Cinema Uno", POETTO = "Multisala Poetto";

	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
		// The launcher finds the device in Cagliari (CA).
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted so that the launcher may read the location set
		// below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.2238);
		here.setLongitude(9.1217);
		// The location is set before MainActivity is built so that it is already in place when the
		// activity starts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 4 s lets the launcher's start-up loads finish before the menu is used.
		Screens.run(4000);
		openCinemasFromMenu();
	}

	private void openCinemasFromMenu() throws Exception {
		ListView menu = (ListView) mMain.findViewById(R.id.lvMenu);
		// Menu row 2 is the cinema entry, and 3 s lets its list load.
		menu.getAdapter().getView(2, null, menu).performClick();
		Screens.run(3000);
	}

	private List<String> cinemaScreen() {
		// Only the content frame is read, so texts from the bar and the menu are left out.
		return Screens.texts(mMain.findViewById(R.id.flContent));
	}

	/** Picks a town of the province list, opened from the bar's search icon. */
	private void pickFromProvinceList(String city) throws Exception {
		// The bar's search icon starts the town picker for a result.
		mMain.findViewById(R.id.ivMeteoSearch).performClick();
		IntentForResult search = shadowOf(mMain).getNextStartedActivityForResult();
		ScreenTheaterSearchCityActivity pick = Robolectric.buildActivity(ScreenTheaterSearchCityActivity.class, search.intent).setup().get();
		// Walks the picker's cities until the name matches. A name not in the list ends in an
		// IndexOutOfBoundsException.
		int i = 0;
		while (!pick.getCities().get(i).getCity().equals(city)) i++;
		((ListView) pick.findViewById(R.id.lvTheaterStoredCity)).performItemClick(null, i, i);
		// Handing the picker's result code and intent to MainActivity stands for the picker
		// finishing, and the cinema list reloads for the chosen town.
		shadowOf(mMain).receiveResult(search.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Screens.run(3000);
	}

	/**
	 * Reads the next plainly started intent of from, checks that it targets type, builds that
	 * activity with it and lets it load for 2 s.
	 */
	private static <T extends Activity> T open(Class<T> type, Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Screens.run(2000);
		return activity;
	}

	private ScreenTheatreActivity openCinema(int row) throws Exception {
		ListView cinemas = (ListView) mMain.findViewById(R.id.lvTheater);
		cinemas.getAdapter().getView(row, null, cinemas).performClick();
		return open(ScreenTheatreActivity.class, mMain);
	}

	/**
	 * First the cinema at row cinema, then the row film inside that cinema's own lvTheater list,
	 * which starts the film pager.
	 */
	private ViewPagerTheaterMovieActivity openFilm(int cinema, int film) throws Exception {
		ScreenTheatreActivity theatre = openCinema(cinema);
		ListView films = (ListView) theatre.findViewById(R.id.lvTheater);
		films.getAdapter().getView(film, null, films).performClick();
		return open(ViewPagerTheaterMovieActivity.class, theatre);
	}

	/** Taps the trailer link of a film's page. */
	private static boolean tapTrailer(ViewPagerTheaterMovieActivity pager, int position) {
		// Film pages are found by the FragmentPagerAdapter tag "android:switcher:" + pager id +
		// ":" + position.
		WebView page = (WebView) pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.postPager + ":" + position)
				.getView().findViewById(R.id.wvMovie);
		// The link must be present in the page's HTML before shouldOverrideUrlLoading is called,
		// as a tap on it would call it. The boolean returned tells whether the app handled the
		// link itself.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\"" + Utils.TRAILER_URL + "\""));
		return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Utils.TRAILER_URL);
	}

	@Test
	public void townCinemasComeFromTheServerAndTheProvinceListsItsOwn() throws Exception {
		// The position's province first
		assertTrue(cinemaScreen().toString(), cinemaScreen().containsAll(Arrays.asList("Cinema a Cagliari", CINEMA_UNO, POETTO)));
		// Picking Cagliari narrows the list to the town: Cinema Uno stays and Multisala Poetto
		// goes.
		pickFromProvinceList("Cagliari");
		assertTrue(cinemaScreen().toString(), cinemaScreen().contains(CINEMA_UNO) && !cinemaScreen().contains(POETTO));
		// The region radio button widens the list again. Poetto's address line confirms that its
		// full row is back.
		mMain.findViewById(R.id.rbRegion).performClick();
		Screens.run(3000);
		assertTrue(cinemaScreen().toString(), cinemaScreen().containsAll(Arrays.asList(CINEMA_UNO, POETTO, "Viale Poetto 40 - Quartu Sant'Elena (CA)")));
	}

	@Test
	public void cinemaShowsItsFilmsAndTheDistanceFromTheStoredPosition() throws Exception {
		ScreenTheatreActivity theatre = openCinema(0);
		// The expected list is the whole screen in layout order: name, phone, address, distance,
		// then each film followed by its screens line. The trailing spaces are part of those
		// lines.
		assertEquals(Arrays.asList(CINEMA_UNO, "070123456", "Via Roma 1 - Cagliari (CA)", "Distanza 1.1 km", "La lunga notte",
				"Sala 1: 18:00 20:30 22:45   ", "Vacanze in citta'", "Sala 2: 17:30 20:00   "), Screens.texts(theatre.getWindow().getDecorView()));
		// A tap on the phone number starts ACTION_CALL with a tel: URI of the shown number.
		theatre.findViewById(R.id.tvTheaterPhoneNumber).performClick();
		Intent call = shadowOf(theatre).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:070123456", call.getDataString());
	}

	/** A theatre without (numeric) coordinates shows no distance, on a reused row and on its screen; a film without screens has its row. */
	@Test
	public void rowsWithoutCoordinatesOrScreensStillShow() throws Exception {
		// A has no gps element and B has a non-numeric latitude. Inserting both at index 0 puts A
		// at row 0, B at row 1 and Cinema Uno at row 2.
		List<Theater> more = Theaterapi.parseTheaterCityXML("<theaterapi><theaters><theater id=\"8\"><details><name>A</name></details>"
				+ "</theater><theater id=\"9\"><details><name>B</name><gps latitude=\"n/d\" longitude=\"9.1\"/></details></theater></theaters></theaterapi>").getTheaters();
		// The list is taken from the fragment that owns it, and the adapter's getView reads from
		// that same list.
		for (Fragment f : mMain.getSupportFragmentManager().getFragments())
			if (f instanceof ScreenTheaterFragment) ((ScreenTheaterFragment) f).getTheaters().addAll(0, more);
		ListView cinemas = (ListView) mMain.findViewById(R.id.lvTheater);
		// Row 2, built fresh, shows a distance as its third text.
		View row = cinemas.getAdapter().getView(2, null, cinemas);
		assertTrue(Screens.texts(row).toString(), Screens.texts(row).get(2).startsWith("Distanza"));
		for (int i = 0; i < 2; i++) {
			// That row view is passed back as convertView for rows 0 and 1, so a leftover distance
			// would appear as a third text.
			row = cinemas.getAdapter().getView(i, row, cinemas);
			assertEquals(2, Screens.texts(row).size());
		}
		// The screen opened from row 2 is then fed XML with its own theater id, a non-numeric
		// latitude and one movie that has no screens.
		ScreenTheatreActivity theatre = openCinema(2);
		theatre.updateView(Theaterapi.parseTheaterCityXML("<theaterapi><theater id=\"" + theatre.getTheaterID() + "\"><details><name>B</name>"
				+ "<gps latitude=\"n/d\" longitude=\"9.1\"/></details><movies><movie id=\"7\"><name>Senza sale</name></movie></movies></theater></theaterapi>"));
		assertFalse(Screens.texts(theatre.getWindow().getDecorView()).toString().contains("Distanza"));
		ListView films = (ListView) theatre.findViewById(R.id.lvTheater);
		// The film without screens still gets a row, and the film's name is the row's first
		// visible text.
		assertEquals("Senza sale", Screens.texts(films.getAdapter().getView(0, null, films)).get(0));
	}

	@Test
	public void filmPageOpensAndItsTrailerLinkReachesThePlayer() throws Exception {
		// Film 0 of cinema 0 has one trailer, so the tap is handled by the app (true) and the
		// player is started directly.
		ViewPagerTheaterMovieActivity pager = openFilm(0, 0);
		assertTrue(tapTrailer(pager, 0));
		// The player is built from the pager's started intent, and its VideoView must hold the
		// trailer URL and be in the started state.
		ShadowVideoView video = shadowOf((VideoView) open(ScreenVideoPlayerActivity.class, pager).findViewById(R.id.vvMovie));
		assertEquals("http://feeds.portal.example/video/t77.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The next film of the cinema has two trailers: the chooser opens
		((ViewPager) pager.findViewById(R.id.postPager)).setCurrentItem(1);
		// After paging to item 1, the second film's screens line confirms that the pager shows it.
		Screens.run(1000);
		assertTrue(Screens.texts(pager.getWindow().getDecorView()).contains("Sala 2: 17:30 20:00   "));
		// With two trailers, the tap opens a MovieTrailerDialog tagged TAG_DIALOG that lists both,
		// instead of starting the player.
		tapTrailer(pager, 1);
		Screens.run(500);
		assertEquals(2, ((MovieTrailerDialog) pager.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG")).getTrailers().size());
	}

	@Test
	public void movieScreenShowsTheFilmOfItsId() throws Exception {
		// Built directly with only the movie id extra. The WebView's HTML must contain the title
		// of film 77.
		ScreenTheatreMovieActivity movie = Robolectric.buildActivity(ScreenTheatreMovieActivity.class,
				new Intent(mMain, ScreenTheatreMovieActivity.class).putExtra("INTENT_EXTRA_MOVIE_ID", "77")).setup().get();
		Screens.run(2000);
		assertTrue(shadowOf((WebView) movie.findViewById(R.id.wvMovie)).getLastLoadDataWithBaseURL().data.contains("La lunga notte"));
	}

	@Test
	public void filmWithoutTrailersShowsTheErrorToast() throws Exception {
		// Cinema 1's first film has no trailers, so the tap only shows a toast and
		// getNextStartedActivity stays null.
		ViewPagerTheaterMovieActivity pager = openFilm(1, 0);
		tapTrailer(pager, 0);
		assertEquals("Nessun trailer disponibile", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pager).getNextStartedActivity());
	}

	@Test
	public void shareTextHoldsTheShowtimesAndZoomEnlargesTheText() throws Exception {
		ViewPagerTheaterMovieActivity pager = openFilm(0, 0);
		// One zoom-in click takes the text zoom from the default 100 to 120. findViewById on the
		// pager returns the first wvMovie in its hierarchy.
		pager.findViewById(R.id.ivAppZoomIn).performClick();
		Screens.run(500);
		WebView page = (WebView) pager.findViewById(R.id.postPager).findViewById(R.id.wvMovie);
		assertEquals(120, page.getSettings().getTextZoom());
		// Exactly one text/plain target is registered before the share icon is tapped, so row 0 of
		// the share list is that app.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "org.example.notes";
		app.activityInfo.name = "org.example.notes.Share";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(pager.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		pager.findViewById(R.id.ivAppShare).performClick();
		Screens.run(500);
		DialogFragment share = (DialogFragment) pager.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
		// This share list is read through the DialogFragment's dialog, and its ListView again uses
		// R.id.lvTrailers.
		ListView apps = (ListView) share.getDialog().findViewById(R.id.lvTrailers);
		apps.getAdapter().getView(0, null, apps).performClick();
		// The shared text is built from the title, the duration, and for each screen its name,
		// seats and times, each followed by a space.
		assertEquals("JALLETEC: La lunga notte Durata : 118 Sale - Sala: Sala 1 Posti: 200 Orari: 18:00 20:30 22:45 ",
				shadowOf(pager).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void radioWithNoKnownPlaceKeepsTheScreen() throws Exception {
		// A province without cinemas is cached; the screen opened again knows no place
		pickFromProvinceList("Agrigento");
		// Reopening the cinema entry after Agrigento shows the empty-list message.
		openCinemasFromMenu();
		assertTrue(cinemaScreen().toString(), cinemaScreen().contains("Nessun cinema trovato"));
		// Choosing the region when no place is known must leave the empty screen as it was.
		mMain.findViewById(R.id.rbRegion).performClick();
		Screens.run(1000);
		assertTrue(cinemaScreen().toString(), cinemaScreen().contains("Nessun cinema trovato"));
	}
}
