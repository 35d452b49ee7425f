/*
 * Mutable holder for a geographic position: latitude and longitude plus city, country, postal
 * code, city code and region strings, all read and written through plain getters and setters.
 * Nothing is validated, so any double is accepted as a coordinate and every string stays null
 * until set. The two-argument constructor sets only the coordinates, and the no-argument one
 * leaves them at 0.0, which cannot be told apart from a real position at latitude 0 and longitude
 * 0.
 */
package com.jalletec.portal.android.model;

public class GeoPosition {

		private String 	mCityLongName;
		private String 	mCityShortName;
		private String	mCountryCode;
		private String	mCountryLongName;
		private String	mPostalCode;
		private double	mLatitude;
		private double	mLongitude;
		private String	mCityCode;
		private String	mRegion;

		/**
		 * Sets only the coordinates; every name and code field stays null until its setter is
		 * called.
		 */
		public GeoPosition(double latitude, double longitude) {
			mLatitude = latitude;
			mLongitude = longitude;
		}

		/**
		 * Leaves every field at its Java default: strings null, coordinates 0.0.
		 */
		public GeoPosition() {
			
		}

		public String getCityLongName() {
			return mCityLongName;
		}

		public void setCityLongName(String cityLongName) {
			this.mCityLongName = cityLongName;
		}

		public String getCityShortName() {
			return mCityShortName;
		}

		public void setCityShortName(String cityShortName) {
			this.mCityShortName = cityShortName;
		}

		public String getCountryCode() {
			return mCountryCode;
		}

		public void setCountryCode(String countryCode) {
			this.mCountryCode = countryCode;
		}

		public String getCountryLongName() {
			return mCountryLongName;
		}

		public void setCountryLongName(String countryLongName) {
			this.mCountryLongName = countryLongName;
		}

		public String getPostalCode() {
			return mPostalCode;
		}

		public void setPostalCode(String postalCode) {
			this.mPostalCode = postalCode;
		}

		public double getLatitude() {
			return mLatitude;
		}

		public void setLatitude(double latitude) {
			this.mLatitude = latitude;
		}

		public double getLongitude() {
			return mLongitude;
		}

		public void setLongitude(double longitude) {
			this.mLongitude = longitude;
		}

		public String getCityCode() {
			return mCityCode;
		}

		public void setCityCode(String cityCode) {
			this.mCityCode = cityCode;
		}

		public String getRegion() {
			return mRegion;
		}

		public void setRegion(String region) {
			this.mRegion = region;
		}

		
}
