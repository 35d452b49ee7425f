package com.fennelor.sync2ad;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A time frame of a track ("tt" entries: {"st":"2017-03-01T10:00:00Z","et":"..."}) during which
 * the SDK listens for it. Frames are equal when their dates and track are.
 */
public class AdsTimeFrame {

    @SerializedName("st")
    protected Date utcStartTime;

    @SerializedName("et")
    protected Date utcEndTime;

    protected transient AdsTrack parentTrack;

    /**
     * A frame holds nothing to release; it keeps its track so the scheduler can still drop it by
     * track id.
     */
    protected void destroy() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdsTimeFrame)) {
            return false;
        }
        AdsTimeFrame f = (AdsTimeFrame) o;
        String trackId = parentTrack != null ? parentTrack.trackId : null;
        String otherTrackId = f.parentTrack != null ? f.parentTrack.trackId : null;
        return utcStartTime.equals(f.utcStartTime) && utcEndTime.equals(f.utcEndTime)
                && (trackId == null ? otherTrackId == null : trackId.equals(otherTrackId));
    }

    @Override
    public int hashCode() {
        return utcStartTime.hashCode() ^ utcEndTime.hashCode();
    }
}
