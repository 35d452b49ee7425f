/*
 * Holds a token value with its expiration and realm; update overwrites all three in place, so
 * every holder of the same Token object sees the new values.
 */
package com.jalletec.portal.android.model;

public class Token {
	
	private String mValue;
	private long mExpiration;
	private String mRealm;
	public Token(String value, long expiration, String realm){
		mValue = value;
		mExpiration = expiration;
		mRealm = realm;
	}
	
	public String getRealm() {
		return mRealm;
	}
	
	/**
	 * @return the mValue
	 */
	public String getValue() {
		return mValue;
	}
	/**
	 * @return the Expiration
	 */
	public long expiration() {
		return mExpiration;
	}
	
	public boolean isValid(){
		boolean ret = true;
		return ret;
	}

	public void update(String value, long expiration, String realm) {
		mValue = value;
		mExpiration = expiration;
		mRealm = realm;
	}

}
