/*
 * Models one track as deserialized by Gson from short JSON keys, plus a list of samples rebuilt
 * from a downloaded binary sprite sheet. init and update bring the sheet file to disk, and
 * extractData splits it into samples. The mNeedUpdate flag ties these steps together: a missing or
 * unreadable file, a changed sheet URL or a failed download sets it, and a started download or a
 * successful cache load clears it. Each download attempt, whether it succeeds or fails, ends by
 * notifying mDataUpdateListener, and merge copies remote fields in while re-linking time frames to
 * this track.
 */
package com.fennelor.sync2ad;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

public class AdsTrack extends Sync2AdData {

    private final static String TAG = AdsTrack.class.getName();

    @SerializedName("ti")
    protected String trackId;

    @SerializedName("tn")
    protected String trackName;

    @SerializedName("pe")
    protected boolean profilingEnabled;

    @SerializedName("tlu")
    protected Date lastUpdated;

    @SerializedName("ssu")
    protected String remoteSpriteSheetUrl;

    @SerializedName("tt")
    protected ArrayList<AdsTimeFrame> timeTable;

    @SerializedName("ac")
    protected ArrayList<String> associatedCampaigns;

    /**
     * Gson skips transient fields, so samples are never in the JSON and are rebuilt from the
     * sprite sheet file instead.
     */
    protected transient ArrayList<AdsSample> samples = new ArrayList<>();

    private void clearSamples() {
        // Each sample is destroyed before the list is emptied.
        for (AdsSample sample : samples) {
            sample.destroy();
        }
        samples.clear();
    }

    protected void init() {
        String ssuPath = AdsUtils.getSamplesTrackPath(AdsManager.getInstance().mContext, this);
        // When the sheet is already on disk it is parsed and no download is needed; otherwise
        // mNeedUpdate keeps its current value.
        if (AdsUtils.fileExists(ssuPath)) {
            extractData();
            mNeedUpdate = false;
        }
    }

    @Override
    protected void update() {
        AdsUtils.Log(Log.DEBUG, TAG, "sprite sheet track id: " + trackId + " need update");
        try {
            final AdsTrack track = this;
            new Sync2AdByteRequest(new URL(remoteSpriteSheetUrl), new Sync2AdRequestResponseListener<byte[]>() {
                @Override
                public void onSuccess(byte[] response) {
                    AdsUtils.Log(Log.INFO, TAG, "sprite sheet track id: " + trackId + " downloaded successfully");
                    String ssuPath = AdsUtils.getSamplesTrackPath(mContext, track);
                    if (!AdsUtils.fileExists(ssuPath)) {
                        // The directory is created from the tracks path and the trackId before the
                        // write, so the sheet file can be created inside it.
                        new File(AdsUtils.getTracksPath(mContext) + track.trackId).mkdirs();
                    }
                    AdsUtils.writeToFile(ssuPath, response);
                    // Samples are extracted before the listener runs, so the listener sees the new
                    // samples.
                    track.extractData();
                    mDataUpdateListener.onDataUpdated(track);
                }

                @Override
                public void onError(String error) {
                    AdsUtils.Log(Log.ERROR, TAG, "sprite sheet track id: " + trackId + " is on error. Message: " + error);
                    // The next update fetches the sheet again.
                    mNeedUpdate = true;
                    mDataUpdateListener.onDataUpdated(track);
                }
            }).executeRequest();
            // This is cleared once the request starts; a failed download sets it again.
            mNeedUpdate = false;
        } catch (MalformedURLException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
            // On a bad URL no request starts; the listener is still notified and mNeedUpdate keeps
            // its previous value.
            mDataUpdateListener.onDataUpdated(this);
        }
    }

    @Override
    protected void merge(Sync2AdData obj) {
        AdsUtils.Log(Log.DEBUG, TAG, "track id: " + trackId + " is merging");

        // obj must be an AdsTrack, or the cast throws ClassCastException.
        AdsTrack remoteData = (AdsTrack) obj;

        // A changed sheet URL forces a new download only when a URL was already set; a first URL
        // leaves the flag as it is.
        if (this.remoteSpriteSheetUrl != null) {
            if (!this.remoteSpriteSheetUrl.equals(remoteData.remoteSpriteSheetUrl)) {
                mNeedUpdate = true;
            }
        }

        // trackId and lastUpdated are not copied; the remaining remote fields overwrite the local
        // ones.
        this.remoteSpriteSheetUrl = remoteData.remoteSpriteSheetUrl;
        this.trackName = remoteData.trackName;
        this.associatedCampaigns = remoteData.associatedCampaigns;
        this.timeTable = remoteData.timeTable;
        // The remote time frames are adopted, so their parentTrack must point at this track.
        for (AdsTimeFrame tf : timeTable) {
            tf.parentTrack = this;
        }
        this.profilingEnabled = remoteData.profilingEnabled;
    }

    protected String getSampleNameById(int id) {
        // This is a linear search that returns the first match, or null when no sample has that
        // id.
        for (AdsSample sample : samples) {
            if (sample.sampleId == id) {
                return sample.identifier;
            }
        }
        return null;
    }

    protected void extractData() {

        AdsUtils.Log(Log.DEBUG, TAG, "extracting sample from sprite sheet for track id: " + trackId);
        // Read sprite sheet samples and add it to samples list
        final File ssuFile = new File(AdsUtils.getSamplesTrackPath(AdsManager.getInstance().mContext, this));
        // The samples are rebuilt from scratch on every extraction.
        samples.clear();
        if (ssuFile.exists()) {
            try (BufferedInputStream data = new BufferedInputStream(new FileInputStream(ssuFile))) {
                byte[] twoBytes = new byte[2];
                data.read(twoBytes); // read two first bytes : indicates how many samples to extract
                ByteBuffer byteBuffer = ByteBuffer.wrap(twoBytes);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // The count is a little-endian signed short; zero or negative leaves the sample
                // list empty.
                short nbSamples = byteBuffer.getShort();
                String identifier;
                if (nbSamples > 0) {
                    // Each record is a 4-byte id followed by an equal-sized sample. For example, a
                    // 314-byte file with 3 samples gives (312 / 3) - 4 = 100 bytes per sample.
                    long sample_size = ((ssuFile.length() - twoBytes.length) / nbSamples) - 4;
                    if (sample_size > 0) {
                        for (int i = 0; i < nbSamples; i++) {
                            byte[] sampleBytes = new byte[(int) sample_size];
                            byte[] fourBytes = new byte[4];
                            data.read(fourBytes); // read four following bytes : indicates id to set to sample
                            ByteBuffer ib = ByteBuffer.wrap(fourBytes);
                            ib.order(ByteOrder.LITTLE_ENDIAN);
                            // The identifier is the 4 bytes read as a little-endian float and
                            // turned into text, e.g. 2.0 becomes "2.0".
                            identifier = String.valueOf(ib.getFloat());
                            data.read(sampleBytes);
                            samples.add(new AdsSample(identifier, sampleBytes));
                        }
                    }
                }
            } catch (IOException e) {
                AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
                // An unreadable sheet is flagged, so the next update downloads it again.
                mNeedUpdate = true;
            }
        } else {
            mNeedUpdate = true;
        }
    }

    protected void setParentToTimeFrame() {
        // restore parent reference in time frames
        for (AdsTimeFrame tf : timeTable) {
            tf.parentTrack = this;
        }
    }

    public void clear() {
        clearSamples();
    }

    @Override
    public void destroy() {
        // Only time frames are released here; samples are released separately through clear.
        for (AdsTimeFrame tf : timeTable) {
            tf.destroy();
        }
        timeTable.clear();
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    protected boolean hasSamples() {
        // This becomes true only after extractData has read at least one sample.
        return samples.size() > 0;
    }
}
