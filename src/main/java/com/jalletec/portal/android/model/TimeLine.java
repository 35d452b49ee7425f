/*
 * Builds a TimeLine, a page of NewsItem results with an optional author map and video categories,
 * from several XML feeds, and turns an InMobi native ad into an InMobiItem. Each static parse
 * method creates a TimeLine that holds the raw content. It reads the XML with a Simple XML
 * Persister into a feed-specific root type and swaps the parsed list in with setResults. A parse
 * failure is printed and swallowed, so the TimeLine is still returned with whatever results were
 * set before the failure. The section parsers then drop items with blank titles, and every feed
 * parser except the video home and photo gallery ones stores an MD5 of each item's link.
 */
package com.jalletec.portal.android.model;

import com.inmobi.ads.InMobiNative;
import com.jalletec.portal.android.app.JalletecApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds one page of news items with optional authors and video categories, the raw content it was
 * parsed from, an id taken from JalletecApplication, and a flag for whether more items can be
 * loaded.
 */
public class TimeLine {
	
	private List<NewsItem> mResults;
	private Map<String, AuthorInfo> mAuthors;
	private List<VideoCategory> mCategories;
	/**
	 * Replaced on every init by the application's getTimeLineId(), so clear() assigns a new id as
	 * well; setId overrides it.
	 */
	private int mId = 0;
	
	private String mContent;
	
	/**
	 * Starts true on init and removeElements; only setNoMoreItems turns it off.
	 */
	private boolean mHasMoreItems;
	
	public TimeLine(){
		init();
	}
	
	public TimeLine(String content){
		mContent = content;
		init();
	}
	
	/**
	 * Returns 0 when mResults is null, which happens after setResults(null), for example when a
	 * feed lacked the list being read.
	 */
	public int count() {
		int counter=0;
		if(mResults!=null) counter=mResults.size();
		return counter;
	}
	
	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}
	
	/**
	 * Resets results to a new empty list and the more-items flag and fetches an id; mAuthors and
	 * mCategories keep their current values.
	 */
	private void init(){
		mResults = new ArrayList<NewsItem>();
		mHasMoreItems = true;
		mId = JalletecApplication.getTimeLineId();
	}
	
	public void clear(){
		mContent = null;
		init();
	}
	
	public int getCount() {
		return count();
	}
	
	/**
	 * Returns null instead of throwing for an index at or past the end; a negative index still
	 * reaches List.get and throws.
	 */
	public NewsItem getResultAt(int index){
		return (mResults!=null && mResults.size()>index)?mResults.get(index):null;
	}
	
	public boolean addResult(NewsItem result){
		// Recreates the list when it is null or empty, so an empty list that was passed in through
		// setResults is detached rather than appended to.
		if(mResults==null || mResults.size()==0) mResults=new ArrayList<NewsItem>();
		return mResults.add(result);
	}
	
	/**
	 * Insert the news item specified in result at the specified position in this list
	 * of results. 
	 * @param result
	 * @param i
	 */
	public void setResults(NewsItem result, int i){
		// No bounds or null check here: an index outside 0..size, or a null list, throws from
		// List.add.
		mResults.add(i,result);
	}
	
	public void removeResult(int pos){
		mResults.remove(pos);
	}
	
	/**
	 * Stores the given list itself, not a copy, so later add and remove calls change the caller's
	 * list too.
	 */
	public void setResults(List<NewsItem> results){
		mResults = results;
	}
	
	public List<NewsItem> getResults(){
		return mResults;
	}
	
	public void setAuthors(Map<String, AuthorInfo> results){
		mAuthors = results;
	}
	
	public Map<String, AuthorInfo> getAuthors(){
		return mAuthors;
	}
	
	/**
	 * Throws NullPointerException until setAuthors has been called; in this class only
	 * parseSectionRubricheXML sets authors.
	 */
	public AuthorInfo getAuthor(String key){
		return mAuthors.get(key);
	}
	
	public List<VideoCategory> getCategories(){
		return mCategories;
	}
	
	public void setCategories(List<VideoCategory> categories){
		mCategories = categories;
	}
	
	public void setNoMoreItems(){
		mHasMoreItems = false;
	}
	
	public boolean hasMoreItems(){
		return mHasMoreItems;
	}
	
	/**
	 * Bounds-checked removal: returns false and changes nothing when the list is null or id is at
	 * or past its end.
	 */
	public boolean removeResultAt(int id) {
		boolean ret = false;
		if(mResults!=null && mResults.size()>id){
			mResults.remove(id);
			ret = true;
		}
		return ret;
	}
	
	public static TimeLine parseNewsHomeXML(String content){
		TimeLine timeLine = new TimeLine(content);
		Serializer serializer = new Persister();
		NewsHome newsHome;
		try {
			// A malformed document throws here, before setResults, leaving the empty list from
			// init as the results.
			newsHome = serializer.read(NewsHome.class, content);
			timeLine.setResults(newsHome.getDoc());
			for(NewsItem newsItem : newsHome.getDoc()){
				// If getDoc returned null, setResults has already stored null and this loop
				// throws; the catch swallows it and count() then gives 0.
				newsItem.setLinkMD5(NewsItem.md5(newsItem.getLink()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeLine;
	}
	
	public static TimeLine parseVideoHomeXML(String content){
		TimeLine timeLine = new TimeLine(content);
		Serializer serializer = new Persister();
		VideoHome videoHome;
		try {
			videoHome = serializer.read(VideoHome.class, content);
			// Results come only from the inEvidenza list, and these items get no link MD5;
			// categories are stored alongside.
			timeLine.setResults(videoHome.getInEvidenza());
			timeLine.setCategories(videoHome.getCategories());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeLine;
	}
	
	public static TimeLine parseFotogalleryXML(String content){
		TimeLine timeLine = new TimeLine(content);
		Serializer serializer = new Persister();
		Fotogallery fotogallery;
		try {
			fotogallery = serializer.read(Fotogallery.class, content);
			timeLine.setResults(fotogallery.getItems());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeLine;
	}
	
	public static TimeLine parseSectionXML(String content){
		TimeLine timeLine = new TimeLine(content);
		Serializer serializer = new Persister();
		SectionSelected sections = null;
		try {
			// A missing channel or canale makes this getter chain throw, leaving the empty list
			// from init.
			sections = serializer.read(SectionSelected.class, content);
			timeLine.setResults(sections.getChannel().getCanale().getItems());
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Clean news item having title empty
		for(int i=0;i<timeLine.count();i++){
			NewsItem newsItem = timeLine.getResultAt(i);
			if(newsItem.getTitle()==null || newsItem.getTitle().trim().length()==0) {
				timeLine.removeResultAt(i);
				i--;
			}
			else newsItem.setLinkMD5(NewsItem.md5(newsItem.getLink()));
		}
		return timeLine;
	}

	public void removeElements() {
		// Unlike clear, keeps mContent, mId, authors and categories and resets only the results
		// and the paging flag.
		mResults = new ArrayList<NewsItem>();
		mHasMoreItems = true;
	}


	public int getId() {
		return mId;
	}
	public void setId(int searchId) {
		mId = searchId;
	}

	public static TimeLine parseSectionRegioniXML(String content) {
		TimeLine timeLine = new TimeLine(content);
		Serializer serializer = new Persister();
		SectionSelectedRegioni sections;
		try {
			sections = serializer.read(SectionSelectedRegioni.class, content);
			// Each NewsItemRegioni is converted into a NewsItem through copyNewsItem, which also
			// sets the link MD5.
			final List<NewsItemRegioni> newsRegioni = sections.getChannel().getCanale().getItems();
			List<NewsItem> items = new ArrayList<NewsItem>();
			for(NewsItemRegioni newsItemRegioni : newsRegioni){
				NewsItem item = copyNewsItem(newsItemRegioni);
				items.add(item);
			}			
			timeLine.setResults(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Clean news item having title empty
		for(int i=0;i<timeLine.count();i++) {
			if(timeLine.getResultAt(i).getTitle()==null || timeLine.getResultAt(i).getTitle().trim().length()==0) {
				timeLine.removeResultAt(i);
				i--;
			}
		}
		return timeLine;
	}

	public static TimeLine parseSectionRubricheXML(String content) {
		TimeLine timeLine = new TimeLine(content);
		Serializer serializer = new Persister();
		SectionSelectedRubriche sections;
		try {
			sections = serializer.read(SectionSelectedRubriche.class, content);
			final List<CanaleRubriche> newsRubriche = sections.getChannel().getCanali();
			List<NewsItem> items = new ArrayList<NewsItem>();
			Map<String, AuthorInfo> authors = new HashMap<String,AuthorInfo>();
			for(CanaleRubriche canale : newsRubriche){
				// Each canale yields one AuthorInfo filled from its items block and keyed by
				// author_home; a later canale with the same author_home replaces the earlier map
				// entry.
				final AuthorInfo authorInfo = canale.getItems().getAuthor_info();
				authorInfo.setName(canale.getItems().getName());
				authorInfo.setAuthor_home(canale.getItems().getAuthor_home());
				authorInfo.setAuthor(canale.getItems().getAuthor());
				authors.put(authorInfo.getAuthor_home(), authorInfo);
				for(NewsItem newsItem : canale.getItems().getItems()) {
					// Tags each item with the same author_home key used in the map, so its author
					// can be found with getAuthor.
					newsItem.setAuthorID(authorInfo.getAuthor_home());
					newsItem.setLinkMD5(NewsItem.md5(newsItem.getLink()));
					items.add(newsItem);
				}
			}
		
			// Sorts newest first by pDate in "yyyy-MM-dd HH:mm" format. A missing or unparsable
			// date counts as the oldest (the epoch).
			Collections.sort(items, new Comparator<NewsItem>() {
			    @Override
			    public int compare(NewsItem x, NewsItem y) {
				    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				    Date cXDate = new Date(0);
				    Date cYDate = new Date(0);
			    	try {   
					    // The "" + concatenation turns a null pDate into the text null, which
					    // fails to parse, so that item keeps the epoch date.
					    cXDate = simpleDateFormat.parse("" + x.getpDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
			    	try {   
					    cYDate = simpleDateFormat.parse("" + y.getpDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
	            	// Comparing y to x rather than x to y gives descending order, newest first.
	            	return cYDate.compareTo(cXDate);
			    }
			});

			List<NewsItem> itemsOrdered = new ArrayList<NewsItem>();
			// Keeps at most the first 50 sorted items, so the page holds the 50 newest across all
			// canali.
			for(int i=0;i<items.size() && i<50;i++) itemsOrdered.add(items.get(i));
			// Authors and results are set only after every step has succeeded; an earlier
			// exception leaves the empty list from init and no author map.
			timeLine.setAuthors(authors);
			timeLine.setResults(itemsOrdered);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return timeLine;
	}

	/**
	 * Copies each non-null field one by one, so null fields keep whatever a new NewsItem holds;
	 * the link MD5 is computed only when a link is present.
	 */
	protected static NewsItem copyNewsItem(NewsItemRegioni newsItemRegioni) {
		NewsItem item = new NewsItem();
		if(newsItemRegioni.getId()!=null) item.setId(newsItemRegioni.getId());
		if(newsItemRegioni.getCategory()!=null) item.setCategory(newsItemRegioni.getCategory());
		if(newsItemRegioni.getLink()!=null) {
			item.setLink(newsItemRegioni.getLink());
			item.setLinkMD5(NewsItem.md5(newsItemRegioni.getLink()));
		}
		if(newsItemRegioni.getTitle()!=null) item.setTitle(newsItemRegioni.getTitle());
		if(newsItemRegioni.getPubDate()!=null) item.setPubDate(newsItemRegioni.getPubDate());
		if(newsItemRegioni.getImg()!=null) item.setImg(newsItemRegioni.getImg());
		if(newsItemRegioni.getImg4()!=null) item.setImg4(newsItemRegioni.getImg4());
		if(newsItemRegioni.getTesto()!=null) item.setTesto(newsItemRegioni.getTesto());
		if(newsItemRegioni.getDescription()!=null) item.setDescription(newsItemRegioni.getDescription());
		if(newsItemRegioni.getSubtitle()!=null) item.setSubtitle(newsItemRegioni.getSubtitle());
		if(newsItemRegioni.getText()!=null) item.setText(newsItemRegioni.getText());
		if(newsItemRegioni.getpDate()!=null) item.setpDate(newsItemRegioni.getpDate());
		if(newsItemRegioni.getViews()!=null) item.setViews(newsItemRegioni.getViews());
		if(newsItemRegioni.getVideo()!=null) item.setVideo(newsItemRegioni.getVideo());
		if(newsItemRegioni.getVideoOrig()!=null) item.setVideoOrig(newsItemRegioni.getVideoOrig());
		if(newsItemRegioni.getThumb()!=null) item.setThumb(newsItemRegioni.getThumb());
		if(newsItemRegioni.getAgency()!=null) item.setAgency(newsItemRegioni.getAgency());
		if(newsItemRegioni.getType()!=null) item.setType(newsItemRegioni.getType());
		if(newsItemRegioni.getCover()!=null) item.setCover(newsItemRegioni.getCover());
		if(newsItemRegioni.getAll()!=null) item.setAll(newsItemRegioni.getAll());
		if(newsItemRegioni.getDidascalia()!=null) item.setDidascalia(newsItemRegioni.getDidascalia());
		if(newsItemRegioni.getSmallIMG()!=null) item.setSmallIMG(newsItemRegioni.getSmallIMG());
		if(newsItemRegioni.getBigIMG()!=null) item.setBigIMG(newsItemRegioni.getBigIMG());
		// Only the first img3 entry is kept. An empty list throws, which fails the
		// whole parseSectionRegioniXML read.
		if(newsItemRegioni.getImg3()!=null) item.setImg3(newsItemRegioni.getImg3().get(0));
		return item;
	}


	/**
	 * Reads the ad's JSON content and returns null for a null ad, for content that is not a JSON
	 * string, or when title, description, landingURL, screenshots.url or icon.url is missing.
	 */
	public static InMobiItem parseInMobiItem(InMobiNative inMobiNative) {
		InMobiItem inMobiItem;
		if (inMobiNative == null) {
			inMobiItem = null;
		} else {
			inMobiItem = new InMobiItem();
			// The nested icon objects are created first so the JSON url values can be written into
			// them.
			inMobiItem.icon = inMobiItem.new InMobiIcon();
			inMobiItem.screenshots = inMobiItem.new InMobiIcon();
			try {
				JSONObject mainObject = new JSONObject((String) inMobiNative.getAdContent());
				inMobiItem.title = mainObject.getString("title");
				inMobiItem.description = mainObject.getString("description");
				inMobiItem.landingURL = mainObject.getString("landingURL");
				
				JSONObject image = mainObject.getJSONObject("screenshots");
				inMobiItem.screenshots.url = image.getString("url");
				JSONObject icon = mainObject.getJSONObject("icon");
				inMobiItem.icon.url = icon.getString("url");
				
				// optDouble gives NaN when rating is absent or not numeric, which becomes -1; a
				// rating of 4.5 is stored as 4.5f.
				Double rating = mainObject.optDouble("rating");
				if(!rating.isNaN())
					inMobiItem.rating = rating.floatValue();
				else
					inMobiItem.rating = -1;
					
			} catch (Exception e) {
				e.printStackTrace();
				inMobiItem = null;
			}
		}
		
		return inMobiItem;
	}

}
