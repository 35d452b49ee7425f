/*
 * Holds one city parsed from a Simple XML "city" element: the element text becomes value, and the
 * optional id, country and info attributes become the other three fields. It also travels between
 * Android components as a Parcelable. The nested metadata class gives column and table names for
 * storing cities in a database.
 */
package com.jalletec.portal.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "city")
public class MeteoCity implements Parcelable {

	@Text
	private String value;

	/**
	 * The XML attribute is "id", not the field name; it stays null when absent.
	 */
	@Attribute(name = "id", required = false)
	private String cityID;

	@Attribute(required = false)
	private String country;

	@Attribute(required = false)
	private String info;

	public MeteoCity() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts values into the wrong fields.
	 */
	private MeteoCity(Parcel in) {
		value = in.readString();
		cityID = in.readString();
		country = in.readString();
		info = in.readString();
	}

	/**
	 * info is left null here.
	 */
	public MeteoCity(String value, String cityID, String country) {
		this.value = value;
		this.cityID = cityID;
		this.country = country;
	}

	/**
	 * Returns 0 because the parcelled contents hold only strings and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeString(cityID);
		dest.writeString(country);
		dest.writeString(info);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * The Parcelable framework uses this static CREATOR to rebuild instances through the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<MeteoCity> CREATOR = new Parcelable.Creator<MeteoCity>() {

		public MeteoCity createFromParcel(Parcel source) {
			return new MeteoCity(source);
		}

		public MeteoCity[] newArray(int size) {
			return new MeteoCity[size];
		}
	};

	/**
	 * COLUMNS lists ID, CITYID, VALUE, COUNTRY, INFO, which is not the parcel order. ID has no
	 * matching field in MeteoCity.
	 */
	public static class MeteoCityMetaData {
			
		public static String ID = "_id";
		
		public static String VALUE = "value";
		
		public static String CITYID = "cityid";
		
		public static String COUNTRY = "country";
		
		public static String INFO = "info";
		
		public static String TABLE_NAME = "meteocity";
		
		public static String[] COLUMNS = { ID, CITYID, VALUE, COUNTRY, INFO };

	}

}
