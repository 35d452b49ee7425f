/*
 * Holds one ad campaign's server settings and capping limits, plus a local list of surfacing
 * events used to decide whether the campaign may be shown again. update() fetches the definition
 * JSON and picks the package entry for this device type. It merges or stores that entry, saves the
 * response as index.json, and then either downloads and unzips the content package through
 * updateContent() or notifies the data-update listener directly. Every completion path, success or
 * error, ends in onDataUpdated. init() rebuilds the definition from the saved index.json without
 * any network call. The capping checks all read the filtered event list and treat its last element
 * as the newest event.
 */
package com.fennelor.sync2ad;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsCampaign extends Sync2AdData {

    private static final String TAG = AdsCampaign.class.getName();

    /**
     * Keys read from each entry of the definition's package array; the device codes choose which
     * entry getContentDefinition returns.
     */
    protected final static String FIELD_DEVICE = "d";
    protected final static String FIELD_PACKAGES = "pkg";
    protected final static String DEVICE_ALL = "ALL";
    protected final static String DEVICE_SMARTPHONE = "AND_SP";
    protected final static String DEVICE_TABLET = "AND_TAB";
    protected final static String DEVICE_DEFAULT = "DEFAULT";

    /**
     * Gson fills these fields from the short JSON keys named in each annotation.
     */
    @SerializedName("i")
    protected String campaignId;

    @SerializedName("n")
    protected String campaignName;

    @SerializedName("cu")
    protected URL definitionUrl;

    @SerializedName("is")
    protected boolean isSurfaced;

    @SerializedName("ic")
    protected boolean isAppCapped;

    @SerializedName("pt")
    protected String pushType;

    /**
     * Capping limits. A value of 0 turns off the matching check: cappingSurfaceMax in
     * maxSurfaceReached, cappingMaxSurfacePerInterval in underPeriodicitySurface, and
     * cappingMinDeltaIntervalForSurface whenever it is not positive.
     */
    @SerializedName("ccis")
    protected int cappingIntervalInSeconds;

    @SerializedName("ccsm")
    protected int cappingSurfaceMax;

    @SerializedName("ccmspi")
    protected int cappingMaxSurfacePerInterval;

    @SerializedName("ccmdifs")
    private int cappingMinDeltaIntervalForSurface;

    /**
     * merge() compares this date with the incoming one to decide whether the campaign needs a new
     * update.
     */
    @SerializedName("clu")
    protected Date contentLastUpdated;

    @SerializedName("alu")
    protected Date lastUpdated;

    @SerializedName("nm")
    protected String notificationMessage;

    /**
     * Transient fields are skipped by Gson; mDefinition stays null until init() or a successful
     * update() sets it.
     */
    private transient AdsCampaignDefinition mDefinition;

    private transient ArrayList<Sync2AdEvent> mEventList = new ArrayList<>();

    protected transient String trigMode;
    /**
     * Becomes true once a definition is loaded and popup.html exists locally, or a package was
     * unzipped; isActive() depends on it.
     */
    protected transient boolean isComplete = false;

    /**
     * Set when completeness changes, cleared at the start of update(), and read through
     * needToRefreshTracks().
     */
    private transient boolean mNeedRefreshTracks = false;

    /**
     * With onlyInactive false this returns the non-notification events; with true it returns the
     * inactive events of any kind, notifications included. Order is kept, and a
     * NullPointerException, for example from a null event list, yields an empty list.
     */
    private ArrayList<Sync2AdEvent> getEventListFiltered(boolean onlyInactive) {

        ArrayList<Sync2AdEvent> filteredList;

        try {
            filteredList = new ArrayList<>();

            if(onlyInactive == false) {

                for (Sync2AdEvent evt : mEventList) {
                    if(evt.isNotif() == false) {
                        filteredList.add(evt);
                    }
                }
            } else {
                for (Sync2AdEvent evt : mEventList) {
                    if(evt.isActive() == false) {
                        filteredList.add(evt);
                    }
                }
            }

        } catch (NullPointerException e) {
            filteredList = new ArrayList<>();
        }

        return filteredList;
    }

    /**
     * check if max surface has been reached
     *
     * @param onlyInactive
     * @return
     */
    private boolean maxSurfaceReached(boolean onlyInactive) {

        ArrayList<Sync2AdEvent> list = getEventListFiltered(onlyInactive);

        // check max surface
        return (list.size() >= cappingSurfaceMax) && cappingSurfaceMax != 0;
    }

    /**
     * update the campaign package
     */
    private void updateContent() {
        AdsUtils.Log(Log.DEBUG, TAG, "update package campaign id: " + campaignId);

        final AdsCampaign campaign = this;

        // Needs mDefinition to be non-null, because the package URL comes from it.
        Sync2AdByteRequest request = new Sync2AdByteRequest(mDefinition.u,
                new Sync2AdRequestResponseListener<byte[]>() {

                    @Override
                    public void onSuccess(byte[] response) {
                        AdsUtils.Log(Log.INFO, TAG, "package campaign id: " + campaignId + " downloaded successfully");

                        // Clearing the flag means the next update() downloads again only if the
                        // package URL changes or popup.html is still missing.
                        mDefinition.mNeedUpdate = false;

                        String cmpFolder = AdsUtils.getCampaignPath(mContext) + campaignId + "/package/";

                        String zipPath = cmpFolder + "content.zip";

                        // The folder is created only when no zip is present; a mkdirs failure,
                        // such as an already existing folder, is only logged.
                        if (!AdsUtils.fileExists(zipPath)) {
                            // if the path does not exist create it
                            if (new File(cmpFolder).mkdirs()) {
                                AdsUtils.Log(Log.DEBUG, TAG, cmpFolder + " folder created");
                            } else {
                                AdsUtils.Log(Log.DEBUG, TAG, cmpFolder + " folder did not create");
                            }
                        }

                        AdsUtils.writeToFile(zipPath, response);

                        // A successful unzip is expected to place popup.html in this folder, which
                        // getContentStorageUrl() then finds.
                        if (AdsUtils.unpackZip(cmpFolder, zipPath)) {
                            AdsUtils.Log(Log.INFO, TAG, "package campaign id: " + campaignId + " unzipped successfully");

                            Sync2AdUniversalTracker.Track(
                                    Sync2AdUniversalTracker.TrackingType.onPackageDownloaded,
                                    AdsManager.getInstance().mSettingsManager.getTrackingId(),
                                    new Sync2AdTrackingParameters(campaign));

                            // delete the zip
                            AdsUtils.removeFileOrDirectory(zipPath);

                            // State is set before the listener is called, so the listener sees the
                            // campaign as complete.
                            campaign.isComplete = true;
                            campaign.mNeedRefreshTracks = true;
                            campaign.mDataUpdateListener.onDataUpdated(campaign);
                        } else {
                            // the campaigns update still ends, as on a failed download
                            campaign.mDataUpdateListener.onDataUpdated(campaign);
                        }

                    }

                    @Override
                    public void onError(String error) {
                        AdsUtils.Log(Log.ERROR, TAG, "package campaign id: " + campaignId + " is on error. message : " + error);
                        // The error path also clears the flag and still notifies the listener, so
                        // the update cycle ends.
                        mDefinition.mNeedUpdate = false;
                        campaign.mDataUpdateListener.onDataUpdated(campaign);
                    }

                });

        request.executeRequest();
    }

    /**
     * get corresponding content definition from device type
     *
     * @param response
     * @return
     */
    private JSONObject getContentDefinition(JSONObject response) {
        // Returns null when no entry matches or when the JSON lacks the package array or a device
        // key. Preference order is the exact device type, then ALL, then DEFAULT. For example, a
        // tablet given entries AND_SP and ALL gets ALL.
        JSONObject content = null;

        try {
            JSONArray contentList = response.getJSONArray(FIELD_PACKAGES);
            int size = contentList.length();

            JSONObject contents = new JSONObject();

            for (int i = 0; i < size; i++) {
                JSONObject dcontent = contentList.getJSONObject(i);

                // on récupère l'attribut du device
                String sdevice = dcontent.getString(FIELD_DEVICE);
                // Entries are keyed by device code, so a later entry with the same code replaces
                // an earlier one.
                contents.put(sdevice, dcontent);
            }

            // on recherche le package avec le device correspondant
            if (AdsUtils.isTablet(mContext)) {
                // si c'est une tablette
                if (contents.has(DEVICE_TABLET)) {
                    content = contents.getJSONObject(DEVICE_TABLET);
                }
            } else {
                if (contents.has(DEVICE_SMARTPHONE)) {
                    content = contents.getJSONObject(DEVICE_SMARTPHONE);
                }
            }

            // Android package not found check if a generic package exist
            if (content == null && contents.has(DEVICE_ALL)) {
                content = contents.getJSONObject(DEVICE_ALL);
            }

            // Generic package not found check if a default package exists
            if(content == null && contents.has(DEVICE_DEFAULT)) {
                content = contents.getJSONObject(DEVICE_DEFAULT);
            }

        } catch (JSONException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
        }

        return content;
    }

    /**
     * convert the JSON definition to a Java object
     *
     * @param data
     * @return
     */
    private AdsCampaignDefinition parseDefinition(JSONObject data) {
        // Positions need a custom deserializer; the other fields map directly.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(AdsCampaignPositions.class, new AdsCampaignPositionsDeserializer())
                .create();

        JsonElement el = new JsonParser().parse(data.toString());

        return gson.fromJson(el, AdsCampaignDefinition.class);
    }

    /**
     * init the campaign from JSON file
     */
    protected void init() {
        // Returns silently when nothing has been saved yet. Completion requires both a matching
        // package entry and popup.html on disk.
        String pathDefinition = AdsUtils.getCampaignPath(mContext) + campaignId + "/index.json";
        if (!AdsUtils.fileExists(pathDefinition)) {
            return;
        }

        JSONObject definitionObj = AdsUtils.readJsonFromFile(pathDefinition);
        if (definitionObj != null && getContentStorageUrl() != null) {

            JSONObject content = getContentDefinition(definitionObj);
            if (content != null) {
                mDefinition = parseDefinition(content);
                // Both flags are cleared so the local copy counts as current.
                mDefinition.mNeedUpdate = false;
                mNeedUpdate = false;
                isComplete = true;
            }
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
    }

    protected boolean objectivesReached() {

        return isAppCapped;
    }

    protected void addEvent(Sync2AdEvent event) {
        mEventList.add(event);
    }

    protected void removeEvent(Sync2AdEvent event) {
        mEventList.remove(event);
    }

    /**
     * Destroy all events that have expired
     *
     * @param eventValidity
     */
    protected void removeObsoleteEvent(int eventValidity) {

        // Only active events expire; inactive ones are kept. Notifications expire after 15 minutes
        // (900000 ms) and other events after eventValidity seconds, so a value of 60 gives 60000
        // ms.
        if(mEventList != null) {
            Iterator<Sync2AdEvent> it = mEventList.iterator();

            while (it.hasNext()) {

                Sync2AdEvent evt = it.next();

                long evInMs;
                if(evt.isNotif()) {
                    evInMs = 15*60*1000;
                } else {
                    evInMs = eventValidity * 1000;
                }

                if(evt.isActive()) {

                    long delta = ((new Date()).getTime()) - evt.getTimestamp();

                    if(delta > evInMs) {

                        try {
                            // The event is destroyed and then removed through the iterator, which
                            // allows removal during the loop. Any listed exception is logged and
                            // the loop continues.
                            evt.destroy();

                            it.remove();

                        } catch (ConcurrentModificationException | IllegalStateException | UnsupportedOperationException e) {
                            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * returns true if a notification is currently displayed
     *
     * @return
     */
    protected boolean isNotifCapped() {
        // Returns true at the first event that is both active and a notification.
        for (Sync2AdEvent evt : mEventList) {
            if(evt.isActive() && evt.isNotif()) {
                return true;
            }
        }

        return false;
    }

    /**
     * check if the campaign is capped
     *
     * @param onlyInactive
     * @return
     */
    protected boolean isCampaignCapped(boolean onlyInactive) {
        // The campaign is capped if any one check fails: the total count is reached, the last
        // event is too recent, or the per-interval count is reached.
        return maxSurfaceReached(onlyInactive) ||
                underMinDeltaTimeInSec(cappingMinDeltaIntervalForSurface, onlyInactive) ||
                !underPeriodicitySurface(cappingIntervalInSeconds, cappingMaxSurfacePerInterval, onlyInactive);
    }

    /**
     * Check if the minimum delta time is reached for the surface
     * a delta of 0 is deactivated
     *
     * @param minDeltaIntervalForSurface in seconds
     * @param onlyInactive
     * @return
     */
    protected boolean underMinDeltaTimeInSec(int minDeltaIntervalForSurface, boolean onlyInactive) {

        boolean underMin = false;

        ArrayList<Sync2AdEvent> list = getEventListFiltered(onlyInactive);
        int len = list.size();

        // check min delta time
        if(len != 0) {
            // Seconds are truncated by integer division. Example: with a minimum of 30 s and the
            // last event 29.9 s ago, 29 < 30, so the campaign is capped.
            long delta = (new Date()).getTime() - list.get(len-1).getTimestamp();

            underMin = (minDeltaIntervalForSurface > 0 && (delta/1000) < minDeltaIntervalForSurface);
        }

        return underMin;
    }

    /**
     * check if the periodicity of surface is reached
     * @param intervalInSec
     * @param maxSurfacePerInterval
     * @param onlyInactive
     * @return
     */
    protected boolean underPeriodicitySurface(int intervalInSec, int maxSurfacePerInterval, boolean onlyInactive) {
        int nbSurface = getPeriodicitySurface(intervalInSec, onlyInactive);

        // check periodicity
        return maxSurfacePerInterval == 0 || nbSurface < maxSurfacePerInterval;
    }

    protected int getPeriodicitySurface(int intervalInSec, boolean onlyInactive) {

        ArrayList<Sync2AdEvent> list = getEventListFiltered(onlyInactive);
        int len = list.size();

        int nbSurface = 0;
        // Multiplying by 1000L keeps long interval values from overflowing int.
        long cappingIntervalInMs = intervalInSec*1000L;

        // Walks from newest to oldest and stops at the first event outside the window, so the
        // result is correct only if the list is in time order. Example: with a 3600 s interval and
        // events 10 min, 30 min and 2 h old, the count is 2.
        for(int i=len-1; i>=0; i--) {
            long interval = (new Date()).getTime() - list.get(i).getTimestamp();

            if(interval >= cappingIntervalInMs) {
                break;
            }

            nbSurface++;
        }

        return nbSurface;
    }

    /**
     * Returns the first active event with the id, or null when none is found.
     */
    protected Sync2AdEvent getEventById(int id) {

        Sync2AdEvent evt = null;
        if(mEventList != null) {
            int len = mEventList.size();
            for (int i = 0; i < len; i++) {
                Sync2AdEvent ret = mEventList.get(i);

                if (ret.getId() == id && ret.isActive()) {
                    evt = ret;
                    break;
                }
            }
        }

        return evt;
    }

    /**
     * update the campaign definition
     */
    @Override
    protected void update() {
        AdsUtils.Log(Log.DEBUG, TAG, "content definition campaign id: " + campaignId + " need update");
        mNeedRefreshTracks = false;

        final AdsCampaign campaign = this;

        Sync2AdJsonRequest request = new Sync2AdJsonRequest(definitionUrl,
                new Sync2AdRequestResponseListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        if(response != null) {
                            AdsUtils.Log(Log.DEBUG, TAG, "content definition campaign id: " + campaignId + " downloaded successfully");

                            JSONObject content = getContentDefinition(response);
                            if(content != null) {
                                AdsCampaignDefinition def = parseDefinition(content);
                                // An existing definition is updated in place, so its download flag
                                // is set when the URL changes. A fresh definition keeps its
                                // default true flag, which triggers the first download.
                                if(mDefinition != null) {
                                    mDefinition.merge(def);
                                } else {
                                    mDefinition = def;
                                }

                                // An incomplete campaign becomes complete here only if popup.html
                                // already exists; otherwise updateContent() completes it.
                                if(!isComplete) {
                                    if(getContentStorageUrl() != null) {
                                        isComplete = true;
                                        mNeedRefreshTracks = true;
                                    }
                                }
                            } else {
                                // No package for this device leaves the campaign incomplete and
                                // requests a tracking refresh.
                                AdsUtils.Log(Log.DEBUG, TAG, "no package found for campaign id: " + campaignId);
                                isComplete = false;
                                mNeedRefreshTracks = true;
                            }

                            // The full response is saved even without a matching entry, so init()
                            // can reread it later.
                            AdsUtils.writeJsonToFile(AdsUtils.getCampaignPath(mContext) + campaignId + "/index.json", response);

                            // update content
                            if (mDefinition != null && (mDefinition.mNeedUpdate || getContentStorageUrl() == null)) {
                                AdsUtils.Log(Log.DEBUG, TAG, "package campaign id: " + campaignId + " need update");
                                updateContent();
                            } else {
                                mDataUpdateListener.onDataUpdated(campaign);
                            }
                        } else {
                            AdsUtils.Log(Log.ERROR, TAG, "content definition campaign id: " + campaignId + " downloaded with error. response is null");
                            mDataUpdateListener.onDataUpdated(campaign);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        mDataUpdateListener.onDataUpdated(campaign);
                    }

                });

        request.executeRequest();

        // Cleared as soon as the request is dispatched, before any response arrives.
        mNeedUpdate = false;
    }

    @Override
    protected void merge(Sync2AdData data) {
        AdsUtils.Log(Log.DEBUG, TAG, "campaign id: " + campaignId + " is merging");

        // Expects an AdsCampaign. A newer contentLastUpdated marks this campaign for update.
        // campaignId and the local state are kept as they are.
        AdsCampaign cmp = (AdsCampaign)data;

        if(cmp.contentLastUpdated.after(contentLastUpdated)) {
            mNeedUpdate = true;
        }

        lastUpdated = cmp.lastUpdated;
        contentLastUpdated = cmp.contentLastUpdated;
        campaignName = cmp.campaignName;
        cappingIntervalInSeconds = cmp.cappingIntervalInSeconds;
        cappingSurfaceMax = cmp.cappingSurfaceMax;
        cappingMaxSurfacePerInterval = cmp.cappingMaxSurfacePerInterval;
        cappingMinDeltaIntervalForSurface = cmp.cappingMinDeltaIntervalForSurface;
        pushType = cmp.pushType;
        isAppCapped = cmp.isAppCapped;
        isSurfaced = cmp.isSurfaced;
        definitionUrl = cmp.definitionUrl;
        notificationMessage = cmp.notificationMessage;
    }

    protected AdsCampaignDefinition getDefinition() {
        return mDefinition;
    }

    protected boolean isActive() {
        return (isComplete && !objectivesReached());
    }

    protected URL getContentStorageUrl() {
        URL url = null;

        try {
            // Builds a file URL to popup.html only when it exists; otherwise the method returns
            // null.
            String path = AdsUtils.getCampaignPath(mContext) + campaignId + "/package/popup.html";
            if(AdsUtils.fileExists(path)) {
                File f = new File(path);
                url = f.toURI().toURL();
            }

        } catch (MalformedURLException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
        }

        return url;
    }

    protected String getContentRemoteUrl() {
        // These getters need mDefinition to be set by init() or update().
        return mDefinition.u.toString();
    }

    protected AdsPositions getPopupPositions() {
        return  mDefinition.pst.p;
    }

    protected AdsPositions getContentPositions() {
        return  mDefinition.pst.c;
    }

    protected boolean needToRefreshTracks() {
        return mNeedRefreshTracks;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }
}
