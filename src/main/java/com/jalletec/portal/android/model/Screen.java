/*
 * Maps a screen element through Simple XML into seven optional string fields. Each field has no
 * explicit element name, so the field name itself is the XML element name.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;

public class Screen {

	/**
	 * All elements are optional; any missing one leaves its field null.
	 */
	@Element(required = false)
	private String name;

	@Element(required = false)
	private String seats;

	@Element(required = false)
	private String schedule;

	@Element(required = false)
	private String audio;

	/**
	 * The underscored field names here and below must match the XML element names exactly.
	 * Renaming one of these fields changes the element it reads, even though its getters keep
	 * their names.
	 */
	@Element(required = false)
	private String screen_features;

	@Element(required = false)
	private String air_conditioning;

	@Element(required = false)
	private String wheelchair_access;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getScreen_features() {
		return screen_features;
	}

	public void setScreen_features(String screen_features) {
		this.screen_features = screen_features;
	}

	public String getAir_conditioning() {
		return air_conditioning;
	}

	public void setAir_conditioning(String air_conditioning) {
		this.air_conditioning = air_conditioning;
	}

	public String getWheelchair_access() {
		return wheelchair_access;
	}

	public void setWheelchair_access(String wheelchair_access) {
		this.wheelchair_access = wheelchair_access;
	}
	
	
}
