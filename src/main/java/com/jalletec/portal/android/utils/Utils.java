package com.jalletec.portal.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jalletec.portal.android.model.ADVRule;
import com.jalletec.portal.android.model.ADVRules;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.InMobiItem;
import com.jalletec.portal.android.model.Movie;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.Theaterapi;
import com.jalletec.portale.android.R;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Constants and static helpers shared by the screens.
 */
public final class Utils {

	public static final String APPID_SYNC2AD = "YOUR_SYNC2AD_APP_ID";

	public static final String URL_AUTHORIZE = "https://feeds.portal.example/mobile_apps/authorize";

	/** Href of the trailer link in the movie page; WebViewMovieClient catches it. */
	public static final String TRAILER_URL = "trailer://play";

	/** Tabs of the news pager: home, flash, video, then the section list. */
	public static final String[] PAGER_NEWS_TITLE = { "Primo piano", "Ultimora", "Video", "Sezioni" };

	public static final String[] PAGER_MEDIA_TITLE = { "Video" };

	/**
	 * Sections. [4] rubriche, [5] regional (region picker), [6] in the home-news format, [7] photo
	 * galleries. SECTIONS_JSON_KEY and WEBTREKK_CONTENT_SECTIONS_URL_KEY follow the same order.
	 */
	public static final String[] SECTIONS_TITLE = { "Cronaca", "Politica", "Esteri", "Economia",
			"Rubriche", "Regioni", "Spettacoli", "Fotostory", "Sport", "Scienze", "Tecnologia", "Salute" };

	/** Newsfeeds keys of the configuration; pushes match their first 10 characters. */
	public static final String[] SECTIONS_JSON_KEY = { "CHANNEL_01_URL", "CHANNEL_02_URL", "CHANNEL_03_URL",
			"CHANNEL_04_URL", "CHANNEL_12_URL", "CHANNEL_15_URL", "CHANNEL_13_URL", "FOTOSTORY_URL",
			"CHANNEL_07_URL", "CHANNEL_08_URL", "CHANNEL_09_URL", "CHANNEL_10_URL" };

	public static final String[] WEBTREKK_CONTENT_SECTIONS_URL_KEY = {
			"app.android.jalletec.portal.section.cronaca", "app.android.jalletec.portal.section.politica",
			"app.android.jalletec.portal.section.esteri", "app.android.jalletec.portal.section.economia",
			"app.android.jalletec.portal.section.rubriche", "app.android.jalletec.portal.section.regioni",
			"app.android.jalletec.portal.section.spettacoli", "app.android.jalletec.portal.section.fotostory",
			"app.android.jalletec.portal.section.sport", "app.android.jalletec.portal.section.scienze",
			"app.android.jalletec.portal.section.tecnologia", "app.android.jalletec.portal.section.salute" };

	/**
	 * One image per row of the section list, which leaves out SECTIONS_TITLE[4]; so there is no
	 * rubriche image here.
	 */
	public static final int[] SECTIONS_IMAGE = { R.drawable.section_cronaca, R.drawable.section_politica,
			R.drawable.section_esteri, R.drawable.section_economia, R.drawable.section_regioni,
			R.drawable.section_spettacoli, R.drawable.section_fotostory, R.drawable.section_sport,
			R.drawable.section_scienze, R.drawable.section_tecnologia, R.drawable.section_salute };

	/** One image per row of the services list, in the default order meteo, trovacinema, mail. */
	public static final int[] SERVICES_IMAGE = { R.drawable.service_list_meteo,
			R.drawable.service_list_trovacinema, R.drawable.service_list_mail, R.drawable.service_list_info };

	private static final String[] PUB_DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm" };

	private static final Locale ITALIAN = Locale.ITALIAN;

	private static boolean sAdvVisible;
	private static long sAdvHideTime;
	private static int sAdvShowId;

	private Utils() {
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** A raw resource read as UTF-8 text; "" if it cannot be read. */
	public static String readFile(Context ctx, int rawId) {
		InputStream in = ctx.getResources().openRawResource(rawId);
		try {
			return IOUtils.toString(in, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static boolean isActuallyNull(String s) {
		return s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null");
	}

	public static String stringFirstUpperCase(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase(ITALIAN) + s.substring(1);
	}

	public static Map<String, String> getWebTrekkParameters() {
		return new HashMap<String, String>();
	}

	/** Weekday name of a "dd/MM/yy" date, e.g. "Lunedì"; "" if the date cannot be read. */
	public static String dayName(String date) {
		return formatDate(date, "EEEE");
	}

	/** Month name of a "dd/MM/yy" date, e.g. "Gennaio". */
	public static String dayMonth(String date) {
		return formatDate(date, "MMMM");
	}

	private static String formatDate(String date, String pattern) {
		try {
			Date d = new SimpleDateFormat("dd/MM/yy", ITALIAN).parse(date);
			return stringFirstUpperCase(new SimpleDateFormat(pattern, ITALIAN).format(d));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Age label of a feed date: minutes or hours within the last day, else the date. The date is
	 * RFC 822 ("Mon, 05 Jan 2015 10:00:00 +0100") or "yyyy-MM-dd HH:mm[:ss]"; "" if unreadable.
	 */
	public static String datesOrHoursFromDateString(Context ctx, String pubDate) {
		Date date = null;
		for (int i = 0; pubDate != null && date == null && i < PUB_DATE_FORMATS.length; i++) {
			try {
				date = new SimpleDateFormat(PUB_DATE_FORMATS[i], Locale.ENGLISH).parse(pubDate.trim());
			} catch (ParseException e) {
			}
		}
		if (date == null) {
			return "";
		}
		long minutes = Math.max(0, (getCurrentTime() - date.getTime()) / 60000L);
		if (minutes < 60) {
			return minutes + " min fa";
		}
		if (minutes < 24 * 60) {
			long hours = minutes / 60;
			return hours + (hours == 1 ? " ora fa" : " ore fa");
		}
		return new SimpleDateFormat("dd/MM/yyyy", ITALIAN).format(date);
	}

	/** Distance in metres. */
	public static float distanceBetween(double startLatitude, double startLongitude, double endLatitude,
			double endLongitude) {
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return results[0];
	}

	public static String customFormat(String pattern, float value) {
		return new DecimalFormat(pattern).format(value);
	}

	public static String getVersion(Activity act) {
		try {
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isPackageInstalled(String packageName, Activity act) {
		try {
			act.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// HTML pages. A configured template gets its {{name}} placeholders replaced; an empty one gives
	// a plain page with the same values.

	public static String newsToWeb(NewsItem item, Activity act) {
		String text = firstOf(item.getTesto(), item.getText(), item.getDescription());
		String[] values = { "title", item.getTitle(), "subtitle", item.getSubtitle(), "category",
				item.getCategory(), "date", item.getPubDate(), "image", firstOf(item.getImg4(), item.getImg3()),
				"text", text, "agency", item.getAgency() };
		String template = Configurator.getInstance().getTemplateArticle();
		if (isActuallyNull(template)) {
			template = "<h3>{{category}}</h3><h1>{{title}}</h1><h2>{{subtitle}}</h2><p>{{date}}</p>"
					+ image("{{image}}") + "<div>{{text}}</div><p>{{agency}}</p>";
			template = page(template);
		}
		return fill(template, values);
	}

	public static String videoToWeb(NewsItem item, Activity act) {
		String[] values = { "title", item.getTitle(), "category", item.getCategory(), "date", item.getPubDate(),
				"video", item.getVideo(), "thumb", firstOf(item.getThumb(), item.getImg3()), "text",
				firstOf(item.getDescription(), item.getTesto(), item.getText()) };
		String template = Configurator.getInstance().getTemplateVideo();
		if (isActuallyNull(template)) {
			template = page("<h1>{{title}}</h1><p>{{date}}</p>"
					+ "<video src=\"{{video}}\" poster=\"{{thumb}}\" controls style=\"width:100%\"></video>"
					+ "<div>{{text}}</div>");
		}
		return fill(template, values);
	}

	public static String inMobiToWeb(InMobiItem item, Activity act) {
		String[] values = { "title", item.getTitle(), "text", item.getDescription(), "image",
				item.screenshots != null ? item.screenshots.url : null, "link", item.getLandingURL() };
		return fill(page("<p>Sponsorizzato</p><h1>{{title}}</h1>" + image("{{image}}")
				+ "<div>{{text}}</div><p><a href=\"{{link}}\">Scopri di più</a></p>"), values);
	}

	public static String infoToWeb(Fragment fragment, Activity act) {
		return page("<h1>Informazioni</h1><p>Notizie, meteo, cinema e posta in un'unica app.</p><p>Versione "
				+ getVersion(act) + "</p>");
	}

	/** The movie page; its trailer link is TRAILER_URL. */
	public static String movieToWeb(Theaterapi theaterApi, Context ctx) {
		Movie movie = theaterApi.getMovie();
		String[] values = { "name", movie != null ? movie.getName() : null, "image",
				movie != null ? movie.getImage() : null, "length", movie != null ? movie.getLength() : null,
				"trailer", TRAILER_URL };
		String template = Configurator.getInstance().getTemplateMovie();
		if (isActuallyNull(template)) {
			template = page("<h1>{{name}}</h1>" + image("{{image}}") + "<p>Durata: {{length}} min</p>"
					+ "<p><a href=\"{{trailer}}\">Guarda il trailer</a></p>");
		}
		return fill(template, values);
	}

	private static String firstOf(String... values) {
		for (String v : values) {
			if (!isActuallyNull(v)) {
				return v;
			}
		}
		return null;
	}

	private static String image(String src) {
		return "<img src=\"" + src + "\" style=\"width:100%\"/>";
	}

	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head><body>" + body
				+ "</body></html>";
	}

	private static String fill(String template, String[] values) {
		for (int i = 0; i < values.length; i += 2) {
			template = template.replace("{{" + values[i] + "}}", values[i + 1] == null ? "" : values[i + 1]);
		}
		return template;
	}

	// ADV banner

	public static boolean isAdvVisible() {
		return sAdvVisible;
	}

	public static void setAdvVisible(boolean visible) {
		sAdvVisible = visible;
	}

	/**
	 * Shows the rule's page (url) in the layout for ontime seconds; a tap opens url2 when set.
	 * width, height and yposition (top margin) are in dp; a missing width fills the layout. When
	 * called again while the banner is still due (a screen resuming), it keeps the first end time.
	 */
	public static void showAdView(final Activity act, final LinearLayout layout) {
		ADVRules rules = Configurator.getInstance().getADVRules();
		final ADVRule rule = rules != null ? rules.getAdvrule() : null;
		if (layout == null || rule == null || isActuallyNull(rule.getUrl())
				|| "false".equalsIgnoreCase(rule.getCanshow()) || "0".equals(rule.getCanshow())) {
			return;
		}
		long now = getCurrentTime();
		if (!sAdvVisible || now >= sAdvHideTime) {
			sAdvHideTime = now + 1000L * toInt(rule.getOntime(), 12);
			sAdvShowId++;
		}
		final int showId = sAdvShowId;
		sAdvVisible = true;

		WebView banner = new WebView(act);
		banner.getSettings().setJavaScriptEnabled(true);
		if (!isActuallyNull(rule.getUrl2())) {
			banner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rule.getUrl2())));
					}
					return true;
				}
			});
		}
		int width = toInt(rule.getWidth(), 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width > 0 ? dp(act, width) : ViewGroup.LayoutParams.MATCH_PARENT, dp(act, toInt(rule.getHeight(), 50)));
		params.topMargin = dp(act, toInt(rule.getYposition(), 0));
		banner.loadUrl(rule.getUrl());

		layout.removeAllViews();
		layout.addView(banner, params);
		layout.setVisibility(View.VISIBLE);
		layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (showId == sAdvShowId) {
					sAdvVisible = false;
					hideADBanner(layout);
				}
			}
		}, sAdvHideTime - now);
	}

	/** Removes the banner; the visible flag stays, so a resumed screen shows it again. */
	public static void hideADBanner(LinearLayout layout) {
		if (layout != null) {
			layout.removeAllViews();
			layout.setVisibility(View.GONE);
		}
	}

	private static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static int dp(Context ctx, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				ctx.getResources().getDisplayMetrics());
	}
}
