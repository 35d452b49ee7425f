// Stand-in for the portal's servers, which cannot be had here: feeds, weather, cinema listings,
// push registration, reverse geocoding, configuration, ADV rules and banner, and the ad SDK's
// bucket. One server on 127.0.0.1 ports 80 (http) and 443 (https) answers every host name the app
// uses (stubs/server/hosts maps them to this machine, stubs/server/keystore.p12 holds their
// certificate) from the data set in stubs/server/data. Run from the project folder: tests call
// ensureStarted(); alone: java -cp target/classes server.PortalServer
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortalServer implements HttpHandler {

	public static final String DIR = "stubs/server/";
	public static final String KEYSTORE_PASSWORD = "portalstub";
	private static final String RAW = "src/main/res/raw/";

	private static PortalServer sInstance;

	private final Document mNews;
	private final Document mMeteo;
	private final Document mCinema;
	private final Map<String, String> mProvince = new HashMap<String, String>();
	/** Push registrations: token or id to {user, id}. */
	private final Map<String, String[]> mRegistrations = new HashMap<String, String[]>();
	private int mLastUser;

	public static synchronized void ensureStarted() throws Exception {
		if (sInstance != null) {
			return;
		}
		PortalServer portal = new PortalServer();
		InetAddress local = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
				keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", portal);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
		} catch (BindException e) {
			// Another run of this server (another test class loader or process) holds the ports.
			System.err.println("Portal server: 127.0.0.1:80/443 taken or not allowed (" + e.getMessage()
					+ "); using the server already there");
		}
		sInstance = portal;
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("Portal server on 127.0.0.1:80 and :443");
	}

	PortalServer() throws Exception {
		mNews = read(DIR + "data/news.xml");
		mMeteo = read(DIR + "data/meteo.xml");
		mCinema = read(DIR + "data/cinema.xml");
		for (Element prov : children(read(RAW + "prov_it.xml").getDocumentElement(), "prov")) {
			mProvince.put(prov.getAttribute("sign"), prov.getAttribute("city"));
		}
	}

	private static Document read(String path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (host.equals("feeds.portal.example")) {
				feeds(ex, host, path, q);
			} else if (host.equals("notizie.jalletec.it")) {
				article(ex, "http://notizie.jalletec.it" + path);
			} else if (host.equals("meteo.portal.example")) {
				meteo(ex, path, q);
			} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
				geocode(ex, q.get("latlng"));
			} else if (host.equals("mail.portal.example") && path.equals("/")) {
				file(ex, new File(DIR + "data/mail.html"));
			} else if (host.equals("vw-sync2ad-preprod-client.s3.amazonaws.com")) {
				// A missing object gives a bare 404 with no body in this stub, unlike Amazon S3,
				// which answers with an XML error document; the Content-Type comes from the file
				// extension in file(), not from metadata stored with the object. Every request
				// method, PUT included, only reads the file here, whereas S3 stores an object on
				// PUT.
				file(ex, new File(DIR + "bucket" + path));
			} else {
				send(ex, 404, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	private void feeds(HttpExchange ex, String host, String path, Map<String, String> q) throws Exception {
		if (path.equals("/mobile_apps/config/android.php")) {
			file(ex, new File(RAW + "configuration.json"));
		} else if (path.equals("/mobile_apps/config/advrules.php")) {
			file(ex, new File(RAW + "advrules.xml"));
		} else if (path.startsWith("/adv/") || path.startsWith("/img/")) {
			file(ex, new File(DIR + "data" + path));
		} else if (path.equals("/mobile_apps/news.php")) {
			String feed = q.get("feed");
			List<Element> items = new ArrayList<Element>();
			for (Element item : children(mNews.getDocumentElement(), "sezione", "item")) {
				if (feed != null && feed.matches("home|flash") && item.hasAttribute(feed)) {
					items.add(item);
				}
			}
			xml(ex, items.isEmpty() ? null : "<news>" + xml(items) + "</news>");
		} else if (path.equals("/mobile_apps/sezione.php")) {
			section(ex, q.get("id"));
		} else if (path.equals("/mobile_apps/regioni.php")) {
			String name = q.get("regione");
			String body = null;
			for (Element region : children(mNews.getDocumentElement(), "regioni", "regione")) {
				if (name != null && name.length() >= 3
						&& region.getAttribute("nome").substring(0, 3).equalsIgnoreCase(name.substring(0, 3))) {
					body = "<doc creation_date=\"" + now() + "\"><channel><canale>"
							+ xml(children(region, "item")) + "</canale></channel></doc>";
				}
			}
			xml(ex, body);
		} else if (path.equals("/mobile_apps/fotogallery.php")) {
			Element gallery = byId(children(mNews.getDocumentElement(), "fotogallery"), q.get("id"));
			xml(ex, gallery == null ? null : "<fotogallery>" + xml(children(gallery, "item")) + "</fotogallery>");
		} else if (path.equals("/mobile_apps/video.php")) {
			video(ex, host, q.get("category"));
		} else if (path.equals("/iphone/proxiphone.php")) {
			article(ex, q.get("article"));
		} else if (path.equals("/trovacinema/sale.php")) {
			theatres(ex, q.get("town"), q.get("county"));
		} else if (path.equals("/trovacinema/sala.php")) {
			theatre(ex, q.get("id"));
		} else if (path.equals("/trovacinema/film.php")) {
			Element film = byId(children(mCinema.getDocumentElement(), "film"), q.get("id"));
			xml(ex, film == null ? null : "<theaterapi><movie id=\"" + esc(film.getAttribute("id")) + "\">"
					+ xml(children(film, null)) + "</movie></theaterapi>");
		} else if (path.equals("/push/register.php") && ex.getRequestMethod().equals("POST")) {
			register(ex, body(ex));
		} else if (path.equals("/push/reset_badge.php") && ex.getRequestMethod().equals("POST")) {
			resetBadge(ex, body(ex));
		} else {
			send(ex, 404, null, null);
		}
	}

	/** A section in the shape its formato names: sezione, news (home format) or rubriche. */
	private void section(HttpExchange ex, String id) throws IOException {
		Element section = byId(children(mNews.getDocumentElement(), "sezione"), id);
		String body = null;
		if (section != null && section.getAttribute("formato").equals("news")) {
			body = "<news>" + xml(children(section, "item")) + "</news>";
		} else if (section != null) {
			String head = "<doc id=\"" + esc(id) + "\" creation_date=\"" + now() + "\">";
			if (section.getAttribute("formato").equals("rubriche")) {
				body = head + "<channel>";
				for (Element items : children(section, "items")) {
					body += "<canale>" + xml(items) + "</canale>";
				}
				body += "</channel></doc>";
			} else {
				body = head + "<channel author=\"Redazione\" author_home=\"redazione\"><canale>"
						+ xml(children(section, "item")) + "</canale></channel></doc>";
			}
		}
		xml(ex, body);
	}

	/** The video home (items in evidence) or one category's feed; both list every category. */
	private void video(HttpExchange ex, String host, String category) throws IOException {
		List<Element> all = children(mNews.getDocumentElement(), "video", "item");
		Set<String> categories = new LinkedHashSet<String>();
		List<Element> items = new ArrayList<Element>();
		for (Element item : all) {
			String name = text(item, "category");
			categories.add(name);
			if (category == null ? item.hasAttribute("evidenza") : name.equals(category)) {
				items.add(item);
			}
		}
		if (category != null && !categories.contains(category)) {
			send(ex, 404, null, null);
			return;
		}
		String body = "<doc last_update=\"" + System.currentTimeMillis() / 1000 + "\"><categories>";
		for (String name : categories) {
			body += "<category name=\"" + esc(name) + "\" feedURL=\"" + esc("http://" + host
					+ "/mobile_apps/video.php?category=" + URLEncoder.encode(name, "UTF-8")) + "\"/>";
		}
		xml(ex, body + "</categories><inEvidenza>" + xml(items) + "</inEvidenza></doc>");
	}

	/** The page of the item with this link, wherever it is listed. */
	private void article(HttpExchange ex, String link) throws IOException {
		NodeList items = mNews.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if (link != null && link.equals(text(item, "link"))) {
				String image = text(item, "img4") != null ? text(item, "img4") : text(item, "img3");
				String page = "<html><head><meta charset=\"utf-8\"/><title>" + esc(text(item, "title"))
						+ "</title></head><body><h3>" + esc(text(item, "category")) + "</h3><h1>"
						+ esc(text(item, "title")) + "</h1><p>" + esc(text(item, "pubDate")) + "</p>"
						+ (image == null ? "" : "<img src=\"" + esc(image) + "\" style=\"width:100%\"/>")
						+ "<div>" + (text(item, "testo") != null ? text(item, "testo") : esc(text(item, "description")))
						+ "</div></body></html>";
				send(ex, 200, "text/html; charset=utf-8", page);
				return;
			}
		}
		send(ex, 404, null, null);
	}

	private void meteo(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		List<Element> cities = children(mMeteo.getDocumentElement(), "citta");
		if (path.equals("/cerca.php") && q.get("nome") != null) {
			// City search by (part of the) name; nazione=it keeps the Italian cities only.
			String name = q.get("nome").trim().toLowerCase();
			String body = "<root>";
			for (Element city : cities) {
				if (city.getAttribute("nome").toLowerCase().contains(name)
						&& (!"it".equals(q.get("nazione")) || city.getAttribute("nazione").equals("IT"))) {
					body += "<city id=\"" + esc(city.getAttribute("id")) + "\" country=\""
							+ esc(city.getAttribute("country")) + "\" info=\"" + esc(city.getAttribute("info"))
							+ "\">" + esc(city.getAttribute("nome")) + "</city>";
				}
			}
			xml(ex, body + "</root>");
		} else if (path.equals("/previsioni.php")) {
			Element city = byId(cities, q.get("id"));
			if (city != null && "it".equals(q.get("nazione")) && !city.getAttribute("nazione").equals("IT")) {
				city = null;
			}
			String body = null;
			if (city != null) {
				body = "<root><Citta><Nome>" + esc(city.getAttribute("nome")) + "</Nome></Citta>";
				LocalDate day = LocalDate.now();
				for (Element d : children(city, "giorno")) {
					body += "<Previsione data=\"" + day.format(DateTimeFormatter.ofPattern("dd/MM/yy")) + "\"><Cielo>"
							+ d.getAttribute("cielo") + ".png</Cielo><TemperaturaMin>" + d.getAttribute("min")
							+ "</TemperaturaMin><TemperaturaMax>" + d.getAttribute("max") + "</TemperaturaMax><VentoDirezione>"
							+ d.getAttribute("vdir") + "</VentoDirezione><VentoVelocita>" + d.getAttribute("vint")
							+ "</VentoVelocita></Previsione>";
					day = day.plusDays(1);
				}
				body += "</root>";
			}
			xml(ex, body);
		} else if (path.equals("/getMeteoIstella.php")) {
			dayDetail(ex, byId(cities, q.get("id")), q.get("data"));
		} else {
			send(ex, 404, null, null);
		}
	}

	/** The hours of one day (data=yyyyMMdd, today or later) of a city's forecast, as JSON. */
	private void dayDetail(HttpExchange ex, Element city, String date) throws IOException {
		LocalDate day;
		try {
			day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception e) {
			send(ex, 400, null, null);
			return;
		}
		List<Element> days = city == null ? new ArrayList<Element>() : children(city, "giorno");
		long index = ChronoUnit.DAYS.between(LocalDate.now(), day);
		if (index < 0 || index >= days.size()) {
			send(ex, 404, null, null);
			return;
		}
		String json = "{\"day\":{";
		List<Element> hours = children(days.get((int) index), "ora");
		for (int i = 0; i < hours.size(); i++) {
			Element h = hours.get(i);
			String tempo = h.getAttribute("tempo");
			long time = day.atTime(Integer.parseInt(h.getAttribute("h")), 0).atZone(ZoneId.systemDefault()).toEpochSecond();
			json += (i > 0 ? "," : "") + "\"" + i + "\":{\"id_tempo\":\"" + tempo + "\",\"forecast_date_timestamp\":\""
					+ time + "\",\"forecast_date\":\"" + day + " " + h.getAttribute("h") + ":00:00\",\"fenomeno\":\""
					+ Character.toUpperCase(tempo.charAt(0)) + tempo.substring(1).replace('_', ' ') + "\",\"temp\":\""
					+ h.getAttribute("temp") + "\",\"t_perc\":\"" + h.getAttribute("perc") + "\",\"press\":\""
					+ h.getAttribute("press") + "\",\"um_rel\":\"" + h.getAttribute("um") + "\",\"zerot\":\""
					+ h.getAttribute("zero") + "\",\"qn\":\"" + h.getAttribute("qn") + "\",\"v_dir\":\""
					+ h.getAttribute("vdir") + "\",\"v_int\":\"" + h.getAttribute("vint") + "\",\"ore_s\":\""
					+ h.getAttribute("sole") + "\",\"prec\":\"" + h.getAttribute("prec") + "\"}";
		}
		send(ex, 200, "application/json; charset=utf-8", json + "}}");
	}

	/** The place of the data set nearest to latlng ("lat,lng"), within 100 km. */
	private void geocode(HttpExchange ex, String latlng) throws IOException {
		double lat, lng;
		try {
			String[] ll = latlng.split(",");
			lat = Double.parseDouble(ll[0]);
			lng = Double.parseDouble(ll[1]);
		} catch (Exception e) {
			send(ex, 400, "application/json; charset=utf-8", "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
			return;
		}
		Element nearest = null;
		// Only the nearest data-set city closer than 100 km gives a result, so at most one result
		// comes back; Google's reverse geocoding usually lists several results of different types
		// (street, locality, area) for one point.
		double best = 100;
		for (Element city : children(mMeteo.getDocumentElement(), "citta")) {
			double km = distance(lat, lng, Double.parseDouble(city.getAttribute("lat")),
					Double.parseDouble(city.getAttribute("lng")));
			if (km < best) {
				best = km;
				nearest = city;
			}
		}
		if (nearest == null) {
			send(ex, 200, "application/json; charset=utf-8", "{\"results\":[],\"status\":\"ZERO_RESULTS\"}");
			return;
		}
		String sign = nearest.getAttribute("provincia");
		String province = mProvince.containsKey(sign) ? mProvince.get(sign) : sign;
		// Each result here carries only address_components, geometry.location and types; Google's
		// results also hold formatted_address and place_id, so code that reads those fields gets
		// nothing from this server.
		String json = "{\"results\":[{\"address_components\":["
				+ component(nearest.getAttribute("nome"), nearest.getAttribute("nome"), "\"locality\",\"political\"") + ","
				+ component(province, sign, "\"administrative_area_level_2\",\"political\"") + ","
				+ component(nearest.getAttribute("regione"), nearest.getAttribute("regione"), "\"administrative_area_level_1\",\"political\"") + ","
				+ component(nearest.getAttribute("paese"), nearest.getAttribute("nazione"), "\"country\",\"political\"") + ","
				+ component(nearest.getAttribute("cap"), nearest.getAttribute("cap"), "\"postal_code\"")
				+ "],\"geometry\":{\"location\":{\"lat\":" + nearest.getAttribute("lat") + ",\"lng\":"
				+ nearest.getAttribute("lng") + "}},\"types\":[\"locality\",\"political\"]}],\"status\":\"OK\"}";
		send(ex, 200, "application/json; charset=utf-8", json);
	}

	private static String component(String longName, String shortName, String types) {
		return "{\"long_name\":\"" + json(longName) + "\",\"short_name\":\"" + json(shortName) + "\",\"types\":[" + types + "]}";
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Theatres of a town (within the province when a sign is given too), or of a province. */
	private void theatres(HttpExchange ex, String town, String county) throws IOException {
		boolean byTown = town != null && town.length() > 0;
		boolean byCounty = county != null && county.length() > 0;
		String body = "";
		for (Element theater : children(mCinema.getDocumentElement(), "theater")) {
			Element details = children(theater, "details").get(0);
			if ((byTown || byCounty) && (!byTown || town.equalsIgnoreCase(text(details, "town")))
					&& (!byCounty || county.equalsIgnoreCase(text(details, "county")))) {
				body += "<theater id=\"" + esc(theater.getAttribute("id")) + "\">" + xml(details) + "</theater>";
			}
		}
		if (body.length() > 0) {
			String area = byTown ? town : mProvince.containsKey(county.toUpperCase()) ? mProvince.get(county.toUpperCase()) : county;
			body = "<area>" + esc(area) + "</area><theaters>" + body + "</theaters>";
		}
		xml(ex, "<theaterapi>" + body + "</theaterapi>");
	}

	/** A theatre with the films it shows, each with its screens. */
	private void theatre(HttpExchange ex, String id) throws IOException {
		Element theater = byId(children(mCinema.getDocumentElement(), "theater"), id);
		if (theater == null) {
			send(ex, 404, null, null);
			return;
		}
		String body = "<theaterapi><theater id=\"" + esc(id) + "\">" + xml(children(theater, "details")) + "<movies>";
		for (Element show : children(theater, "programma")) {
			Element film = byId(children(mCinema.getDocumentElement(), "film"), show.getAttribute("film"));
			body += "<movie id=\"" + esc(film.getAttribute("id")) + "\">" + xml(children(film, "name"))
					+ xml(children(film, "image")) + xml(children(film, "length")) + "<screens>"
					+ xml(children(show, "screen")) + "</screens></movie>";
		}
		xml(ex, body + "</movies></theater></theaterapi>");
	}

	/** Registers a device: the same token keeps its user and id, a new one gets the next ones. */
	private synchronized void register(HttpExchange ex, Map<String, String> params) throws IOException {
		String token = params.get("token");
		String[] user = token != null ? mRegistrations.get("token:" + token) : null;
		if (user == null) {
			mLastUser++;
			user = new String[] { "user" + mLastUser, String.valueOf(mLastUser) };
			mRegistrations.put("id:" + user[1], user);
			if (token != null) {
				mRegistrations.put("token:" + token, user);
			}
		}
		send(ex, 200, "application/json; charset=utf-8", "{\"user\":\"" + json(user[0]) + "\",\"id\":\"" + user[1] + "\"}");
	}

	/** Resets the badge of a registered user and id. */
	private synchronized void resetBadge(HttpExchange ex, Map<String, String> params) throws IOException {
		String[] user = mRegistrations.get("id:" + params.get("id"));
		int status = params.get("id") == null ? 400 : user == null || !user[0].equals(params.get("user")) ? 404 : 200;
		send(ex, status, "application/json; charset=utf-8", "{\"success\":" + (status == 200) + "}");
	}

	/** The parameters of a POST body, sent as a flat JSON object or as a form. */
	private static Map<String, String> body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		String body = out.toString("UTF-8").trim();
		if (!body.startsWith("{")) {
			return query(body);
		}
		Map<String, String> params = new HashMap<String, String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(body);
		while (m.find()) {
			params.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2));
		}
		return params;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static void file(HttpExchange ex, File file) throws IOException {
		if (file.getPath().contains("..") || !file.isFile()) {
			send(ex, 404, null, null);
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".json") ? "application/json; charset=utf-8"
				: name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** An XML answer, or 404 when there is none. */
	private static void xml(HttpExchange ex, String body) throws IOException {
		if (body == null) {
			send(ex, 404, null, null);
		} else {
			send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body);
		}
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body == null ? null : body instanceof byte[] ? (byte[]) body : ((String) body).getBytes("UTF-8");
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Child elements of parent named name (all with null); with two names, their children. */
	private static List<Element> children(Element parent, String name, String... inner) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				if (inner.length > 0) {
					list.addAll(children((Element) n, inner[0]));
				} else {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static Element byId(List<Element> elements, String id) {
		for (Element e : elements) {
			if (e.getAttribute("id").equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent();
	}

	private static String xml(List<Element> elements) {
		StringBuilder sb = new StringBuilder();
		for (Element e : elements) {
			sb.append(xml(e));
		}
		return sb.toString();
	}

	/** An element as XML, without the data set's own attributes (feed flags) on items. */
	private static String xml(Element e) {
		StringBuilder sb = new StringBuilder("<").append(e.getNodeName());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength() && !e.getNodeName().equals("item"); i++) {
			sb.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
					.append(esc(attributes.item(i).getNodeValue())).append('"');
		}
		sb.append('>');
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				sb.append(xml((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE && children(e, null).isEmpty()) {
				sb.append(esc(n.getNodeValue()));
			}
		}
		return sb.append("</").append(e.getNodeName()).append('>').toString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
