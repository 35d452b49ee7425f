/*
 * Holds the app's configuration in one shared instance and fills it from a JSON document (news
 * feed URLs, ad settings, service order, weather and cinema URLs, HTML templates, sharing,
 * license, proxy, push endpoints) and from an XML document read into ADVRules.
 * loadConfigureAsyncTask is the entry point: it creates the singleton, stores the listener, parses
 * the bundled configuration resource, then the bundled ad rules resource, and then starts an
 * HttpConfigureAsyncTask unless one is still running. postConfiguration later starts the ADV task
 * with the listener stored by that first call. The running tasks and the listener live in static
 * fields shared by every instance. getUrl resolves feed keys through a map filled during parse and
 * falls back to the key itself.
 */
package com.jalletec.portal.android.model;

import android.content.Context;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpConfigureADVAsyncTask;
import com.jalletec.portal.android.http.HttpConfigureAsyncTask;
import com.jalletec.portal.android.service.ADVService;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portale.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Configurator {

	/**
	 * Static, so one configuration download task is tracked across all instances;
	 * loadConfigureAsyncTask starts a new one only when this is null or no longer running.
	 */
	private static HttpConfigureAsyncTask				mConfigureAsyncTask = null;
	/**
	 * Static, like the task above; loadConfigureADVAsyncTask uses it to avoid starting a second ad
	 * download while one is running.
	 */
	private static HttpConfigureADVAsyncTask 			mConfigureADVAsyncTask;
	
	/**
	 * Set by loadConfigureAsyncTask and passed later to the ADV task; it stays null if
	 * postConfiguration runs before that call.
	 */
	private static ADVService.ADVServiceListener mListner = null;
	
	/**
	 * Created lazily by getInstance; the static loaders read and write this object directly, not
	 * any instance built with the public constructors.
	 */
	private static Configurator 		sInstance = null;

	private String						mUrlNewsHome;
	private String						mUrlNewsFlash;
	private String						mUrlVideoHome;
	private String						mUrlChannel01;
	private String						mUrlChannel02;
	private String						mUrlChannel03;
	private String						mUrlChannel04;
	private String						mUrlChannel07;
	private String						mUrlChannel08;
	private String						mUrlChannel09;
	private String						mUrlChannel10;
	private String						mUrlChannel12;
	private String						mUrlChannel13;
	private String						mUrlChannel15;
	private String						mUrlFotoStory;

	private boolean						mAdvEnabled;
	private String						mUrlAdv;
	private String						mUrlAdvRules;
	
	/**
	 * Ordered service names from "services.services_order"; empty until a parse finds a non-empty
	 * array.
	 */
	private List<String>				mServices = new ArrayList<String>();
	/**
	 * Fixed order filled by the no-argument constructor: meteo, trovacinema, mail.
	 */
	private List<String>				mServicesDefault = new ArrayList<String>();
	
	private String						mUrlEmail;
	
	private String 						mUrlMeteoQueryIT;
	private String 						mUrlMeteoQueryXX;
	private String 						mUrlMeteoJalletec;
	private String 						mUrlMeteoJalletecIT;
	private String 						mUrlMeteoJalletecXX;
	private String 						mUrlMeteoDetailDateQuery = "http://meteo.portal.example/getMeteoIstella.php?id=%@&data=%@";
	
	private String						mUrlTrovacinemaSale;
	private String						mUrlTrovacinemaSaleCountry;
	private String						mUrlTrovacinemaSaleTown;
	private String						mUrlTrovacinemaFilm;
	private String						mUrlTrovacinemaScheda;
	
	private String						mTemplateArticle;
	private String						mTemplateMovie;
	private String						mTemplateVideo;
	
	private String						mShareIndoona;
	
	private String						mLicense;
	
	private String						mPageProxy;
	private String						mPushRegister;
	private String						mPushReset;
	
	/**
	 * Keys are the JSON names of the "newsfeeds" section and values their parsed URLs; getUrl
	 * reads it.
	 */
	private Map<String, String>			mUrlMap = new HashMap<String, String>();

	private static final boolean		INMOBI_START = true;
	
	private boolean						mInMobiEnabled = false;
	
	/**
	 * Default 5 holds only until an "adv" section is parsed; optInt yields 0 when INMOBI_POSITION
	 * is absent, so such a section sets it to 0.
	 */
	private int							mInMobiPosition = 5;
	
	private boolean						mInMobiPostEnabled = false;
	
	/**
	 * Null until parseADV succeeds; a failed read keeps the previous rules.
	 */
	private ADVRules					mADVRules;
	
	private String						mLegacyContent;
	/**
	 * Any positive value counts as disabled in isLegacyDisable.
	 */
	private int							mLegacyDisable;
	
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static Configurator getInstance() {
		if(sInstance == null) {
			sInstance = new Configurator();
		}
		return sInstance;
	}

	public Configurator() {
		
		mServicesDefault.add(new String("meteo"));
		mServicesDefault.add(new String("trovacinema"));
		mServicesDefault.add(new String("mail"));
	}

	/**
	 * Chains to the no-argument constructor so the default service list exists before parse runs.
	 */
	public Configurator(String json) {
		this();
		parse(json);
	}

	/**
	 * Every section is optional: one that is absent leaves its fields as they were, so a second
	 * parse overlays the first. If the text is not valid JSON the exception is printed and no
	 * field changes.
	 */
	public void parse(String json) {
		List<String> servicesTmp = new ArrayList<String>();
		JSONObject js = null;
		try {
			js = new JSONObject(json);
		} catch (JSONException e) {
			// FIXME: dovrebbe essere fatto qualcosa se non va a buon fine il parse
			// del json di configurazione
			e.printStackTrace();
		}

		if (js != null) {
			
			// Cleared on every successful parse, so a document without a "legacy" section resets
			// values left by an earlier one.
			mLegacyDisable = 0;
			mLegacyContent = "";
			
			JSONObject element = js.optJSONObject("legacy");
			if (element != null) {
				mLegacyContent = element.optString("content");
				mLegacyDisable = element.optInt("disable", 0);
			}
			
			element = js.optJSONObject("newsfeeds");

			if (element != null) {
				// optString returns an empty string for a missing key, so an absent feed becomes
				// "" rather than null.
				mUrlNewsHome = element.optString("NEWS_HOME");
				mUrlNewsFlash = element.optString("NEWS_FLASH");
				mUrlVideoHome = element.optString("VIDEO_HOME_URL");
				mUrlChannel01 = element.optString("CHANNEL_01_URL");
				mUrlChannel02 = element.optString("CHANNEL_02_URL");
				mUrlChannel03 = element.optString("CHANNEL_03_URL");
				mUrlChannel04 = element.optString("CHANNEL_04_URL");
				mUrlChannel07 = element.optString("CHANNEL_07_URL");
				mUrlChannel08 = element.optString("CHANNEL_08_URL");
				mUrlChannel09 = element.optString("CHANNEL_09_URL");
				mUrlChannel10 = element.optString("CHANNEL_10_URL");
				mUrlChannel12 = element.optString("CHANNEL_12_URL");
				mUrlChannel13 = element.optString("CHANNEL_13_URL");
				mUrlChannel15 = element.optString("CHANNEL_15_URL");
				mUrlFotoStory = element.optString("FOTOSTORY_URL");
				
				// Entries are overwritten on each parse; a feed missing from the new document is
				// stored as "" here too, so getUrl then returns "" and not the key.
				mUrlMap.put("NEWS_HOME", mUrlNewsHome);
				mUrlMap.put("NEWS_FLASH", mUrlNewsFlash);
				mUrlMap.put("VIDEO_HOME_URL", mUrlVideoHome);
				mUrlMap.put("CHANNEL_01_URL", mUrlChannel01);
				mUrlMap.put("CHANNEL_02_URL", mUrlChannel02);
				mUrlMap.put("CHANNEL_03_URL", mUrlChannel03);
				mUrlMap.put("CHANNEL_04_URL", mUrlChannel04);
				mUrlMap.put("CHANNEL_07_URL", mUrlChannel07);
				mUrlMap.put("CHANNEL_08_URL", mUrlChannel08);
				mUrlMap.put("CHANNEL_09_URL", mUrlChannel09);
				mUrlMap.put("CHANNEL_10_URL", mUrlChannel10);
				mUrlMap.put("CHANNEL_12_URL", mUrlChannel12);
				mUrlMap.put("CHANNEL_13_URL", mUrlChannel13);
				mUrlMap.put("CHANNEL_15_URL", mUrlChannel15);
				mUrlMap.put("FOTOSTORY_URL", mUrlFotoStory);
			}

			element = js.optJSONObject("adv");

			if (element != null) {
				// optBoolean returns false for a missing key, so an "adv" section without
				// "enabled" turns ads off.
				mAdvEnabled = element.optBoolean("enabled");
				mUrlAdv = element.optString("ADV_URL");
				mUrlAdvRules = element.optString("ADV_URL_RULES");
				mInMobiEnabled = element.optBoolean("INMOBI_ENABLED");
				mInMobiPosition = element.optInt("INMOBI_POSITION");
				mInMobiPostEnabled = element.optBoolean("INMOBI_POST_ENABLED");
			}

			element = js.optJSONObject("services");

			if (element != null) {
				// The array order is kept as given, e.g. ["mail","meteo"] yields a two-entry list
				// in that order.
				JSONArray servicesOrder = element.optJSONArray("services_order");
				if (servicesOrder != null) {
					for (int i = 0; i < servicesOrder.length(); i++) {
						String serviceTmp = servicesOrder.optString(i);
						if (servicesTmp != null) {
							servicesTmp.add(serviceTmp);
						}
					}
				}

				// Replaces the service list only when at least one entry was read, so an empty or
				// missing array keeps the previous order.
				if (servicesTmp != null && servicesTmp.size() > 0) {
					mServices = servicesTmp;
				}

				JSONObject subelement = element.optJSONObject("email");
				if (subelement != null) {
					// The mail URL is read from the key "newsfeeds" inside "services.email".
					mUrlEmail = subelement.optString("newsfeeds");
				}

				subelement = element.optJSONObject("meteo");
				if (subelement != null) {
					mUrlMeteoQueryIT = subelement.optString("METEO_QUERY_IT");
					mUrlMeteoQueryXX = subelement.optString("METEO_QUERY_XX");
					mUrlMeteoJalletec = subelement.optString("METEO_URL_JALLETEC");
					mUrlMeteoJalletecIT = subelement.optString("METEO_URL_JALLETEC_IT");
					mUrlMeteoJalletecXX = subelement.optString("METEO_URL_JALLETEC_XX");
				}
				
				subelement = element.optJSONObject("trovacinema");
				if (subelement != null) {
					mUrlTrovacinemaSale = subelement.optString("TROVACINEMASALE_URL");
					mUrlTrovacinemaSaleCountry = subelement.optString("TROVACINEMASALECOUNTY_URL");
					mUrlTrovacinemaSaleTown =subelement.optString("TROVACINEMASALETOWN_URL");
					mUrlTrovacinemaFilm = subelement.optString("TROVACINEMAFILM_URL");
					mUrlTrovacinemaScheda = subelement.optString("TROVACINEMASCHEDA_URL");
				}
			}

			element = js.optJSONObject("templates");
			if (element != null) {
				mTemplateArticle = element.optString("article_html");
				mTemplateMovie = element.optString("movie_html");
				mTemplateVideo = element.optString("video_html");
			}
			
			element = js.optJSONObject("share_api");
			if (element != null) {
				mShareIndoona = element.optString("indoona");
			}
			
			// optString never returns null here; when "license" is absent it returns "", so the
			// previous license is replaced by an empty string.
			String cLicense = js.optString("license");
			if (cLicense != null) {
				mLicense = cLicense;
			}
									
			// Same rule as the license: a missing "pageproxy" key sets the proxy to "".
			String cProxy = js.optString("pageproxy");
			if (cProxy != null) {
				mPageProxy = cProxy;
			}
			
			element = js.optJSONObject("notification");
			if (element != null) {
				mPushRegister = element.optString("register");
				mPushReset = element.optString("reset_badge");
			}
		}
	}

	/**
	 * Reads the XML text into ADVRules with a Simple XML Persister; on null or malformed content
	 * the exception is printed and mADVRules keeps its earlier value.
	 */
	public void parseADV(String content) 
	{		
		Serializer serializer = new Persister();
		try {
			mADVRules = serializer.read(ADVRules.class, content);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}


	/**
	 * The listener is cast to Context to read the raw resource, so it must be a Context or the
	 * cast throws ClassCastException. Order matters: the bundled JSON is parsed first, the bundled
	 * ad rules next, and the network task is started last.
	 */
	public static void loadConfigureAsyncTask(ADVService.ADVServiceListener listner) 
	{
		// Needed because the following lines dereference sInstance directly, which would throw
		// NullPointerException before the first getInstance.
		getInstance();// mandatory sinleton !!
		mListner = listner;
		String conf = Utils.readFile((Context)listner, R.raw.configuration);
		sInstance.parse(conf);
		
		// Loads the bundled ad rules so getADVRules has a value before any download finishes.
		sInstance.parseLocalAdvConfigurator();
		
		// A task that is still running is left alone, so repeated calls do not start parallel
		// configuration downloads.
		if(mConfigureAsyncTask == null || mConfigureAsyncTask.isRunning() == false) 
		{
			mConfigureAsyncTask = new HttpConfigureAsyncTask();
			mConfigureAsyncTask.execute();
		}
	}
	

	/**
	 * Reads the raw resource through the application context rather than the listener and stores
	 * the result in sInstance, not necessarily in this object.
	 */
	private void parseLocalAdvConfigurator() {
		
		String conf = Utils.readFile(JalletecApplication.getJalletecContext(), R.raw.advrules);
		sInstance.parseADV(conf);
}

	
	/**
	 * Reached only through postConfiguration; it hands the task the static listener, which is null
	 * unless loadConfigureAsyncTask ran first.
	 */
	private void loadConfigureADVAsyncTask() {
		if (mConfigureADVAsyncTask == null || mConfigureADVAsyncTask.isRunning() == false) {
			mConfigureADVAsyncTask = new HttpConfigureADVAsyncTask(mListner);
			mConfigureADVAsyncTask.execute();
		}
	}
	

	public String getUrlNewsHome() {
		return mUrlNewsHome;
	}

	public void setUrlNewsHome(String urlNewsHome) {
		this.mUrlNewsHome = urlNewsHome;
	}

	public String getUrlNewsFlash() {
		return mUrlNewsFlash;
	}

	public void setUrlNewsFlash(String urlNewsFlash) {
		this.mUrlNewsFlash = urlNewsFlash;
	}

	public String getUrlVideoHome() {
		return mUrlVideoHome;
	}

	public void setUrlVideoHome(String urlVideoHome) {
		this.mUrlVideoHome = urlVideoHome;
	}

	public String getUrlChannel01() {
		return mUrlChannel01;
	}

	public void setUrlChannel01(String urlChannel01) {
		this.mUrlChannel01 = urlChannel01;
	}

	public String getUrlChannel02() {
		return mUrlChannel02;
	}

	public void setUrlChannel02(String urlChannel02) {
		this.mUrlChannel02 = urlChannel02;
	}

	public String getUrlChannel03() {
		return mUrlChannel03;
	}

	public void setUrlChannel03(String urlChannel03) {
		this.mUrlChannel03 = urlChannel03;
	}

	public String getUrlChannel04() {
		return mUrlChannel04;
	}

	public void setUrlChannel04(String urlChannel04) {
		this.mUrlChannel04 = urlChannel04;
	}

	public String getUrlChannel07() {
		return mUrlChannel07;
	}

	public void setUrlChannel07(String urlChannel07) {
		this.mUrlChannel07 = urlChannel07;
	}

	public String getUrlChannel08() {
		return mUrlChannel08;
	}

	public void setUrlChannel08(String urlChannel08) {
		this.mUrlChannel08 = urlChannel08;
	}

	public String getUrlChannel09() {
		return mUrlChannel09;
	}

	public void setUrlChannel09(String urlChannel09) {
		this.mUrlChannel09 = urlChannel09;
	}

	public String getUrlChannel10() {
		return mUrlChannel10;
	}

	public void setUrlChannel10(String urlChannel10) {
		this.mUrlChannel10 = urlChannel10;
	}

	public String getUrlChannel12() {
		return mUrlChannel12;
	}

	public void setUrlChannel12(String urlChannel12) {
		this.mUrlChannel12 = urlChannel12;
	}

	public String getUrlChannel13() {
		return mUrlChannel13;
	}

	public void setUrlChannel13(String urlChannel13) {
		this.mUrlChannel13 = urlChannel13;
	}

	public String getUrlChannel15() {
		return mUrlChannel15;
	}

	public void setUrlChannel15(String urlChannel15) {
		this.mUrlChannel15 = urlChannel15;
	}

	public String getUrlFotoStory() {
		return mUrlFotoStory;
	}

	public void setUrlFotoStory(String urlFotoStory) {
		this.mUrlFotoStory = urlFotoStory;
	}

	public boolean isAdvEnabled() {
		return mAdvEnabled;
	}

	public void setAdvEnabled(boolean advEnabled) {
		this.mAdvEnabled = advEnabled;
	}

	public String getUrlAdv() {
		return mUrlAdv;
	}

	public void setUrlAdv(String urlAdv) {
		this.mUrlAdv = urlAdv;
	}

	public String getUrlAdvRules() {
		return mUrlAdvRules;
	}

	public void setUrlAdvRules(String urlAdvRules) {
		this.mUrlAdvRules = urlAdvRules;
	}

	/**
	 * Returns the internal list itself, not a copy; it is empty until a parse supplies a non-empty
	 * services_order.
	 */
	public List<String> getServices() {
		return mServices;
	}

	public void setServices(List<String> services) {
		this.mServices = services;
	}

	public List<String> getServicesDefault() {
		return mServicesDefault;
	}

	public void setServicesDefault(List<String> servicesDefault) {
		this.mServicesDefault = servicesDefault;
	}

	public String getUrlEmail() {
		return mUrlEmail;
	}

	public void setUrlEmail(String urlEmail) {
		this.mUrlEmail = urlEmail;
	}

	public String getUrlMeteoQueryIT() {
		return mUrlMeteoQueryIT;
	}

	public void setUrlMeteoQueryIT(String urlMeteoQueryIT) {
		this.mUrlMeteoQueryIT = urlMeteoQueryIT;
	}

	public String getUrlMeteoQueryXX() {
		return mUrlMeteoQueryXX;
	}

	public void setUrlMeteoQueryXX(String urlMeteoQueryXX) {
		this.mUrlMeteoQueryXX = urlMeteoQueryXX;
	}

	public String getUrlMeteoJalletec() {
		return mUrlMeteoJalletec;
	}

	public void setUrlMeteoJalletec(String urlMeteoJalletec) {
		this.mUrlMeteoJalletec = urlMeteoJalletec;
	}

	public String getUrlMeteoJalletecIT() {
		return mUrlMeteoJalletecIT;
	}

	public void setUrlMeteoJalletecIT(String urlMeteoJalletecIT) {
		this.mUrlMeteoJalletecIT = urlMeteoJalletecIT;
	}

	public String getUrlMeteoJalletecXX() {
		return mUrlMeteoJalletecXX;
	}

	public void setUrlMeteoJalletecXX(String urlMeteoJalletecXX) {
		this.mUrlMeteoJalletecXX = urlMeteoJalletecXX;
	}
	
	public String getUrlTrovacinemaSale() {
		return mUrlTrovacinemaSale;
	}

	public void setUrlTrovacinemaSale(String urlTrovacinemaSale) {
		this.mUrlTrovacinemaSale = urlTrovacinemaSale;
	}

	public String getUrlTrovacinemaSaleCountry() {
		return mUrlTrovacinemaSaleCountry;
	}

	public void setUrlTrovacinemaSaleCountry(String urlTrovacinemaSaleCountry) {
		this.mUrlTrovacinemaSaleCountry = urlTrovacinemaSaleCountry;
	}

	public String getUrlTrovacinemaSaleTown() {
		return mUrlTrovacinemaSaleTown;
	}

	public void setUrlTrovacinemaSaleTown(String urlTrovacinemaSaleTown) {
		this.mUrlTrovacinemaSaleTown = urlTrovacinemaSaleTown;
	}

	public String getUrlTrovacinemaFilm() {
		return mUrlTrovacinemaFilm;
	}

	public void setUrlTrovacinemaFilm(String urlTrovacinemaFilm) {
		this.mUrlTrovacinemaFilm = urlTrovacinemaFilm;
	}

	public String getUrlTrovacinemaScheda() {
		return mUrlTrovacinemaScheda;
	}

	public void setUrlTrovacinemaScheda(String urlTrovacinemaScheda) {
		this.mUrlTrovacinemaScheda = urlTrovacinemaScheda;
	}

	public String getTemplateArticle() {
		return mTemplateArticle;
	}

	public void setTemplateArticle(String templateArticle) {
		this.mTemplateArticle = templateArticle;
	}

	public String getTemplateMovie() {
		return mTemplateMovie;
	}

	public void setTemplateMovie(String templateMovie) {
		this.mTemplateMovie = templateMovie;
	}

	public String getTemplateVideo() {
		return mTemplateVideo;
	}

	public void setTemplateVideo(String templateVideo) {
		this.mTemplateVideo = templateVideo;
	}
	
	public String getShareIndoona() {
		return mShareIndoona;
	}

	public void setShareIndoona(String shareIndoona) {
		this.mShareIndoona = shareIndoona;
	}

	public String getLicense() {
		return mLicense;
	}

	public void setLicense(String license) {
		this.mLicense = license;
	}

	/**
	 * Looks the key up in the map filled by parse and falls back to the key itself. Example:
	 * before any parse, getUrl("CHANNEL_01_URL") returns "CHANNEL_01_URL", and an unknown key
	 * "foo" returns "foo".
	 */
	public String getUrl(String urlKey) {
		String cUrl = mUrlMap.get(urlKey);
		if (cUrl == null) {
			cUrl = urlKey;
		}
		return cUrl;
	}

	/**
	 * Starts the ad download; calling it again while that task runs has no effect.
	 */
	public void postConfiguration() {
		this.loadConfigureADVAsyncTask();
	}
	
	public ADVRules getADVRules() {
		return mADVRules;
	}

	/**
	 * @return the mUrlMeteoDetailDateQuery
	 */
	public String getUrlMeteoDetailDateQuery() {
		return mUrlMeteoDetailDateQuery;
	}

	/**
	 * @return the mPageProxy
	 */
	public String getPageProxy() {
		return mPageProxy;
	}

	/**
	 * @param pageProxy the mPageProxy to set
	 */
	public void setPageProxy(String pageProxy) {
		this.mPageProxy = pageProxy;
	}

	/**
	 * @return the mPushRegister
	 */
	public String getPushRegister() {
		return mPushRegister;
	}

	/**
	 * @param pushRegister the mPushRegister to set
	 */
	public void setPushRegister(String pushRegister) {
		this.mPushRegister = pushRegister;
	}

	/**
	 * @return the mPushReset
	 */
	public String getPushReset() {
		return mPushReset;
	}

	/**
	 * @param pushReset the mPushReset to set
	 */
	public void setPushReset(String pushReset) {
		this.mPushReset = pushReset;
	}

	public boolean isInMobiEnabled() {
		return false;
	}

	public void setInMobiEnabled(boolean inMobiEnabled) {
		this.mInMobiEnabled = inMobiEnabled;
	}

	public int getInMobiPosition() {
		return mInMobiPosition;
	}

	public void setInMobiPosition(int inMobiPosition) {
		this.mInMobiPosition = inMobiPosition;
	}

	public boolean isInMobiPostEnabled() {
		return mInMobiPostEnabled;
	}

	public void setInMobiPostEnabled(boolean inMobiPostEnabled) {
		this.mInMobiPostEnabled = inMobiPostEnabled;
	}

	public String getLegacyContent() {
		return mLegacyContent;
	}

	/**
	 * True only for a positive value: 1 gives true, while 0 (the default when "disable" is absent)
	 * or a negative value gives false.
	 */
	public boolean isLegacyDisable() {
		return mLegacyDisable > 0;
	}
	
}
