package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;

/**
 * A latitude/longitude pair, as text: the last stored position (table gps) and the gps element of
 * a theatre's details.
 */
public class Gps {

	@Attribute(required = false)
	private String latitude;

	@Attribute(required = false)
	private String longitude;

	public Gps() {
	}

	public Gps(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public static class GpsMetaData {
		public static String ID 		= "_id";
		public static String LATITUDE 	= "latitude";
		public static String LONGITUDE 	= "longitude";
		public static String INFO 		= "info";
		public static String TABLE_NAME = "gps";

		public static String[] COLUMNS = { ID, LATITUDE, LONGITUDE, INFO };
	}

}
