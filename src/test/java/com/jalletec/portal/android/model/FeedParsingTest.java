package com.jalletec.portal.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

/**
 * Reads each feed shape the way its parser does (TimeLine's Persister reads, the static parsers),
 * plus one malformed document each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedParsingTest {

	private static final String ITEM = "<item><title>T</title><link>http://h/1.html</link>"
			+ "<category>Cronaca</category><pubDate>2026-12-17 10:30</pubDate><pDate>%s</pDate></item>";

	private static <T> T read(Class<T> type, String xml) throws Exception {
		return new Persister().read(type, xml);
	}

	private static void rejects(Class<?> type, String xml) {
		try {
			read(type, xml);
			fail("read " + xml);
		} catch (Exception expected) {
		}
	}

	@Test
	public void newsFeedsReadTheirItems() throws Exception {
		String item = String.format(ITEM, "2026-12-17 10:30");
		List<NewsItem> home = read(NewsHome.class, "<news>" + item + item + "</news>").getDoc();
		assertEquals(2, home.size());
		assertEquals("http://h/1.html", home.get(1).getLink());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NewsItem.md5("abc"));
		assertNull(NewsItem.md5(null));
		rejects(NewsHome.class, "<news><item><titolo>T</titolo></item></news>");

		SectionSelected section = read(SectionSelected.class, "<doc id=\"s\" creation_date=\"d\" wt=\"w\" istanza=\"i\">"
				+ "<channel author=\"a\" author_home=\"h\"><canale>" + item + "</canale></channel></doc>");
		assertEquals("Cronaca", section.getChannel().getCanale().getItems().get(0).getCategory());
		rejects(SectionSelected.class, "<doc><channel><canale>" + item + "</canale><canale/></channel></doc>");

		SectionSelectedRegioni regioni = read(SectionSelectedRegioni.class, "<doc creation_date=\"d\"><channel><canale>"
				+ "<item><title>R</title><img3>http://h/a.png</img3><img3>http://h/b.png</img3></item></canale></channel></doc>");
		assertEquals("http://h/a.png", regioni.getChannel().getCanale().getItems().get(0).getImg3().get(0));
		rejects(SectionSelectedRegioni.class, "<doc id=\"s\"><channel/></doc>");

		Fotogallery gallery = read(Fotogallery.class, "<fotogallery><item><didascalia>D</didascalia>"
				+ "<smallIMG>http://h/s.png</smallIMG><bigIMG>http://h/b.png</bigIMG></item></fotogallery>");
		assertEquals("http://h/b.png", gallery.getItems().get(0).getImageBig());
		rejects(Fotogallery.class, "<fotogallery><item><bigIMG>a</bigIMG><bigIMG>b</bigIMG></item></fotogallery>");
	}

	@Test
	public void rubricheAndVideoFeedsReadTheirContainers() throws Exception {
		ChannelRubriche channel = read(SectionSelectedRubriche.class, "<doc><channel><canale><items><name>N</name>"
				+ "<author_home>rossi</author_home><author>A</author><author_info><text>bio</text><img>http://h/r.png</img>"
				+ "</author_info>" + String.format(ITEM, "2026-12-17 07:00") + "</items></canale><canale><items/></canale>"
				+ "</channel></doc>").getChannel();
		CanaleRubriche.Items items = channel.getCanali().get(0).getItems();
		assertEquals(2, channel.getCanali().size());
		assertEquals("rossi", items.getAuthor_home());
		assertEquals("bio", items.getAuthor_info().getText());
		assertEquals("2026-12-17 07:00", items.getItems().get(0).getpDate());
		rejects(SectionSelectedRubriche.class, "<doc><channel><canale><items/><items/></canale></channel></doc>");

		VideoHome video = read(VideoHome.class, "<doc last_update=\"1766000000\"><categories>"
				+ "<category name=\"Sport\" feedURL=\"http://h/sport.xml\"/></categories><inEvidenza>"
				+ String.format(ITEM, "") + "</inEvidenza></doc>");
		assertEquals("http://h/sport.xml", video.getCategories().get(0).getFeedURL());
		assertEquals("T", video.getInEvidenza().get(0).getTitle());
		rejects(VideoHome.class, "<doc><inEvidenza>" + String.format(ITEM, "") + "</inEvidenza></doc>");
	}

	@Test
	public void meteoFeedsReadCityAndForecast() throws Exception {
		String cities = "<root><city id=\"1001\" country=\"it\">Roma</city><city id=\"1002\">Milano</city></root>";
		assertEquals("1001", read(MeteoRootCity.class, cities).getCity().getCityID());
		rejects(MeteoRootCity.class, "<root/>");
		rejects(MeteoRootCity.class, "<root><city id=\"1\"></city></root>");

		MeteoForeground forecast = MeteoForeground.parseMeteoForegroundXML("<root><Citta><Nome>Roma</Nome></Citta>"
				+ "<Previsione data=\"17/12/26\"><Cielo>sole.png</Cielo><TemperaturaMin>3</TemperaturaMin></Previsione>"
				+ "<Previsione data=\"18/12/26\"/></root>");
		assertEquals("Roma", forecast.getCitta().getNome());
		assertEquals(2, forecast.getPrevisioni().size());
		assertNull(MeteoForeground.parseMeteoForegroundXML("<root><Citta><Nome>Roma</Nome></Citta></root>"));
	}

	@Test
	public void theatreFeedsAndProvincesRead() throws Exception {
		String details = "<details><name>Cinema</name><county>CA</county><gps latitude=\"39.2\" longitude=\"9.1\"/></details>";
		Theaterapi list = Theaterapi.parseTheaterCityXML("<theaterapi><area>Cagliari</area><theaters><theater id=\"11\">"
				+ details + "</theater></theaters></theaterapi>");
		assertEquals("Cagliari", list.getArea().getValue());
		assertEquals("CA", list.getTheaters().get(0).getDetails().getCounty());
		assertEquals("39.2", list.getTheaters().get(0).getDetails().getGps().getLatitude());

		Theater theater = Theaterapi.parseTheaterCityXML("<theaterapi><theater id=\"11\">" + details + "<movies>"
				+ "<movie id=\"77\"><name>Film</name><length>120</length><screens><screen><name>Sala 1</name>"
				+ "<screen_features>3D</screen_features></screen></screens></movie><movie id=\"78\"><screens/></movie>"
				+ "</movies></theater></theaterapi>").getTheater();
		assertEquals("11", theater.getId());
		assertEquals("3D", theater.getMovies().get(0).getScreens().get(0).getScreen_features());
		assertEquals(0, theater.getMovies().get(1).getScreens().size());

		Movie movie = Theaterapi.parseTheaterCityXML("<theaterapi><movie id=\"77\"><details><trailers><trailer>"
				+ "<title>T</title><link>http://h/t.mp4</link></trailer></trailers></details></movie></theaterapi>").getMovie();
		assertEquals("http://h/t.mp4", movie.getDetails().getTrailers().get(0).getLink());
		assertNull(Theaterapi.parseTheaterCityXML("<theaterapi><theater id=\"1\"><name>x</name></theater></theaterapi>"));

		Provincie provincie = read(Provincie.class, "<provincie><prov city=\"Agrigento\" sign=\"AG\"/>"
				+ "<prov city=\"Cagliari\" sign=\"CA\"/></provincie>");
		assertEquals("CA", provincie.getProv().get(1).getSign());
		rejects(Provincie.class, "<provincie><prov city=\"Agrigento\" code=\"AG\"/></provincie>");
	}
}
