/*
 * Holds one day's forecast. Only the data attribute and the five annotated elements are filled by
 * Simple XML, from the Previsione entries that MeteoForeground reads. The m-prefixed fields are
 * filled only through their setters. Every value stays a raw string and none is parsed as a number
 * or a date.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Previsione {

	/**
	 * Taken from the "data" attribute. It stays null when the attribute is missing.
	 */
	@Attribute(name = "data", required = false)
	private String currentDate;

	/**
	 * These five fields are public and also have getters and setters, so they can be changed
	 * directly. Element names are capitalised as written in the annotations, and each is optional
	 * and null when absent.
	 */
	@Element(name = "Cielo", required = false)
	public String cielo;

	@Element(name = "TemperaturaMin", required = false)
	public String temperaturaMin;

	@Element(name = "TemperaturaMax", required = false)
	public String temperaturaMax;

	@Element(name = "VentoDirezione", required = false)
	public String ventoDirezione;

	@Element(name = "VentoVelocita", required = false)
	public String ventoVelocita;

	/**
	 * These fields carry no annotation, so a Simple XML read leaves them null. Any value must be
	 * set after parsing through the setters below.
	 */
	private String mDescription;
	private String mTemperaturePerceive;
	private String mPressure;
	private String mHumidity;
	private String mZero;
	private String mQn;
	private String mSunHours;
	private String mRainfall;
	/**
	 * The timestamp and the formatted date are stored separately. Nothing keeps the two in step.
	 */
	private String mForecastDateTimestamp;
	private String mForecastDate;

	public String getCielo() {
		return cielo;
	}

	public void setCielo(String cielo) {
		this.cielo = cielo;
	}

	public String getTemperaturaMin() {
		return temperaturaMin;
	}

	public void setTemperaturaMin(String temperaturaMin) {
		this.temperaturaMin = temperaturaMin;
	}

	public String getTemperaturaMax() {
		return temperaturaMax;
	}

	public void setTemperaturaMax(String temperaturaMax) {
		this.temperaturaMax = temperaturaMax;
	}

	public String getVentoDirezione() {
		return ventoDirezione;
	}

	public void setVentoDirezione(String ventoDirezione) {
		this.ventoDirezione = ventoDirezione;
	}

	public String getVentoVelocita() {
		return ventoVelocita;
	}

	public void setVentoVelocita(String ventoVelocita) {
		this.ventoVelocita = ventoVelocita;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getTemperaturePerceive() {
		return mTemperaturePerceive;
	}

	public void setTemperaturePerceive(String temperaturePerceive) {
		this.mTemperaturePerceive = temperaturePerceive;
	}

	public String getPressure() {
		return mPressure;
	}

	public void setPressure(String pressure) {
		this.mPressure = pressure;
	}

	public String getHumidity() {
		return mHumidity;
	}

	public void setHumidity(String humidity) {
		this.mHumidity = humidity;
	}
	
	public String getZero() {
		return mZero;
	}

	public void setZero(String zero) {
		this.mZero = zero;
	}
	
	public String getQn() {
		return mQn;
	}

	public void setQn(String qn) {
		this.mQn = qn;
	}
	
	public String getSunHours() {
		return mSunHours;
	}

	public void setSunHours(String sunHours) {
		this.mSunHours = sunHours;
	}
	
	public String getRainfall() {
		return mRainfall;
	}

	public void setRainfall(String rainfall) {
		this.mRainfall = rainfall;
	}
	
	public String getForecastDateTimestamp() {
		return mForecastDateTimestamp;
	}

	public void setForecastDateTimestamp(String forecastDateTimestamp) {
		this.mForecastDateTimestamp = forecastDateTimestamp;
	}
	
	public String getForecastDate() {
		return mForecastDate;
	}

	public void setForecastDate(String forecastDate) {
		this.mForecastDate = forecastDate;
	}
}
