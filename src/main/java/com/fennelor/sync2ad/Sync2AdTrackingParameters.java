package com.fennelor.sync2ad;

/**
 * Values of one tracking hit; each tracking type reads the fields it needs.
 */
public class Sync2AdTrackingParameters {

    public String HostingApp;
    public AdsCampaign Campaign;
    public AdsTrack Track;
    public String SampleName;
    public String CancelCause;
    public String PushType;
    public Boolean AppInForeground = false;
    public Boolean MicOpened = false;
    public String SurfaceSource;

    public Sync2AdTrackingParameters(AdsCampaign campaign) {
        Campaign = campaign;
        if (campaign != null) {
            PushType = campaign.pushType;
        }
    }
}
