/*
 * Keeps the ad campaigns listed by one JSON endpoint in memory, keyed by campaign id, and mirrors
 * them in a campaign folder on disk. The constructor reloads the last saved response in scanning
 * mode. updateDatas fetches a fresh response, merges its "al" array and saves it. A merge parses
 * each entry with Gson, merges it into an existing campaign or adds a new one, drops campaigns and
 * files no longer listed, then starts an update on each stale campaign. Each campaign reports back
 * through onDataUpdated, which counts down mCountDatasToUpdate and calls updateComplete at zero;
 * the query methods then pick campaigns by track or id.
 */
package com.fennelor.sync2ad;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsCampaignsManager extends Sync2AdDatasManager<AdsCampaign> implements Sync2AdUpdateDataListener {


    private static final String TAG = AdsCampaignsManager.class.getName();


    /**
     * Filled by mergeDatas and pruned by removeObsoleteCampaigns; every query method reads from
     * this map.
     */
    private HashMap<String, AdsCampaign> mActiveCampaignList;
    /**
     * Holds only campaigns queued by a non-scanning merge, and is cleared when the last of them
     * reports back.
     */
    private ArrayList<AdsCampaign>mCampaignsToUpdate;

    /**
     * Reset at the start of each merge and set once any updated campaign reports
     * needToRefreshTracks; it then stays true until the next merge.
     */
    private boolean mNeedToRefreshTracks;
    /**
     * The first campaign in the merged array's order whose isSurfaced is true, or null if none is.
     */
    private AdsCampaign mCurrentCampaignSurfacable;

    public AdsCampaignsManager(Context ctx, URL endPoint) {
        super(ctx, endPoint);
        mCampaignsToUpdate = new ArrayList<>();
        mActiveCampaignList = new HashMap<>();
        init();
    }


    private void init(){

        // Drops the leading character of the URL's file part, so an endpoint path
        // "/campaigns.json" gives "campaigns.json". The same name is used to save and to protect
        // the response file.
        String filename = mEndPoint.getFile().substring(1,mEndPoint.getFile().length());
        String pathFile = AdsUtils.getCampaignPath(mContext) + filename;

        if (AdsUtils.fileExists(pathFile)){
             JSONObject obj = AdsUtils.readJsonFromFile(pathFile);

            if (obj != null){
                try {
                    JSONArray datas = obj.getJSONArray("al");
                    // Scanning mode makes parse call init on each campaign and queues none for
                    // update. With the list freshly created, the merge therefore ends by calling
                    // updateComplete.
                    this.mergeDatas(datas, true);

                } catch (JSONException e) {
                    AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                }
            }
        }



    }

    @Override
    protected void printStatus(){

        AdsUtils.Log(Log.INFO, TAG, "-----------CAMPAIGNS----------------");
        AdsUtils.Log(Log.INFO, TAG, "Active campaigns number : " + mActiveCampaignList.size());
        for (Map.Entry<String, AdsCampaign> entry : mActiveCampaignList.entrySet()) {
            AdsCampaign campaign = entry.getValue();

            AdsUtils.Log(Log.INFO, TAG, "Campaign id : " + campaign.getCampaignId() + ",icc : " + campaign.isComplete);
        }

    }
    /**
     * Deletes disk entries and in-memory campaigns whose id is not among the ids just merged.
     */
    private void removeObsoleteCampaigns(ArrayList<String>  idsCampaignActive){

        Iterator<Map.Entry<String, AdsCampaign>> it =  mActiveCampaignList.entrySet().iterator();
        boolean found;


        //remove inactive campaign  files on disk
        File dir = new File(AdsUtils.getCampaignPath(mContext));
        // The filter leaves the saved endpoint response out of the list, so that file is never
        // deleted here even though its name is not a campaign id.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File fileToCheck) {
                String filename = mEndPoint.getFile().substring(1,mEndPoint.getFile().length());
                return !fileToCheck.getName().equals(filename);
            }
        });

        // listFiles returns null when the folder is missing or is not a directory.
        if (files != null && files.length > 0) {
            for (File f : files){
                found = false;
                String name = f.getName();
                for (String id : idsCampaignActive){
                    if (name.equals(id)){
                        found = true;
                        break;
                    }
                }

                // remove it because it's obsolete
                if (!found){
                    AdsUtils.removeFileOrDirectory(f.getPath());
                }
            }
        }

        // remove inactive campaign in ram
        while(it.hasNext()) {
            Map.Entry<String, AdsCampaign> entry = it.next();

            found = false;

            for (String id : idsCampaignActive){
                if (entry.getKey().equals(id)){
                    found = true;
                    break;
                }
            }

            // remove it because it's obsolete
            if (!found){
                AdsCampaign cmp = entry.getValue();
                cmp.destroy();
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the map.
                it.remove();
            }
        }
    }


    @Override
    protected void mergeDatas(JSONArray datas, boolean isScanning) {

        AdsUtils.Log(Log.DEBUG, TAG, "campaigns datas are merging");

        AdsCampaign remoteCampaign;
        int size = datas.length();
        // Cleared before the loop so it reflects only the array being merged.
        mCurrentCampaignSurfacable = null;
        ArrayList<String>idsCampaignActive = new ArrayList<>();

        // Zeroed here and set again after pruning, once the queue is known.
        mCountDatasToUpdate = 0;
        mNeedToRefreshTracks = false;

        for (int i = 0; i < size; i++) {

            try {
                // A failed parse skips the entry before its id is recorded, so an in-memory
                // campaign with that id is removed as obsolete below.
                remoteCampaign = parse(datas.getJSONObject(i), isScanning);

                String id = remoteCampaign.getCampaignId();
                idsCampaignActive.add(id);

                AdsCampaign campaignInRam = mActiveCampaignList.get(id);

                if (campaignInRam != null) {
                    AdsUtils.Log(Log.DEBUG, TAG, "campaign id: " + id + " is in ram");
                    // The in-memory object is kept and the parsed copy is merged into it.
                    campaignInRam.merge(remoteCampaign);

                } else {
                    AdsUtils.Log(Log.DEBUG, TAG, "campaign id: " + id + " not in ram");
                    campaignInRam = remoteCampaign;

                    mActiveCampaignList.put(id,campaignInRam);
                }

                if (campaignInRam.needUpdate()) {
                    // While scanning, stale campaigns are left unqueued and no network update
                    // starts.
                    if (!isScanning) {
                        AdsUtils.Log(Log.DEBUG, TAG, "campaign id: " + id + " need update");
                        mCampaignsToUpdate.add(campaignInRam);
                    }

                }
                if (mCurrentCampaignSurfacable == null) {

                    if(campaignInRam.isSurfaced){
                        mCurrentCampaignSurfacable = campaignInRam;
                    }

                }
            }
            catch (DataParsingException | JSONException e) {
                AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
            }
        }
        // Runs after the loop because it needs the complete list of ids.
        removeObsoleteCampaigns(idsCampaignActive);

        // The count is set before any update starts, so onDataUpdated can count down even if a
        // campaign reports back during its update call.
        mCountDatasToUpdate = mCampaignsToUpdate.size();

        if (mCampaignsToUpdate.size() > 0) {

            for (AdsCampaign cmp : mCampaignsToUpdate) {
                cmp.update();
            }

        }
        else {

            // Nothing to wait for, so completion is signalled at once.
            updateComplete();
        }

    }

    @Override
    protected void destroy() {

        // After this the collections are null, so no other method of this manager may be called.
        super.destroy();
        clearActiveCampaignList();
        mActiveCampaignList = null;

        mCampaignsToUpdate.clear();
        mCampaignsToUpdate = null;

        mCurrentCampaignSurfacable = null;
    }

    @Override
    protected void updateDatas() {

        AdsUtils.Log(Log.DEBUG, TAG, "update campaigns datas");

        // Captured so the anonymous listener can call the manager's methods.
        final AdsCampaignsManager manager = this;
        mRequest =  new Sync2AdJsonRequest(mEndPoint,
                new Sync2AdRequestResponseListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        String errorMsg = "";
                        if (response != null) {

                            AdsUtils.Log(Log.INFO, TAG, "campaigns datas downloaded successfully");
                            try {
                                // Merging comes before saving, so a response without an "al" array
                                // throws before the write and the previously saved file stays as
                                // it was.
                                manager.mergeDatas(response.getJSONArray("al"), false);

                                //save json to disk
                                 String filename = mEndPoint.getFile().substring(1,mEndPoint.getFile().length());
                                 AdsUtils.writeJsonToFile(AdsUtils.getCampaignPath(mContext)+filename,response);

                                 mIsOnError = false;
                            } catch (JSONException e) {
                                mIsOnError = true;
                                errorMsg = e.getMessage();
                                AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                            }

                        } else {
                            mIsOnError = true;
                            errorMsg = "campaigns json is null";
                            AdsUtils.Log(Log.ERROR, TAG, "campaigns datas downloaded with error. response is null");
                        }

                        // Only errors are reported here; on success, completion comes from
                        // mergeDatas or onDataUpdated.
                        if (mIsOnError){
                            manager.updateError(errorMsg);
                        }


                    }


                    @Override
                    public void onError(String error) {

                        mIsOnError = true;
                        AdsUtils.Log(Log.ERROR, TAG, "campaigns datas on error, message: " + error);
                        manager.updateError(error);

                    }
                }
        );


        mRequest.executeRequest();


    }



    @Override
    protected AdsCampaign parse(JSONObject obj, boolean isScanning) throws DataParsingException {

        try {

            // A new Gson is built on each call, with a custom deserializer for
            // AdsCampaignPositions.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(AdsCampaignPositions.class, new AdsCampaignPositionsDeserializer())
                    .create();


            JsonParser parser = new JsonParser();
            JsonElement e = parser.parse(obj.toString());

            AdsCampaign cmp = gson.fromJson(e, AdsCampaign.class);

            // Registers this manager so the campaign's own update reports back through
            // onDataUpdated.
            cmp.setDataUpdateListener(this);
            cmp.setContext(mContext);

            // Only campaigns loaded from disk are initialised here; downloaded ones are updated
            // instead when stale.
            if (isScanning){
                cmp.init();
            }
            return cmp;
        }
        catch (JsonSyntaxException | NullPointerException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
            // Rethrown as DataParsingException, which mergeDatas catches and logs for the single
            // entry.
            throw new DataParsingException(e, e.getMessage());
        }

    }


    protected void clearActiveCampaignList(){

        AdsUtils.Log(Log.DEBUG, TAG, "clear campaigns");

        for (Map.Entry<String, AdsCampaign> entry : mActiveCampaignList.entrySet()) {
            AdsCampaign campaign = entry.getValue();
            campaign.destroy();
        }
        mActiveCampaignList.clear();

    }


    /**
     * Walks the track's associated ids in order and returns the first campaign that is in memory,
     * complete and below its objectives, or null. Example: ids ["a","b"], where "a" is complete
     * but has reached its objectives and "b" is complete, returns "b".
     */
    protected AdsCampaign getActiveCampaignForTrack(AdsTrack track){

        AdsCampaign campaign = null;
        if (track != null) {

            for (int i = 0; i < track.associatedCampaigns.size(); i++) {
                AdsCampaign cmp = mActiveCampaignList.get(track.associatedCampaigns.get(i));

                if (cmp != null){
                    if (cmp.isComplete && !cmp.objectivesReached()) {
                        campaign = cmp;
                        break;
                    }
                }
            }

        }

        return campaign;

    }

    /**
     * The selection depends only on each campaign's isActive; the order follows the HashMap and is
     * not defined.
     */
    protected ArrayList<AdsCampaign> getActiveCampaigns(){

        ArrayList<AdsCampaign> list = new ArrayList<>();

        for (Map.Entry<String, AdsCampaign> entry : mActiveCampaignList.entrySet()) {
            AdsCampaign cmp = entry.getValue();
            if (cmp.isActive()) {
                list.add(cmp);
            }
        }
        return list;

    }



    /**
     * Unlike getActiveCampaignForTrack, keeps every complete campaign, including those whose
     * objectives are reached, in the track's order.
     */
    protected ArrayList<AdsCampaign> getCampaignsForTrack(AdsTrack track){

        ArrayList<AdsCampaign> campListByTrack = new ArrayList<>();

        if (track != null) {

            for (int i = 0; i < track.associatedCampaigns.size(); i++) {
                AdsCampaign cmp = mActiveCampaignList.get(track.associatedCampaigns.get(i));

                if (cmp != null){
                    if (cmp.isComplete){
                        campListByTrack.add(cmp);
                    }
                }
            }

        }

        return campListByTrack;

    }

    protected AdsCampaign getCampaignById(String id){
        return mActiveCampaignList.get(id);
    }

    /**
     * Set by the last merge; null before any merge or when no campaign was surfaced.
     */
    protected AdsCampaign getFirstCampaignSurfacable(){
        return mCurrentCampaignSurfacable;
    }

    protected boolean needToRefreshTracks(){
        return mNeedToRefreshTracks;
    }


    @Override
    public void onDataUpdated(Sync2AdData data) {

        // Assumes every reporter is an AdsCampaign; the cast throws for any other type.
        AdsUtils.Log(Log.DEBUG, TAG, "campaign id: " + ((AdsCampaign) data).campaignId + " updated");

        if (!mNeedToRefreshTracks){
            if (((AdsCampaign) data).needToRefreshTracks()){
                mNeedToRefreshTracks = true;
            }
        }

        // Example: three queued campaigns set the count to 3, and the third callback brings it to
        // 0, which clears the queue and signals completion.
        mCountDatasToUpdate --;
        if (mCountDatasToUpdate == 0){
            mCampaignsToUpdate.clear();
            updateComplete();
        }
    }
}
