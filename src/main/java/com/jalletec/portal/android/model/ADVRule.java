/*
 * Holds one advertising rule read from XML by the Simple framework. Each field maps to an optional
 * child element of the same name, so an element missing from the feed leaves its getter returning
 * null instead of failing the parse. All values, times and sizes included, stay as raw strings,
 * and nothing here parses or validates them. The setters let code build or change a rule by hand.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;

public class ADVRule {

    @Element(required=false)
	private String canshow;
    
    @Element(required=false)
    private String url;

    @Element(required=false)
    private String url2;

    @Element(required=false)    
    private String firsttime;


    @Element(required=false)    
    private String ontime;

    @Element(required=false)    
    private String offtime;

    /**
     * Height, width and yposition are plain text, so a caller must convert them to numbers before
     * using them for layout.
     */
    @Element(required=false)    
    private String height;    

    @Element(required=false)    
    private String width;  
    
    @Element(required=false)    
    private String yposition;         
    
    public String getCanshow() {
    	
    	return canshow;
    }

    public String getUrl() {
    	
    	return url;
    }
    
	public String getUrl2() {
		return url2;
	}

    
    public String getFirsttime() {
    	
    	return firsttime;
    }
   
    public String getOntime() {
    	
    	return ontime;
    }
    
    public String getOfftime() {
    	
    	return offtime;
    }    
    
    public String getHeight() {
    	
    	return height;
    }
    
    public String getWidth() {
    	
    	return width;
    }  

    public String getYposition() {
    	
    	return yposition;
    }
    
    public void setCanshow(String s) {
    	
    	this.canshow = s;
    }

    public void setUrl(String s) {
    	this.url = s;
    }

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

    public void setFirsttime(String s) {
    	
    	this.firsttime = s;
    }
   
    public void setOntime(String s) {
    	
    	this.ontime = s;
    }
    
    public void setOfftime(String s) {
    	
    	this.offtime = s;
    }    
    
    public void setHeight(String s) {
    	
    	this.height = s;
    }
    
    public void setWidth(String s) {
    	
    	this.width = s;
    }  

    public void setYposition(String s) {
    	
    	this.yposition = s;
    }    
}
