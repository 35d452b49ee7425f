/*
 * Drives the SDK at runtime. UpdateManager opens each cycle through updateStarted, and
 * onManagerUpdated chains the settings, campaigns and tracks refreshes before ending the cycle;
 * updateFinished then schedules the next one. The scheduler reports when each track's time frames
 * begin and end. The set of tracks currently listened for rebuilds the AudioMatcher, whose onMatch
 * either shows the campaign through an AdsView or posts a notification. Screen state arrives
 * through handleApplicationState and decides foreground or background. mAdsView allows only one ad
 * at a time.
 */
package com.fennelor.sync2ad;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ViewGroup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import acr.AudioMatcher;
import kinesis.KinesisStream;

/**
 * The SDK's engine: it runs the update cycle (settings, then campaigns and tracks when their
 * versions change), listens during the tracks' time frames, and shows the detected track's campaign
 * over the current screen, or posts a notification from it while the app is in the background.
 */
public class AdsManager implements UpdateManagerListener, AdsSchedulerListener, AudioMatcher.Listener {

    private static final String TAG = AdsManager.class.getName();

    /**
     * Request code for the microphone dialog; onRequestPermissionsResult starts detection when it
     * is granted.
     */
    private static final int PERMISSION_MIC = 101;
    /**
     * Request code for location; its result, granted or not, goes to the ad view that is open.
     */
    static final int PERMISSION_LOCATION = 102;
    protected static final String EXTRA_CAMPAIGN = "com.fennelor.sync2ad.CAMPAIGN";
    /**
     * An intent that carries this extra while a screen starts, resumes or gets a new intent opens
     * the ad of a tapped notification.
     */
    protected static final String EXTRA_EVENT = "com.fennelor.sync2ad.EVENT";
    private static final String CHANNEL_ID = "sync2ad";

    private static AdsManager sInstance;

    protected Context mContext;
    protected AdsSettingsManager mSettingsManager;
    protected AdsCampaignsManager mCampaignsManager;
    protected AdsTracksManager mTracksManager;
    protected AdsTrack mLastTrack;

    private UpdateManager mUpdateManager;
    private AdsScheduler mScheduler;
    /**
     * Manager whose refresh belongs to the running cycle; it is null between cycles.
     */
    private Sync2AdDatasManager mUpdatingManager;
    /**
     * Non-null exactly while the microphone is open; startDetection and stopDetection are
     * synchronized on this object to keep that true.
     */
    private AudioMatcher mMatcher;
    /**
     * Tracks whose time frame is running. The list has its own lock because scheduler callbacks,
     * match callbacks and startDetection all touch it.
     */
    private final ArrayList<AdsTrack> mListeningTracks = new ArrayList<>();
    /**
     * Set while an ad is on screen; it blocks new matches and a second ad until onAdsExit.
     */
    private AdsView mAdsView;
    private String mSurfaceSource;
    private Sync2AdEvent mSurfaceEvent;
    private boolean mForeground = true;
    /**
     * Set by PAUSED and cleared by any later start or resume, so STOPPED counts as going to the
     * background only when no screen came back in between.
     */
    private boolean mPausePending;
    /**
     * Set while the microphone dialog is up, so the pause and stop it causes are not taken as the
     * app leaving the foreground.
     */
    private boolean mPreventBackground;
    private boolean mRestartDetectionOnResume;

    static synchronized AdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdsManager();
        }
        return sInstance;
    }

    /**
     * Builds the addresses under the endpoint, loads the caches and starts the update cycle.
     */
    protected void start(Context ctx, URL endpoint) {
        // Reset so that a start after stop() begins from the foreground with no pending state.
        mContext = ctx;
        mLastTrack = null;
        mForeground = true;
        mPausePending = false;
        mRestartDetectionOnResume = false;
        try {
            mSettingsManager = new AdsSettingsManager(ctx, address(endpoint, "settings.json"));
            mCampaignsManager = new AdsCampaignsManager(ctx, address(endpoint, "campaigns.json"));
            mTracksManager = new AdsTracksManager(ctx, address(endpoint, "tracks.json"));
        } catch (MalformedURLException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
            return;
        }
        mUpdateManager = new UpdateManager(this);
        mScheduler = new AdsScheduler(1000, this);
        // Frames of the cached tracks are scheduled at once, so listening works before the first
        // download ends.
        for (AdsTrack track : mTracksManager.getTracks()) {
            for (AdsTimeFrame tf : track.timeTable) {
                mScheduler.addEvent(tf);
            }
        }
        mScheduler.startScheduler();
        // The tracking id comes from the settings manager, which is why it must exist before this
        // event.
        track(Sync2AdUniversalTracker.TrackingType.onSync2AdStarted, new Sync2AdTrackingParameters(null));
        // The first cycle starts with no delay; later delays come from updateFinished.
        mUpdateManager.startOnce(0);
    }

    private URL address(URL endpoint, String name) throws MalformedURLException {
        return new URL(endpoint.getProtocol(), endpoint.getHost(), endpoint.getPort(), endpoint.getPath() + "/" + name);
    }

    protected void stop() {
        stopDetection();
        synchronized (mListeningTracks) {
            mListeningTracks.clear();
        }
        mAdsView = null;
        // The scheduler exists only after a successful start, so a second stop() or a failed start
        // skips the teardown; the stop event is sent before the settings manager is destroyed.
        if (mScheduler != null) {
            mScheduler.stopScheduler();
            mUpdateManager.destroy();
            track(Sync2AdUniversalTracker.TrackingType.onSync2AdStopped, new Sync2AdTrackingParameters(null));
            mSettingsManager.destroy();
            mCampaignsManager.destroy();
            mTracksManager.destroy();
        }
        mScheduler = null;
    }

    private void track(Sync2AdUniversalTracker.TrackingType type, Sync2AdTrackingParameters p) {
        Sync2AdUniversalTracker.Track(type, mSettingsManager.getTrackingId(), p);
    }

    Activity getCurrentActivity() {
        return Sync2Ad.getInstance().getActivity();
    }

    boolean isAppInForeground() {
        return mForeground;
    }

    String getAppId() {
        return Sync2Ad.getInstance().mAppId;
    }

    @Override
    public void updateStarted() {
        update(mSettingsManager);
    }

    private void update(Sync2AdDatasManager manager) {
        // Recorded before updateDatas, so a report that arrives during the call, such as a tracks
        // merge with nothing to download, is still accepted.
        mUpdatingManager = manager;
        manager.updateDatas();
    }

    /**
     * End of a manager's refresh (error null on success). Reports from managers outside the cycle,
     * such as the campaigns manager reading its cache, are ignored.
     */
    protected void onManagerUpdated(Sync2AdDatasManager manager, String error) {
        if (manager != mUpdatingManager) {
            return;
        }
        // An error at any step ends the cycle here. Each refresh that does succeed may chain the
        // next one instead, for example settings, then campaigns, then tracks.
        if (error != null) {
            AdsUtils.Log(Log.ERROR, TAG, "update error: " + error);
        } else if (manager == mSettingsManager) {
            if (mSettingsManager.hasLogEnable()) {
                AdsUtils.setForceLog(true);
            }
            if (mSettingsManager.campaignsNeedUpdate()) {
                update(mCampaignsManager);
                return;
            }
            if (mSettingsManager.tracksNeedUpdate()) {
                update(mTracksManager);
                return;
            }
        } else if (manager == mCampaignsManager) {
            mCampaignsManager.printStatus();
            // Tracks are refreshed after campaigns either when the settings ask for it or when a
            // campaign asks for it.
            if (mSettingsManager.tracksNeedUpdate() || mCampaignsManager.needToRefreshTracks()) {
                update(mTracksManager);
                return;
            }
        } else if (manager == mTracksManager) {
            mTracksManager.printStatus();
            // The scheduler is paused so its thread does not poll while frames are added.
            mScheduler.pauseScheduler();
            // Frames of the tracks no longer listed leave the scheduler.
            for (AdsTimeFrame tf : mScheduler.getAllEvents()) {
                if (!mTracksManager.getTracks().contains(tf.parentTrack)) {
                    mScheduler.clearEventsForTrackId(tf.parentTrack.trackId);
                    // Ending the listening also rebuilds the matcher without the removed track's
                    // samples.
                    onAdsListeningShouldEnd(tf.parentTrack);
                }
            }
            // Frames of every listed track are added again, whether new or kept, so changed time
            // tables reach the scheduler.
            for (AdsTrack track : mTracksManager.getTracks()) {
                for (AdsTimeFrame tf : track.timeTable) {
                    mScheduler.addEvent(tf);
                }
            }
            mScheduler.resumeScheduler();
        }
        // Cleared before endUpdate, so any late report from a manager is ignored.
        mUpdatingManager = null;
        mUpdateManager.endUpdate();
    }

    @Override
    public void updateStopped() {
        mUpdatingManager = null;
    }

    @Override
    public void updateFinished() {
        // The next cycle waits for the interval of the current state, which differs between
        // foreground and background.
        mUpdateManager.startOnce(mSettingsManager.getUpdateInterval(mForeground));
    }

    /**
     * Example: going from screen A to screen B gives A PAUSED, B STARTED (clears pending), then A
     * STOPPED, which is ignored. Pressing Home gives A PAUSED, then A STOPPED with pending still
     * set, so the app goes to the background.
     */
    protected void handleApplicationState(Intent intent, Sync2Ad.NotificationType type) {
        switch (type) {
            case STARTED:
            case RESUMED:
            case NEW_INTENT:
                mPausePending = false;
                if (!mForeground) {
                    onForegroundChanged(true);
                }
                if (type == Sync2Ad.NotificationType.RESUMED && mRestartDetectionOnResume) {
                    // The flag is cleared first because startDetection returns early while it is
                    // set.
                    mRestartDetectionOnResume = false;
                    startDetection();
                }
                if (intent != null && intent.hasExtra(EXTRA_EVENT)) {
                    showAdsFromNotification(intent);
                }
                break;
            case PAUSED:
                mPausePending = true;
                break;
            case STOPPED:
                // A screen stopped while no other one resumed: the app went to the background.
                if (mPausePending && !mPreventBackground && mForeground) {
                    onForegroundChanged(false);
                }
                break;
            default:
                break;
        }
    }

    private void onForegroundChanged(boolean foreground) {
        Sync2AdTrackingParameters p = new Sync2AdTrackingParameters(null);
        // MicOpened reports whether the matcher was open when the state changed.
        p.AppInForeground = foreground;
        p.MicOpened = mMatcher != null;
        // The event names the state being left, and it is sent before mForeground changes.
        track(foreground ? Sync2AdUniversalTracker.TrackingType.onEndOfBG : Sync2AdUniversalTracker.TrackingType.onEndOfFG, p);
        mForeground = foreground;
        if (foreground) {
            // An update waiting for the background interval comes after the foreground one.
            mUpdateManager.startOnce(mSettingsManager.getUpdateInterval(true));
            startDetection();
        } else if (mSettingsManager.canDetectInBackground() == 0) {
            stopDetection();
        }
    }

    protected void preventAppGoesInBackground(boolean prevent) {
        mPreventBackground = prevent;
    }

    protected void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // An empty result array, as for a cancelled dialog, counts as a refusal.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The dialog is gone, so going to the background counts again.
        mPreventBackground = false;
        if (requestCode == PERMISSION_LOCATION && mAdsView != null) {
            mAdsView.getGeolocationWithPermission(granted);
        } else if (requestCode == PERMISSION_MIC && granted) {
            startDetection();
        }
    }

    @Override
    public void onAdsListeningShouldBegin(AdsTrack track) {
        synchronized (mListeningTracks) {
            // A track already listened for is not added twice.
            if (!mListeningTracks.contains(track)) {
                mListeningTracks.add(track);
            }
        }
        // Stop and then start, because startDetection does nothing while a matcher exists; the new
        // matcher gets the updated reference set.
        stopDetection();
        startDetection();
    }

    @Override
    public void onAdsListeningShouldEnd(AdsTrack track) {
        synchronized (mListeningTracks) {
            mListeningTracks.remove(track);
        }
        stopDetection();
        // When no track is left, startDetection returns early and the microphone stays closed.
        startDetection();
    }

    @Override
    public void onSchedulerStep() {
    }

    protected void stopAdsDetectionToRestartOnResume() {
        stopDetection();
        // While the flag is set, scheduler callbacks cannot reopen the microphone; only RESUMED
        // clears it.
        mRestartDetectionOnResume = true;
    }

    private synchronized void startDetection() {
        // Checks run in order: already listening, waiting for a resume, nothing to listen for,
        // background detection off, refusal by the host's listener, missing permission.
        if (mMatcher != null || mRestartDetectionOnResume || mListeningTracks.isEmpty()) {
            return;
        }
        if (!mForeground && mSettingsManager.canDetectInBackground() == 0) {
            return;
        }
        Sync2AdListener listener = Sync2Ad.getInstance().getListener();
        if (listener != null && !listener.shouldStartDetection()) {
            return;
        }
        final Activity act = getCurrentActivity();
        if (!Sync2AdPermissionsWrapper.checkPermission(act, Manifest.permission.RECORD_AUDIO)) {
            // The permission is asked for only in the foreground with a screen, and on its UI
            // thread; detection then starts from onRequestPermissionsResult.
            if (mForeground && act != null) {
                mPreventBackground = true;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Sync2AdPermissionsWrapper.requestPermission(act, Manifest.permission.RECORD_AUDIO, PERMISSION_MIC);
                    }
                });
            }
            return;
        }
        // The matcher uses the device's preferred sample rate and the settings' threshold. It is
        // given every sample of every listened track, keyed by track id and sample id.
        mMatcher = new AudioMatcher(AdsUtils.getPreferredSampleRate(mContext), mSettingsManager.getThreshold(), this);
        synchronized (mListeningTracks) {
            for (AdsTrack track : mListeningTracks) {
                for (AdsSample sample : track.samples) {
                    mMatcher.addReference(track.trackId, sample.sampleId, sample.payload);
                }
            }
        }
        mMatcher.start();
        track(Sync2AdUniversalTracker.TrackingType.onMicOpened, new Sync2AdTrackingParameters(null));
    }

    private synchronized void stopDetection() {
        // Only an open matcher is closed and reported, so repeated calls send one onMicClosed.
        if (mMatcher != null) {
            mMatcher.stop();
            mMatcher = null;
            Sync2AdTrackingParameters p = new Sync2AdTrackingParameters(null);
            p.AppInForeground = mForeground;
            track(Sync2AdUniversalTracker.TrackingType.onMicClosed, p);
        }
    }

    /**
     * A sample of a listened track was heard: its active campaign is shown, or notified in the
     * background, unless an ad is already open or capping forbids it.
     */
    @Override
    public void onMatch(String trackId, int sampleId, float score) {
        AdsTrack track = null;
        synchronized (mListeningTracks) {
            for (AdsTrack t : mListeningTracks) {
                if (t.trackId.equals(trackId)) {
                    track = t;
                }
            }
        }
        // A track that is no longer listened for, or an ad already open, drops the match before it
        // is tracked.
        if (track == null || mAdsView != null) {
            return;
        }
        mLastTrack = track;
        AdsCampaign campaign = mCampaignsManager.getActiveCampaignForTrack(track);
        Sync2AdTrackingParameters p = new Sync2AdTrackingParameters(campaign);
        p.Track = track;
        p.SampleName = track.getSampleNameById(sampleId);
        // The detection is tracked even when the track has no active campaign.
        track(Sync2AdUniversalTracker.TrackingType.onTrackDetection, p);
        if (campaign == null) {
            return;
        }
        campaign.trigMode = Sync2AdUniversalTracker.SURFACE_SOURCE_TRIGGER;
        // Events older than the settings' validity are pruned before capping is checked.
        campaign.removeObsoleteEvent(mSettingsManager.getEventValidity());
        if (isCapped(campaign)) {
            p.CancelCause = Sync2AdUniversalTracker.CANCEL_CAUSE_CAPPING;
            track(Sync2AdUniversalTracker.TrackingType.onCampaignDisplayCancelled, p);
        } else if (mForeground) {
            showAds(campaign, Sync2AdUniversalTracker.SURFACE_SOURCE_TRIGGER);
        } else {
            postNotification(campaign, p);
        }
    }

    /**
     * The campaign's own capping, then the app's and the SDK's from the settings (0 turns a rule
     * off); a pending notification caps it too.
     */
    private boolean isCapped(AdsCampaign c) {
        AdsSettingsManager s = mSettingsManager;
        // The checks stop at the first rule that caps.
        return c.isCampaignCapped(false) || c.isNotifCapped()
                || c.underMinDeltaTimeInSec(s.getCappingDelta(), false)
                || !c.underPeriodicitySurface(s.getCappingInterval(), s.getCappingMaxSurface(), false)
                || c.underMinDeltaTimeInSec(s.getS2ACappingMinDelta(), false)
                || !c.underPeriodicitySurface(s.getS2ACappingInterval(), s.getS2ACappingMaxSurface(), false);
    }

    private void showAds(final AdsCampaign campaign, final String surfaceSource) {
        final Activity act = getCurrentActivity();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2AdListener listener = Sync2Ad.getInstance().getListener();
                // The open-ad check is repeated on the UI thread, because onMatch read mAdsView on
                // another thread; the host's listener can also refuse the ad.
                if (mAdsView != null || (listener != null && !listener.shouldStartAds(campaign))) {
                    return;
                }
                mSurfaceSource = surfaceSource;
                // The ad is laid over the activity's content view.
                mAdsView = new AdsView(AdsManager.this, campaign, act, (ViewGroup) act.findViewById(android.R.id.content), false, surfaceSource);
                mAdsView.start();
            }
        });
    }

    protected void stopAds() {
        AdsView view = mAdsView;
        if (view != null) {
            // One call closes one layer: the modal web view if it is open, otherwise the ad
            // itself.
            if (view.isModalWebviewOpened()) {
                view.closeModalWebview();
            } else {
                view.closeAds(null);
            }
        }
    }

    protected void onAdsPopupEnter(AdsCampaign campaign, AdsView view) {
        // The teaser event is added to the campaign and kept until onAdsExit destroys it.
        mSurfaceEvent = new Sync2AdEvent(Sync2AdEvent.Type.AD_TEASER_OPENED, false);
        campaign.addEvent(mSurfaceEvent);
        Sync2AdTrackingParameters p = new Sync2AdTrackingParameters(campaign);
        p.Track = mLastTrack;
        p.SurfaceSource = mSurfaceSource;
        track(Sync2AdUniversalTracker.TrackingType.onInitTeaser, p);
        sendEvent(mSurfaceEvent);
    }

    protected void onAdsContentEnter(AdsCampaign campaign, AdsView view) {
        sendEvent(new Sync2AdEvent(Sync2AdEvent.Type.AD_CONTENT_OPENED, false));
    }

    /**
     * The ad closed; a URL given by the ad opens outside the app.
     */
    protected void onAdsExit(AdsCampaign campaign, URL url) {
        // Cleared first so the next match may show a new ad.
        mAdsView = null;
        if (mSurfaceEvent != null) {
            mSurfaceEvent.destroy();
            mSurfaceEvent = null;
        }
        sendEvent(new Sync2AdEvent(Sync2AdEvent.Type.AD_CLOSED, false));
        Activity act = getCurrentActivity();
        if (url != null && act != null) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
        }
    }

    private void sendEvent(Sync2AdEvent event) {
        Sync2AdListener listener = Sync2Ad.getInstance().getListener();
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    private void postNotification(AdsCampaign campaign, Sync2AdTrackingParameters p) {
        Activity act = getCurrentActivity();
        // A current screen is needed because the notification intent targets its class.
        if (act == null) {
            return;
        }
        Sync2AdEvent event = new Sync2AdEvent(Sync2AdEvent.Type.AD_NOTIFICATION_POSTED, true);
        campaign.addEvent(event);
        Intent intent = new Intent(mContext, act.getClass());
        // SINGLE_TOP lets a screen already on top receive the tap as a new intent, which
        // handleApplicationState handles as NEW_INTENT.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CAMPAIGN, campaign.getCampaignId());
        intent.putExtra(EXTRA_EVENT, event.getId());
        // The event id serves as request code and notification id, so notifications with different
        // event ids keep separate intents and do not replace one another.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, event.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = AdsUtils.getApplicationName(mContext);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists leaves it unchanged, so calling this each
            // time is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setContentText(campaign.notificationMessage)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        nm.notify(event.getId(), notification);
        track(Sync2AdUniversalTracker.TrackingType.onCampaignDisplayNotification, p);
    }

    /**
     * A tap on the notification shows its ad, once, while the notification is still valid.
     */
    private void showAdsFromNotification(Intent intent) {
        AdsCampaign campaign = mCampaignsManager.getCampaignById(intent.getStringExtra(EXTRA_CAMPAIGN));
        // A missing extra reads as event id 0; an unknown campaign or event shows nothing.
        Sync2AdEvent event = campaign != null ? campaign.getEventById(intent.getIntExtra(EXTRA_EVENT, 0)) : null;
        if (event != null) {
            event.destroy();
            campaign.trigMode = Sync2AdUniversalTracker.SURFACE_SOURCE_NOTIF;
            showAds(campaign, Sync2AdUniversalTracker.SURFACE_SOURCE_NOTIF);
        }
    }

    protected void sendKinesisFromDisplayTeaser() {
        AdsView view = mAdsView;
        // The campaign is taken from the ad on screen, or is null when none is shown.
        sendKinesis("DISPLAY_TEASER", view != null ? view.getAds().getCampaignId() : null);
    }

    protected void sendKinesisFromUserRedirection(String campaignId) {
        sendKinesis("USER_REDIRECTION", campaignId);
    }

    private void sendKinesis(String event, String campaignId) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", event);
            record.put("app", getAppId());
            // org.json drops a key whose value is null, so a missing app, campaign or track leaves
            // that field out.
            record.put("campaign", campaignId);
            record.put("track", mLastTrack != null ? mLastTrack.trackId : null);
            record.put("date", AdsUtils.getStringUTCDateFromDate(new Date()));
            Sync2AdCognitoDatas cognito = mSettingsManager.getCognitoDatas();
            // The record goes as a JSON string to the stream named in the settings, with the
            // identity pool id when the settings hold one.
            KinesisStream.putRecord(mSettingsManager.getStreamRegion(), mSettingsManager.getStreamName(),
                    cognito != null ? cognito.mIdentityPoolId : null, record.toString());
        } catch (JSONException e) {
            AdsUtils.Log(Log.ERROR, TAG, e.getMessage());
        }
    }
}
