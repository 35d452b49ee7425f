/*
 * Loads, caches and downloads the track list and each track's samples. The constructor merges the
 * cached JSON in scanning mode, which initializes tracks without downloading. updateDatas fetches
 * the list, writes it to the cache, and merges it with downloads allowed. Tracks that need data
 * update themselves, and each one reports back through onDataUpdated; the manager completes once
 * all have reported.
 */
package com.fennelor.sync2ad;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the tracks ({"tl":[track,...]}) and their sample sheets, cached under tracks/.
 */
public class AdsTracksManager extends Sync2AdDatasManager<AdsTrack> implements Sync2AdUpdateDataListener {

    private static final String TAG = AdsTracksManager.class.getName();

    private HashMap<String, AdsTrack> mTracks = new HashMap<>();

    public AdsTracksManager(Context ctx, URL endPoint) {
        super(ctx, endPoint);
        // Cache file is the tracks folder plus the endpoint's file without its leading slash;
        // "/api/tracks.json" becomes "api/tracks.json" there.
        String path = AdsUtils.getTracksPath(mContext) + mEndPoint.getFile().substring(1);
        if (AdsUtils.fileExists(path)) {
            JSONObject obj = AdsUtils.readJsonFromFile(path);
            if (obj != null) {
                try {
                    mergeDatas(obj.getJSONArray("tl"), true);
                } catch (JSONException e) {
                    AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    protected void mergeDatas(JSONArray datas, boolean isScanning) {
        ArrayList<AdsTrack> tracksToUpdate = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < datas.length(); i++) {
            try {
                // A track that fails to parse is logged and skipped; its id is then missing from
                // ids, so a cached track with that id is removed below.
                AdsTrack remoteTrack = parse(datas.getJSONObject(i), isScanning);
                AdsTrack track = mTracks.get(remoteTrack.trackId);
                if (track != null) {
                    track.merge(remoteTrack);
                } else {
                    track = remoteTrack;
                    // Only new tracks get their frames linked to them; merged tracks keep their
                    // existing links.
                    track.setParentToTimeFrame();
                    mTracks.put(track.trackId, track);
                }
                ids.add(track.trackId);
                // Scanning the cache never starts downloads.
                if (!isScanning && track.needUpdate()) {
                    tracksToUpdate.add(track);
                }
            } catch (DataParsingException | JSONException e) {
                AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
            }
        }

        // The iterator removes entries safely while the map is being walked; each dropped track
        // also loses its folder on disk.
        Iterator<Map.Entry<String, AdsTrack>> it = mTracks.entrySet().iterator();
        while (it.hasNext()) {
            AdsTrack track = it.next().getValue();
            if (!ids.contains(track.trackId)) {
                AdsUtils.removeFileOrDirectory(AdsUtils.getTracksPath(mContext) + track.trackId);
                track.clear();
                track.destroy();
                it.remove();
            }
        }

        // The count is set before any update starts, and onDataUpdated brings it down to 0; with
        // nothing to download, the merge completes at once.
        mCountDatasToUpdate = tracksToUpdate.size();
        if (tracksToUpdate.isEmpty()) {
            updateComplete();
        } else {
            for (AdsTrack track : tracksToUpdate) {
                track.update();
            }
        }
    }

    @Override
    protected void printStatus() {
        AdsUtils.Log(Log.INFO, TAG, "-----------TRACKS----------------");
        for (AdsTrack track : mTracks.values()) {
            AdsUtils.Log(Log.INFO, TAG, "Track id : " + track.trackId + ", samples : " + track.samples.size());
        }
    }

    @Override
    protected void updateDatas() {
        final AdsTracksManager manager = this;
        mRequest = new Sync2AdJsonRequest(mEndPoint, new Sync2AdRequestResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    manager.updateError("tracks json is null");
                    return;
                }
                try {
                    JSONArray datas = response.getJSONArray("tl");
                    // The cache is written only after "tl" is found, so a response without it
                    // leaves the old cache in place.
                    AdsUtils.writeJsonToFile(AdsUtils.getTracksPath(mContext) + mEndPoint.getFile().substring(1), response);
                    manager.mergeDatas(datas, false);
                } catch (JSONException e) {
                    manager.updateError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                AdsUtils.Log(Log.ERROR, TAG, "tracks datas on error, message: " + error);
                manager.updateError(error);
            }
        });
        mRequest.executeRequest();
    }

    @Override
    protected AdsTrack parse(JSONObject obj, boolean isScanning) throws DataParsingException {
        try {
            // Gson errors and null pointers both become a DataParsingException; only tracks read
            // from the cache are initialized here.
            AdsTrack track = new Gson().fromJson(new JsonParser().parse(obj.toString()), AdsTrack.class);
            track.setDataUpdateListener(this);
            track.setContext(mContext);
            if (isScanning) {
                track.init();
            }
            return track;
        } catch (JsonSyntaxException | NullPointerException e) {
            throw new DataParsingException(e, e.getMessage());
        }
    }

    @Override
    public void onDataUpdated(Sync2AdData data) {
        mCountDatasToUpdate--;
        if (mCountDatasToUpdate == 0) {
            updateComplete();
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        for (AdsTrack track : mTracks.values()) {
            track.clear();
        }
        mTracks.clear();
    }

    /**
     * Returns the map's live values view, so later merges show through it.
     */
    protected Collection<AdsTrack> getTracks() {
        return mTracks.values();
    }
}
