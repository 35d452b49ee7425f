/*
 * Stores app data in a local SQLite database with three tables: key/value pairs, weather cities
 * and a GPS position. The framework calls onCreate once to build all three tables, each with an
 * autoincrement id and TEXT columns, and onUpgrade leaves them as they are. Each delete, insert or
 * query runs on the shared db field, which is reassigned from getWritableDatabase() just before
 * use, and every cursor opened is closed before returning. Lookups that match several rows keep
 * the last row the cursor yields. insertKV and insertGps delete first, so inserting through them
 * leaves one row per key and a single GPS row.
 */
package com.jalletec.portal.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalletec.portal.android.model.Gps;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.MeteoCity;
import com.jalletec.portal.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHELPER";
    /**
     * Reassigned by each CRUD method from getWritableDatabase() and never closed in this class, so
     * the helper keeps the connection open between calls.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	LogUtils.i(TAG, "DB: Inizio Creazione DB");
        String TL_ITEM_CREATE_TABLE = "CREATE TABLE \"" + KV.KVMetaData.TABLE_NAME + "\" (";
        String TL_ITEM_CREATE_ID = "        \"" + KV.KVMetaData.ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT,";
        String TL_ITEM_CREATE_KEY = "        \"" + KV.KVMetaData.KEY + "\" TEXT NOT NULL,";
        String TL_ITEM_CREATE_VAL = "        \"" + KV.KVMetaData.VAL + "\" TEXT NOT NULL,";
        String TL_ITEM_CREATE_INFO = "        \"" + KV.KVMetaData.INFO + "\" TEXT NOT NULL";
        
        // KV rows need a non-null key, value and info, which is why every insert below stores an
        // empty string for info.
        db.execSQL(TL_ITEM_CREATE_TABLE
        		+ TL_ITEM_CREATE_ID 
                + TL_ITEM_CREATE_KEY
                + TL_ITEM_CREATE_VAL
                + TL_ITEM_CREATE_INFO
                + ");");

        String TABLE_CITYMETEO_CREATE_TABLE = "CREATE TABLE \"" + MeteoCity.MeteoCityMetaData.TABLE_NAME + "\" (";
        String TABLE_CITYMETEO_CREATE_ID = "        \"" + MeteoCity.MeteoCityMetaData.ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT,";
        String TABLE_CITYMETEO_CREATE_KEY = "        \"" + MeteoCity.MeteoCityMetaData.CITYID + "\" TEXT NOT NULL,";
        String TABLE_CITYMETEO_CREATE_VAL = "        \"" + MeteoCity.MeteoCityMetaData.VALUE + "\" TEXT NOT NULL,";
        String TABLE_CITYMETEO_CREATE_COUNTRY = "        \"" + MeteoCity.MeteoCityMetaData.COUNTRY + "\" TEXT NOT NULL,";
        String TABLE_CITYMETEO_CREATE_INFO = "        \"" + MeteoCity.MeteoCityMetaData.INFO + "\" TEXT";
        // Unlike the KV table, the city table lets info be NULL, while country is required.
        db.execSQL(TABLE_CITYMETEO_CREATE_TABLE
        		+ TABLE_CITYMETEO_CREATE_ID 
                + TABLE_CITYMETEO_CREATE_KEY
                + TABLE_CITYMETEO_CREATE_VAL
                + TABLE_CITYMETEO_CREATE_COUNTRY
                + TABLE_CITYMETEO_CREATE_INFO
                + ");");
        
        String TL_GPS_CREATE_TABLE = "CREATE TABLE \"" + Gps.GpsMetaData.TABLE_NAME + "\" (";
        String TL_GPS_CREATE_ID = "        \"" + Gps.GpsMetaData.ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT,";
        String TL_GPS_CREATE_LATITUDE = "        \"" + Gps.GpsMetaData.LATITUDE + "\" TEXT NOT NULL,";
        String TL_GPS_CREATE_LONGITUDE = "        \"" + Gps.GpsMetaData.LONGITUDE + "\" TEXT NOT NULL,";
        String TL_GPS_CREATE_INFO = "        \"" + KV.KVMetaData.INFO + "\" TEXT NOT NULL";
        
        // Coordinates are TEXT columns, and getGps reads them back with getString.
        db.execSQL(TL_GPS_CREATE_TABLE
        		+ TL_GPS_CREATE_ID 
                + TL_GPS_CREATE_LATITUDE 
                + TL_GPS_CREATE_LONGITUDE
                + TL_GPS_CREATE_INFO
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// No migration runs, so raising the version leaves existing tables and data unchanged;
    	// since onCreate only runs for a new database, a new column or table would exist only on
    	// fresh installs.
    	LogUtils.i(TAG, "DB: Aggiornamento non implementato");
    }
///////////////////////CRUD
   
    
    public void deleteAllKV() {
    	db = getWritableDatabase();
    	// A null where clause deletes every KV row; the city and GPS tables are untouched.
    	db.delete(KV.KVMetaData.TABLE_NAME, null , null);
    }
    
    public void deleteKV(String dbKey) {
    	db = getWritableDatabase();
    	String whereClause = KV.KVMetaData.KEY + " = ?";
    	// Deletes every row with this key, including duplicates left by insertKVs; String.valueOf
    	// turns a null key into the text "null".
    	db.delete(KV.KVMetaData.TABLE_NAME, whereClause, new String[]{String.valueOf(dbKey)});
    }
    
    public long insertKV(KV kv) {
    	
    	// Removing existing rows first keeps one row per key, so this acts as an upsert; e.g.
    	// inserting ("lang","it") over ("lang","en") leaves only "it".
    	deleteKV(kv.getKey());
    	
        db = getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put(KV.KVMetaData.KEY, kv.getKey());
        cv.put(KV.KVMetaData.VAL, kv.getVal());
        cv.put(KV.KVMetaData.INFO, "");

        // Returns the new row id, or -1 if SQLite reports an error; the "info" nullColumnHack only
        // matters for an empty ContentValues, which cannot happen here.
        return db.insert(KV.KVMetaData.TABLE_NAME, "info", cv);
    }
    
    public void insertKVs(List<KV> KVs) {
    	db = getWritableDatabase();
    	// Unlike insertKV, no delete runs first, so a key already present gets a second row, and
    	// getKV and getAllKV then return whichever of those rows the cursor yields last.
    	for (KV kv : KVs) {
    		ContentValues cv = new ContentValues();
            cv.put(KV.KVMetaData.KEY, kv.getKey());
            cv.put(KV.KVMetaData.VAL, kv.getVal());
            cv.put(KV.KVMetaData.INFO, "");
            db.insert(KV.KVMetaData.TABLE_NAME, "info", cv);
    	}
    }
    
    public KV getKV(String key) {
    	KV Kv = null;
    	db = getWritableDatabase();
    	String selection = KV.KVMetaData.KEY + "= ?";
    	Cursor cur = db.query(KV.KVMetaData.TABLE_NAME, KV.KVMetaData.COLUMNS, selection, new String[]{String.valueOf(key)},
                null, null, null);
    	
    	// Each matching row overwrites Kv, so with duplicates the last row read wins; no match
    	// returns null. Only key and value are copied, not id or info.
    	if (cur.moveToFirst()) {
            do {
                Kv = new KV();
                Kv.setKey(cur.getString(cur.getColumnIndex(KV.KVMetaData.KEY)));
                Kv.setVal(cur.getString(cur.getColumnIndex(KV.KVMetaData.VAL)));
            } while (cur.moveToNext());
        }
         
        cur.close();
        
        return Kv;
    }
    
    public Map<String, String> getAllKV() {
    	Map<String, String> Kv = new HashMap<String, String>();
    	db = getWritableDatabase();
    	Cursor cur = db.query(KV.KVMetaData.TABLE_NAME, KV.KVMetaData.COLUMNS, null, null,
                null, null, null);
    	
    	if (cur.moveToFirst()) {
            do {
            	// Duplicate keys collapse in the map, keeping the value of the last row read.
            	Kv.put(cur.getString(cur.getColumnIndex(KV.KVMetaData.KEY)), cur.getString(cur.getColumnIndex(KV.KVMetaData.VAL)));
            } while (cur.moveToNext());
        }
         
        cur.close();
        
        return Kv;
    }
    
    /**
     * Same as getAllKV() but filtered to one key, so the map holds at most one entry and is empty
     * when the key is absent.
     */
    public Map<String, String> getAllKV(String key) {
    	Map<String, String> Kv = new HashMap<String, String>();
    	db = getWritableDatabase();
    	String selection = KV.KVMetaData.KEY + "= ?";
    	Cursor cur = db.query(KV.KVMetaData.TABLE_NAME, KV.KVMetaData.COLUMNS, selection, new String[]{String.valueOf(key)},
                null, null, null);
    	
    	if (cur.moveToFirst()) {
            do {
            	Kv.put(cur.getString(cur.getColumnIndex(KV.KVMetaData.KEY)), cur.getString(cur.getColumnIndex(KV.KVMetaData.VAL)));
            	
            } while (cur.moveToNext());
            
           
        }
         
        cur.close();
        
        return Kv;
    }
    
    public void deleteDB() {
    	LogUtils.i("JALLETEC", "Ooops deleting!");
    	getAllKV();
    	// Only the KV table is cleared; the city and GPS tables keep their rows.
    	deleteAllKV();
    }

    public void deleteAllMeteoCity() {
    	db = getWritableDatabase();
    	db.delete(MeteoCity.MeteoCityMetaData.TABLE_NAME, null , null);
    }
    
    public void deleteMeteoCity(String dbKey) {
    	db = getWritableDatabase();
    	String whereClause = MeteoCity.MeteoCityMetaData.CITYID + " = ?";
    	// Removes every row with this city id.
    	db.delete(MeteoCity.MeteoCityMetaData.TABLE_NAME, whereClause, new String[]{String.valueOf(dbKey)});
    }
    
    public long insertMeteoCity(MeteoCity meteoCity) {
    	long ret = -1;
    	
    	// A city id already present skips the insert and ret stays -1, the same value insert
    	// returns on failure; e.g. inserting city "123" twice returns a row id, then -1.
    	if (getMeteoCity(meteoCity.getCityID()) == null) {
    		db = getWritableDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put(MeteoCity.MeteoCityMetaData.CITYID, meteoCity.getCityID());
			cv.put(MeteoCity.MeteoCityMetaData.VALUE, meteoCity.getValue());
			cv.put(MeteoCity.MeteoCityMetaData.COUNTRY, meteoCity.getCountry());
			// Info is nullable here, but an empty string is stored anyway.
			cv.put(MeteoCity.MeteoCityMetaData.INFO, "");
			ret = db.insert(MeteoCity.MeteoCityMetaData.TABLE_NAME, "info", cv);	
    	}
        
        return ret;
    }
    
    public List<MeteoCity> getAllMeteoCity() {
    	List<MeteoCity> meteoCityList = new ArrayList<MeteoCity>();
    	db = getWritableDatabase();
    	Cursor cur = db.query(MeteoCity.MeteoCityMetaData.TABLE_NAME, MeteoCity.MeteoCityMetaData.COLUMNS, null, null,
                null, null, null);
    	
    	if (cur.moveToFirst()) {
            do {
            	// Arguments go to the constructor as value, city id, country, in that order; info
            	// is not read back.
            	MeteoCity meteoCity = new MeteoCity(
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.VALUE)),
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.CITYID)),
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.COUNTRY))
            			);
            	meteoCityList.add(meteoCity);
            } while (cur.moveToNext());
        }
        cur.close();
        return meteoCityList;
    }

    public MeteoCity getMeteoCity(String key) {
    	MeteoCity meteoCity = null;
    	String selection = MeteoCity.MeteoCityMetaData.CITYID + "= ?";
    	db = getWritableDatabase();
    	Cursor cur = db.query(MeteoCity.MeteoCityMetaData.TABLE_NAME, MeteoCity.MeteoCityMetaData.COLUMNS, selection, new String[]{String.valueOf(key)},
                null, null, null);
    	
    	// The last matching row wins, and null means no row; insertMeteoCity relies on that null
    	// to decide whether to insert.
    	if (cur.moveToFirst()) {
            do {
                meteoCity = new MeteoCity(
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.VALUE)),
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.CITYID)),
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.COUNTRY))
            			);
            } while (cur.moveToNext());
            
           
        }
        cur.close();
        return meteoCity;
    }
    
public MeteoCity getMeteoCityFromName(String cityName) {
    	
    	MeteoCity meteoCity = null;
        
    	StringBuilder selection = new StringBuilder(MeteoCity.MeteoCityMetaData.VALUE); 
    	// Exact match on the VALUE column, case-sensitive under SQLite's default BINARY collation;
    	// the trailing spaces in the clause have no effect.
    	selection.append("= ?  ");
    	String[] selectionArgs = new String[1];
    	// length - 1 is 0, the index of the single placeholder.
    	selectionArgs[selectionArgs.length - 1] = cityName;
    	
    	db = getWritableDatabase();
    	
    	Cursor cur = db.query(MeteoCity.MeteoCityMetaData.TABLE_NAME, MeteoCity.MeteoCityMetaData.COLUMNS, selection.toString(), selectionArgs,
                null, null, null);
    	
    	if (cur.moveToFirst()) {
            do {
                meteoCity = new MeteoCity(
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.VALUE)),
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.CITYID)),
            			cur.getString(cur.getColumnIndex(MeteoCity.MeteoCityMetaData.COUNTRY))		
            			);
             } while (cur.moveToNext());
        }
        cur.close();
        return meteoCity;
    }
    
// GPS DB crud     
    
    public long insertGps(Gps gps) {
    	
    	// Clearing the table first leaves at most one GPS row, the latest one inserted.
    	deleteGps();
    	
        db = getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put(Gps.GpsMetaData.LATITUDE, gps.getLatitude());
        cv.put(Gps.GpsMetaData.LONGITUDE, gps.getLongitude());
        cv.put(Gps.GpsMetaData.INFO, "");
        
        return db.insert(Gps.GpsMetaData.TABLE_NAME, "info", cv);
    }
    
    /**
     * Private, and only insertGps calls it.
     */
    private void deleteGps() {
    	db = getWritableDatabase();
    	db.delete(Gps.GpsMetaData.TABLE_NAME, null , null);
    }
    
    public Gps getGps() {
    	Gps gps = null;
    	db = getWritableDatabase();
    	Cursor cur = db.query(Gps.GpsMetaData.TABLE_NAME, Gps.GpsMetaData.COLUMNS, null, null,
                null, null, null);
    	
    	// The last row read wins; null when no position has been stored.
    	if (cur.moveToFirst()) {
            do {
                gps = new Gps(
            			cur.getString(cur.getColumnIndex(Gps.GpsMetaData.LATITUDE)),
            			cur.getString(cur.getColumnIndex(Gps.GpsMetaData.LONGITUDE))
            			);
            } while (cur.moveToNext());
        }
         
        cur.close();
        
        return gps;
    }
}
