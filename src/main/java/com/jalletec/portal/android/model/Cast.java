package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;

/**
 * The actors element is optional; getActors returns null when the feed has none.
 */
public class Cast {
	/* I contain List of all the actor */
	@Element(required = false)
	private Actors actors;

	/* Getters and Setters */
	
	public Actors getActors() {
		return actors;
	}

	public void setActors(Actors actors) {
		this.actors = actors;
	}
	
}
