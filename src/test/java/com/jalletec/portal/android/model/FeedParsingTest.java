/*
 * Feeds small XML documents through each TimeLine, MeteoForeground and Theaterapi parser, and
 * through the Simple XML Persister for the city list and the bundled province list. Each test
 * checks the extracted values and also what a parser returns for a document it rejects. The ITEM
 * template and item() build the repeated item elements, varying only title and pDate. The rejected
 * cases show which parsers answer with an empty TimeLine (count 0) and which with null.
 */
package com.jalletec.portal.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * Each feed through the parser the app uses for it, plus one malformed document each.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

	/**
	 * The link is the same in every generated item, so all share one link digest; pubDate is also
	 * fixed, so only pDate can tell items apart when they are ordered.
	 */
	private static final String ITEM = "<item><title>%s</title><link>http://h/1.html</link>"
			+ "<category>Cronaca</category><pubDate>2026-12-17 10:30</pubDate><pDate>%s</pDate></item>";

	private static String item(String title, String pDate) {
		// String.format fills the two %s slots in order, title first and pDate second; an empty
		// pDate gives an empty pDate element.
		return String.format(ITEM, title, pDate);
	}

	@Test
	public void newsAndSectionFeedsGiveTheirItems() {
		TimeLine home = TimeLine.parseNewsHomeXML("<news>" + item("A", "") + item("B", "") + "</news>");
		assertEquals(2, home.count());
		// Index 1 is the second item, B; its stored digest equals the digest of the shared link
		// string, so the digest is taken from the link.
		assertEquals(NewsItem.md5("http://h/1.html"), home.getResultAt(1).getLinkMD5());
		// A fixed input pins the exact hex text the method produces, and a null input yields null
		// instead of an exception.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NewsItem.md5("abc"));
		assertNull(NewsItem.md5(null));
		// An item with titolo instead of title is not kept, and the parser still returns a
		// TimeLine, here with count 0, not null.
		assertEquals(0, TimeLine.parseNewsHomeXML("<news><item><titolo>T</titolo></item></news>").count());

		TimeLine section = TimeLine.parseSectionXML("<doc id=\"s\" creation_date=\"d\" wt=\"w\" istanza=\"i\">"
				+ "<channel author=\"a\" author_home=\"h\"><canale>" + item("A", "") + item(" ", "") + "</canale></channel></doc>");
		// The item whose title is a single space is not counted, so only A remains.
		assertEquals(1, section.count());
		// This doc lacks the attributes of the one above and has an extra empty canale; the parser
		// gives count 0 for it rather than null.
		assertEquals(0, TimeLine.parseSectionXML("<doc><channel><canale>" + item("A", "") + "</canale><canale/></channel></doc>").count());

		TimeLine regioni = TimeLine.parseSectionRegioniXML("<doc creation_date=\"d\"><channel><canale><item><title>R</title>"
				+ "<img3>http://h/a.png</img3><img3>http://h/b.png</img3></item></canale></channel></doc>");
		// Two img3 elements in one item are accepted by this parser, unlike the repeated bigIMG in
		// the gallery case below.
		assertEquals("R", regioni.getResultAt(0).getTitle());
		// A channel with no canale gives an empty TimeLine.
		assertEquals(0, TimeLine.parseSectionRegioniXML("<doc id=\"s\"><channel/></doc>").count());

		TimeLine gallery = TimeLine.parseFotogalleryXML("<fotogallery><item><didascalia>D</didascalia>"
				+ "<bigIMG>http://h/b.png</bigIMG></item></fotogallery>");
		assertEquals("http://h/b.png", gallery.getResultAt(0).getImageBig());
		// One item holding two bigIMG elements makes the whole gallery come back with count 0.
		assertEquals(0, TimeLine.parseFotogalleryXML("<fotogallery><item><bigIMG>a</bigIMG><bigIMG>b</bigIMG></item></fotogallery>").count());
	}

	@Test
	public void rubricheAndVideoFeedsGiveAuthorsAndCategories() {
		TimeLine rubriche = TimeLine.parseSectionRubricheXML("<doc><channel><canale><items><name>N</name>"
				+ "<author_home>rossi</author_home><author>A</author><author_info><text>bio</text></author_info>"
				+ item("Vecchio", "2026-12-16 07:00") + item("Nuovo", "2026-12-17 07:00") + item("Senza data", "")
				+ "<item><title>Nessuna data</title></item></items></canale></channel></doc>");
		// an item without a (valid) date comes last
		assertEquals("Nuovo", rubriche.getResultAt(0).getTitle());
		// Results are ordered by pDate, newest first, so Vecchio, older by its pDate, is second;
		// the items with an empty or missing pDate follow it.
		assertEquals("Vecchio", rubriche.getResultAt(1).getTitle());
		// getAuthorID on an item leads back to the author block of its enclosing items element,
		// whose bio is the text under author_info.
		assertEquals("bio", rubriche.getAuthor(rubriche.getResultAt(0).getAuthorID()).getText());
		// Two empty items elements give count 0.
		assertEquals(0, TimeLine.parseSectionRubricheXML("<doc><channel><canale><items/><items/></canale></channel></doc>").count());

		// last_update is an attribute of doc, and each category carries its feed URL as an
		// attribute, read into getCategories.
		TimeLine video = TimeLine.parseVideoHomeXML("<doc last_update=\"1766000000\"><categories>"
				+ "<category name=\"Sport\" feedURL=\"http://h/sport.xml\"/></categories><inEvidenza>"
				+ item("V", "") + "</inEvidenza></doc>");
		assertEquals("http://h/sport.xml", video.getCategories().get(0).getFeedURL());
		assertEquals("V", video.getResultAt(0).getTitle());
		// Without the categories block and last_update the parser gives count 0, even though
		// inEvidenza holds an item.
		assertEquals(0, TimeLine.parseVideoHomeXML("<doc><inEvidenza>" + item("V", "") + "</inEvidenza></doc>").count());
	}

	@Test
	public void meteoFeedsGiveCityAndForecast() throws Exception {
		String cities = "<root><city id=\"1001\" country=\"it\">Roma</city><city id=\"1002\">Milano</city></root>";
		// Persister reads straight into MeteoRootCity; getCity gives the first city, and its id
		// attribute becomes getCityID.
		assertEquals("1001", new Persister().read(MeteoRootCity.class, cities).getCity().getCityID());

		MeteoForeground forecast = MeteoForeground.parseMeteoForegroundXML("<root><Citta><Nome>Roma</Nome></Citta>"
				+ "<Previsione data=\"17/12/26\"><Cielo>sereno.png</Cielo><TemperaturaMin>3</TemperaturaMin></Previsione>"
				+ "<Previsione data=\"18/12/26\"/></root>");
		assertEquals("Roma", forecast.getCitta().getNome());
		// A Previsione with no children still counts, giving two forecasts.
		assertEquals(2, forecast.getPrevisioni().size());
		// With no Previsione at all this parser returns null, unlike the TimeLine parsers, which
		// return an empty result.
		assertNull(MeteoForeground.parseMeteoForegroundXML("<root><Citta><Nome>Roma</Nome></Citta></root>"));
	}

	@Test
	public void theatreFeedsAndBundledProvincesParse() throws Exception {
		String details = "<details><name>Cinema</name><county>CA</county><gps latitude=\"39.2\" longitude=\"9.1\"/></details>";
		// One parse method serves three shapes of theaterapi document: area with a theaters list
		// here, a single theater and a single movie below, each read through its own getter.
		Theaterapi list = Theaterapi.parseTheaterCityXML("<theaterapi><area>Cagliari</area><theaters><theater id=\"11\">"
				+ details + "</theater></theaters></theaterapi>");
		assertEquals("Cagliari", list.getArea().getValue());
		// The gps coordinates are kept as strings, exactly as written in the attributes.
		assertEquals("39.2", list.getTheaters().get(0).getDetails().getGps().getLatitude());

		Theater theater = Theaterapi.parseTheaterCityXML("<theaterapi><theater id=\"11\">" + details + "<movies>"
				+ "<movie id=\"77\"><name>Film</name><length>120</length><screens><screen><name>Sala 1</name>"
				+ "</screen></screens></movie></movies></theater></theaterapi>").getTheater();
		assertEquals("Sala 1", theater.getMovies().get(0).getScreens().get(0).getName());

		Movie movie = Theaterapi.parseTheaterCityXML("<theaterapi><movie id=\"77\"><details><trailers><trailer>"
				+ "<title>T</title><link>http://h/t.mp4</link></trailer></trailers></details></movie></theaterapi>").getMovie();
		assertEquals("http://h/t.mp4", movie.getDetails().getTrailers().get(0).getLink());
		// A theater with a bare name and no details element makes the parser return null.
		assertNull(Theaterapi.parseTheaterCityXML("<theaterapi><theater id=\"1\"><name>x</name></theater></theaterapi>"));

		Provincie provincie = new Persister().read(Provincie.class,
				Utils.readFile(RuntimeEnvironment.getApplication(), R.raw.prov_it));
		// The resource is read in document order, so the first of the 110 entries has sign AG.
		assertEquals(110, provincie.getProv().size());
		assertEquals("AG", provincie.getProv().get(0).getSign());
	}
}
