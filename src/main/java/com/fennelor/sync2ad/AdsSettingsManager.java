/*
 * Holds the SDK's settings object and keeps it current from a remote JSON endpoint, with a copy
 * cached on disk. The constructor loads the cached copy first, and updateDatas later fetches a
 * fresh one. A successful fetch is merged into the settings already held, or replaces them if none
 * are held, and the raw response is written back to the same cache file. The response listener
 * then reports either updateComplete or updateError. The getters read the shared mSettings field
 * and return fixed defaults while it is null, so callers can use them before any settings exist.
 */
package com.fennelor.sync2ad;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsSettingsManager extends Sync2AdDatasManager<Sync2AdSettings> {

    private final static String TAG = AdsSettingsManager.class.getName();

    /**
     * Stays null until a cache load or a download parses successfully; destroy sets it back to
     * null.
     */
    private Sync2AdSettings mSettings;

    public AdsSettingsManager(Context ctx, URL endPoint) {
        super(ctx, endPoint);
        // The flag is cleared before init runs, so loading from cache never marks the data as
        // needing an update.
        mDatasNeedUpdate = false;
        init();
    }

    protected void init() {
        // try to load settings from cache
        String filename = mEndPoint.getFile().substring(1, mEndPoint.getFile().length());
        String path = AdsUtils.getSync2AdPath(mContext) + filename;
        if (AdsUtils.fileExists(path)) {
            JSONObject obj = AdsUtils.readJsonFromFile(path);
            if (obj != null) {
                try {
                    // The cached JSON goes through the same parse as a network response, only with
                    // fromDisk set to true.
                    mSettings = parse(obj, true);
                } catch (DataParsingException e) {
                    // A corrupt cache is only logged; mSettings stays null, so the getters keep
                    // their defaults until a download succeeds.
                    AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    protected void mergeDatas(JSONArray jsonArray, boolean isFromDisk) {

    }

    @Override
    protected void printStatus() {
        if (mSettings != null) {
            AdsUtils.Log(Log.INFO, TAG, "-----------SETTINGS----------------");
            AdsUtils.Log(Log.INFO, TAG, "campaigns version : " + mSettings.getmCampaignsVersion());
            AdsUtils.Log(Log.INFO, TAG, "tracks version : " + mSettings.getmAudioTracksVersion());
            AdsUtils.Log(Log.INFO, TAG, "update interval in foreground : " + mSettings.getmUpdateIntervalSecInForeground());
            AdsUtils.Log(Log.INFO, TAG, "update interval in background : " + mSettings.getmUpdateIntervalSecInBackground());
            AdsUtils.Log(Log.INFO, TAG, "threshold : " + mSettings.getmThreshold());
            AdsUtils.Log(Log.INFO, TAG, "event validity : " + mSettings.getmEventValidity());
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        if (mSettings != null) {
            mSettings.destroy();
        }
        mSettings = null;
    }

    @Override
    public void updateDatas() {

        // The instance is captured so the anonymous listener can call parse, updateError and
        // updateComplete on this manager.
        final AdsSettingsManager manager = this;
        mRequest = new Sync2AdJsonRequest(mEndPoint, new Sync2AdRequestResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                String errorMessage = "";
                if (response != null) {
                    try {
                        Sync2AdSettings settings = manager.parse(response, false);
                        if (settings != null) {
                            if (mSettings != null) {
                                // Merging keeps the existing settings object in place rather than
                                // swapping in the new one.
                                mSettings.merge(settings);
                            } else {
                                mSettings  = settings;
                            }

                            // write settings to file
                            String filename = mEndPoint.getFile().substring(1, mEndPoint.getFile().length());
                            // The raw response is cached, not the merged result, and it goes to
                            // the same path that init reads on the next start.
                            AdsUtils.writeJsonToFile(AdsUtils.getSync2AdPath(mContext) + filename, response);
                            mIsOnError = false;
                        } else {
                            errorMessage = "parse settings error";
                            mIsOnError = true;
                        }
                    } catch (DataParsingException e) {
                        AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                        errorMessage = e.getMessage();
                        mIsOnError = true;
                    }
                } else {
                    errorMessage = "settings json is null";
                    mIsOnError = true;
                }

                // Each onSuccess ends in exactly one of updateError or updateComplete, chosen by
                // the error flag set above.
                if (mIsOnError) {
                    manager.updateError(errorMessage);
                } else {
                    manager.updateComplete();
                }
            }

            @Override
            public void onError(String error) {
                mIsOnError  = true;
                manager.updateError(error);
            }
        });

        mRequest.executeRequest();
    }

    @Override
    public Sync2AdSettings parse(JSONObject obj, boolean fromDisk) throws DataParsingException {
        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Sync2AdCognitoDatas.class, new Sync2AdCognitoDeserializer())
                    .registerTypeAdapter(Sync2AdSettingsDebug.class, new Sync2AdSettingsDebugDeserializer())
                    .create();
            JsonParser parser = new JsonParser();
            // The org.json object is serialized to text and re-parsed into a Gson tree, so the
            // registered deserializers apply to its nested cognito and debug objects.
            return gson.fromJson(parser.parse(obj.toString()), Sync2AdSettings.class);
        } catch (JsonSyntaxException | NullPointerException e) {
            throw new DataParsingException(e, e.getMessage());
        }
    }

    protected boolean tracksNeedUpdate() {
        // With no settings loaded both update checks return true, which lets the first fetch of
        // tracks and campaigns proceed.
        return mSettings == null || mSettings.tracksNeedUpdate();
    }

    protected boolean campaignsNeedUpdate() {
        return mSettings == null || mSettings.campaignsNeedUpdate();
    }

    protected String getStreamRegion() {
        return mSettings != null ? mSettings.getmStreamRegion() : "";
    }

    protected String getStreamName() {
        return mSettings != null ? mSettings.getmStreamName() : "";
    }

    protected Sync2AdCognitoDatas getCognitoDatas() {
        return mSettings != null ? mSettings.getmCognitoDatas() : null;
    }

    protected float getThreshold() {
        // Every getter below follows this pattern, returning the loaded value or a fixed fallback
        // when mSettings is null.
        return mSettings != null ? mSettings.getmThreshold() : 0.775F;
    }

    protected String getTrackingId() {
        return mSettings != null ? mSettings.getmTrackingId() : null;
    }

    protected int canDetectInBackground() {
        return mSettings != null ? mSettings.getmEnableBackgroundAppDetection() : 1;
    }

    protected int getEventValidity() {
        return mSettings != null ? mSettings.getmEventValidity() : 60;
    }

    protected int getCappingInterval() {
        return mSettings != null ? mSettings.getmCappingInterval() : 0;
    }

    protected int getCappingDelta() {
        return mSettings != null ? mSettings.getmCappingDelta() : 0;
    }

    protected int getCappingMaxSurface() {
        return mSettings != null ? mSettings.getmCappingMaxSurface() : 0;
    }

    protected int getS2ACappingInterval() {
        return mSettings != null ? mSettings.getmS2aCappingInterval() : 0;
    }

    protected int getS2ACappingMinDelta() {
        return mSettings != null ? mSettings.getmS2aCappingDelta() : 0;
    }

    protected int getS2ACappingMaxSurface() {
        return mSettings != null ? mSettings.getmS2aCappingMaxSurface() : 0;
    }

    protected String getAppName() {
        return mSettings != null ? mSettings.getmAppName() : "";
    }

    protected int getUpdateInterval(boolean foreground) {
        // Without settings, foreground gives 60 and background gives 86400.
        return foreground ? (mSettings != null ? mSettings.getmUpdateIntervalSecInForeground() : 60) : (mSettings != null ? mSettings.getmUpdateIntervalSecInBackground() : 86400);
    }

    protected int getDelayBeforePush() {
        // The stored value is multiplied by 1000, so a setting of 5 returns 5000, and no settings
        // returns 0.
        return mSettings != null ? mSettings.getmDelayBeforePush() * 1000 : 0;
    }

    protected Sync2AdSettingsDebug getSettingsDebug() {
        return mSettings != null ? mSettings.getmDebug() : null;
    }

    protected boolean hasLogEnable() {
        // Logging counts as disabled until settings are loaded.
        return mSettings != null && mSettings.hasLogEnable();
    }
}
