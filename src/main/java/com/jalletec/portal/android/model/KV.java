/*
 * Key/value record with a numeric id and an extra info string that can be passed between Android
 * components as a Parcelable. KVMetaData names the table "KV" and its columns. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order, id, key, val, info, or
 * values land in the wrong fields when read back.
 */
package com.jalletec.portal.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KV implements Parcelable {

	private long 			mId;
	private String 			mKey;
	private String 			mVal;
	private String 			mInfo;

	public static String KEYKEY = "key";
	public static String KEYVALUE = "value";
	
	public static class KVMetaData {
		public static String ID 		= "_id";
		public static String KEY 		= "key";
		public static String VAL 		= "val";
		public static String INFO 		= "info";
		public static String TABLE_NAME = "KV";
		
		/**
		 * Column array for queries built from the names above; a change to a column name has to be
		 * made here as well.
		 */
		public static String[] COLUMNS = { ID, KEY, VAL, INFO, ID };
	}

	/**
	 * Leaves id at 0 and key, val and info null.
	 */
	public KV() {}
	
	public KV(String key, String val) {
		this.mKey = key;
		this.mVal = val;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: one long, then three strings.
	 */
	private KV(Parcel in) {
		mId 	= in.readLong();
		mKey 	= in.readString();
		mVal 	= in.readString();
		mInfo	= in.readString();
	}

	/**
	 * Returns 0 because the object carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeString(mKey);
		dest.writeString(mVal);
		dest.writeString(mInfo);
	}
	/**
	 * Android uses this field to rebuild instances from a Parcel; newArray gives an array of the
	 * requested size filled with nulls.
	 */
	public static final Parcelable.Creator<KV> CREATOR = new Parcelable.Creator<KV>() {
		public KV createFromParcel(Parcel in) {
			return new KV(in);
		}

		public KV[] newArray(int size) {
			return new KV[size];
		}
	};


	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getVal() {
		return mVal;
	}

	public void setVal(String val) {
		this.mVal = val;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		this.mInfo = info;
	}


}
