/*
 * Holds the SDK settings that Gson reads from the server. The field initializers are the defaults
 * a fresh parse keeps when a key is absent. merge overwrites every field of the kept copy with the
 * fresh one and records whether the campaign and track versions moved. campaignsNeedUpdate and
 * tracksNeedUpdate expose those two flags.
 */
package com.fennelor.sync2ad;

import com.google.gson.annotations.SerializedName;

/**
 * SDK settings served as JSON. Merging a fresh copy flags campaigns and tracks for an update when
 * their versions changed; a copy that was never merged needs both.
 */
public class Sync2AdSettings {

    /**
     * Compared in merge: any change, up or down, flags campaigns for an update.
     */
    @SerializedName("campaignsVersion")
    private int mCampaignsVersion;

    /**
     * Compared in merge in the same way, and flags tracks for an update.
     */
    @SerializedName("tracksVersion")
    private int mAudioTracksVersion;

    @SerializedName("updateIntervalFG")
    private int mUpdateIntervalSecInForeground = 60;

    /**
     * The default of 86400 seconds is one day, against 60 seconds in the foreground.
     */
    @SerializedName("updateIntervalBG")
    private int mUpdateIntervalSecInBackground = 86400;

    @SerializedName("threshold")
    private float mThreshold = 0.775F;

    @SerializedName("eventValidity")
    private int mEventValidity = 60;

    @SerializedName("streamRegion")
    private String mStreamRegion;

    @SerializedName("streamName")
    private String mStreamName;

    @SerializedName("cognito")
    private Sync2AdCognitoDatas mCognitoDatas;

    @SerializedName("trackingId")
    private String mTrackingId;

    /**
     * An int in the JSON, not a boolean; the default is 1.
     */
    @SerializedName("backgroundDetection")
    private int mEnableBackgroundAppDetection = 1;

    @SerializedName("cappingInterval")
    private int mCappingInterval;

    @SerializedName("cappingDelta")
    private int mCappingDelta;

    @SerializedName("cappingMaxSurface")
    private int mCappingMaxSurface;

    @SerializedName("s2aCappingInterval")
    private int mS2aCappingInterval;

    @SerializedName("s2aCappingDelta")
    private int mS2aCappingDelta;

    @SerializedName("s2aCappingMaxSurface")
    private int mS2aCappingMaxSurface;

    @SerializedName("appName")
    private String mAppName;

    @SerializedName("delayBeforePush")
    private int mDelayBeforePush;

    @SerializedName("debug")
    private Sync2AdSettingsDebug mDebug;

    @SerializedName("log")
    private boolean mLogEnable;

    /**
     * Transient, so Gson neither reads nor writes them. Both start true and only merge changes
     * them.
     */
    private transient boolean mCampaignsNeedUpdate = true;
    private transient boolean mTracksNeedUpdate = true;

    /**
     * The flags are computed before the versions are copied, since copying first would make every
     * comparison equal. Example: with kept campaignsVersion 3, a fresh 4 gives true and a fresh 3
     * gives false.
     */
    protected void merge(Sync2AdSettings s) {
        mCampaignsNeedUpdate = s.mCampaignsVersion != mCampaignsVersion;
        mTracksNeedUpdate = s.mAudioTracksVersion != mAudioTracksVersion;
        mCampaignsVersion = s.mCampaignsVersion;
        mAudioTracksVersion = s.mAudioTracksVersion;
        // Every other field is replaced even when the fresh value is null or a default, so a key
        // missing from a later response resets the kept value to the class default.
        mUpdateIntervalSecInForeground = s.mUpdateIntervalSecInForeground;
        mUpdateIntervalSecInBackground = s.mUpdateIntervalSecInBackground;
        mThreshold = s.mThreshold;
        mEventValidity = s.mEventValidity;
        mStreamRegion = s.mStreamRegion;
        mStreamName = s.mStreamName;
        // The cognito and debug objects are taken by reference from the fresh copy, not copied.
        mCognitoDatas = s.mCognitoDatas;
        mTrackingId = s.mTrackingId;
        mEnableBackgroundAppDetection = s.mEnableBackgroundAppDetection;
        mCappingInterval = s.mCappingInterval;
        mCappingDelta = s.mCappingDelta;
        mCappingMaxSurface = s.mCappingMaxSurface;
        mS2aCappingInterval = s.mS2aCappingInterval;
        mS2aCappingDelta = s.mS2aCappingDelta;
        mS2aCappingMaxSurface = s.mS2aCappingMaxSurface;
        mAppName = s.mAppName;
        mDelayBeforePush = s.mDelayBeforePush;
        mDebug = s.mDebug;
        mLogEnable = s.mLogEnable;
    }

    /**
     * Drops only the two nested objects, so their getters return null afterwards while the scalar
     * fields keep their values.
     */
    protected void destroy() {
        mCognitoDatas = null;
        mDebug = null;
    }

    protected boolean campaignsNeedUpdate() {
        return mCampaignsNeedUpdate;
    }

    protected boolean tracksNeedUpdate() {
        return mTracksNeedUpdate;
    }

    public int getmCampaignsVersion() {
        return mCampaignsVersion;
    }

    public int getmAudioTracksVersion() {
        return mAudioTracksVersion;
    }

    public int getmUpdateIntervalSecInForeground() {
        return mUpdateIntervalSecInForeground;
    }

    public int getmUpdateIntervalSecInBackground() {
        return mUpdateIntervalSecInBackground;
    }

    public float getmThreshold() {
        return mThreshold;
    }

    public int getmEventValidity() {
        return mEventValidity;
    }

    public String getmStreamRegion() {
        return mStreamRegion;
    }

    public String getmStreamName() {
        return mStreamName;
    }

    public Sync2AdCognitoDatas getmCognitoDatas() {
        return mCognitoDatas;
    }

    public String getmTrackingId() {
        return mTrackingId;
    }

    public int getmEnableBackgroundAppDetection() {
        return mEnableBackgroundAppDetection;
    }

    public int getmCappingInterval() {
        return mCappingInterval;
    }

    public int getmCappingDelta() {
        return mCappingDelta;
    }

    public int getmCappingMaxSurface() {
        return mCappingMaxSurface;
    }

    public int getmS2aCappingInterval() {
        return mS2aCappingInterval;
    }

    public int getmS2aCappingDelta() {
        return mS2aCappingDelta;
    }

    public int getmS2aCappingMaxSurface() {
        return mS2aCappingMaxSurface;
    }

    public String getmAppName() {
        return mAppName;
    }

    public int getmDelayBeforePush() {
        return mDelayBeforePush;
    }

    public Sync2AdSettingsDebug getmDebug() {
        return mDebug;
    }

    public boolean hasLogEnable() {
        return mLogEnable;
    }
}
