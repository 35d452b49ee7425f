/*
 * Base activity that locks portrait orientation, opens the private preferences file and connects
 * three inputs to the screen: internal push broadcasts, ad-banner broadcasts, and lifecycle and
 * event callbacks from the Sync2Ad library. The two receivers are created once in onCreate,
 * registered in onResume and unregistered in onPause, so they only deliver while the activity is
 * in the foreground. A push opens a dialog titled from preferences or the intent. Its positive
 * button flags PUSH=1 and finishes with RESULT_OK, and its negative button clears the stored push
 * keys. Each lifecycle step is forwarded to Sync2Ad, and the ad events it sends decide whether
 * Back closes an ad or leaves the screen.
 */
package com.jalletec.portal.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;

import com.jalletec.portal.android.http.HttpGcmClearBadge;
import com.jalletec.portal.android.receiver.ADVReceiver;
import com.jalletec.portal.android.receiver.GcmInternalReceiver;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.dialog.GcmDialog;
import com.jalletec.portale.android.R;
import com.fennelor.sync2ad.AdsCampaign;
import com.fennelor.sync2ad.Sync2Ad;
import com.fennelor.sync2ad.Sync2AdEvent;
import com.fennelor.sync2ad.Sync2AdListener;
import com.webtrekk.android.tracking.Webtrekk;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Subclasses must call super.onCreate before using mPrefs or mEditor, since both are assigned
 * there. This class sets no content view, so the layoutAdv lookups in onPause and onShowADV rely
 * on the subclass layout.
 */
@SuppressLint("CommitPrefEdits")
public class JalletecFragmentActivity extends AppCompatActivity implements GcmInternalReceiver.GcmInternalReceiverListener,GcmDialog.GcmDialogListener,ADVReceiver.ADVReceiverListener ,Sync2AdListener{
    static final String TAG = JalletecFragmentActivity.class.getName();
    protected SharedPreferences mPrefs;
    /**
     * Editor opened once in onCreate and kept for subclasses; ScreenVideoCategoryActivity commits
     * through it. The dialog handlers below open their own editors instead.
     */
    protected SharedPreferences.Editor mEditor;
    protected GcmInternalReceiver mGcmReceiver;
    protected ADVReceiver mADVReceiver;


    /**
     * True from an AD_TEASER_OPENED event until an AD_CLOSED event; only onBackPressed reads it.
     */
    private boolean mAdOpen;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Lock the screen orientation to portrait
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /*
         * Load preferences saved in a file
         */
        mPrefs = getSharedPreferences("JALLETEC_PREFERENCES",
                Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        // Both receivers report back to this activity through its listener interfaces; they are
        // built here but registered only in onResume.
        mGcmReceiver = new GcmInternalReceiver(this);
        mADVReceiver = new ADVReceiver(this);
    }

    @Override
    public void gcmNotificationReceived(Intent intent) {

        // Preferences win and the intent extra is only the fallback for a missing key: if
        // preferences hold TITLE "A" and the push carries "B", the dialog shows "A".
        String pushKey = mPrefs.getString("KEY", intent.getExtras().getString("KEY"));
        String pushLink = mPrefs.getString("LINK", intent.getExtras().getString("LINK"));
        String pushTitle = mPrefs.getString("TITLE", intent.getExtras().getString("TITLE"));
        LogUtils.i(TAG, "GCM Main Push k:" + pushKey + " l:" + pushLink);

        //API to clear Badge
        new HttpGcmClearBadge(getApplicationContext()).execute(null, null, null);


        // Instantiate the dialog
        GcmDialog alert = new GcmDialog(this, pushTitle);
        // Show it with a unique tag
        alert.show(getSupportFragmentManager(), "gcmdialog");

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

        SharedPreferences.Editor editor = mPrefs.edit();
        // commit() writes synchronously, so PUSH=1 is stored before onBackStack finishes this
        // activity with RESULT_OK.
        editor.putInt("PUSH", 1);
        editor.commit();
        //move into link screen
        onBackStack();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

        SharedPreferences.Editor editor = mPrefs.edit();
        // Removing all four keys means the next gcmNotificationReceived falls back to the new
        // intent's extras instead of these old values.
        editor.remove("TITLE");
        editor.remove("KEY");
        editor.remove("LINK");
        editor.remove("PUSH");
        editor.commit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the later onResume, which reads getIntent(), hand this
        // newest intent to Sync2Ad as well.
        setIntent(intent);

        final Intent newIntent = getIntent();
        // Lifecycle callbacks already run on the UI thread, so runOnUiThread runs the runnable at
        // once instead of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2Ad.getInstance().handleApplicationState(newIntent, Sync2Ad.NotificationType.NEW_INTENT);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner hidden here is shown again by onResume if Utils still reports it visible.
        if (Utils.isAdvVisible()) {
            LinearLayout layoutADV = (LinearLayout) findViewById(R.id.layoutAdv);
            Utils.hideADBanner(layoutADV);
        }
        // Must stay paired with the registrations in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(mGcmReceiver);
        unregisterReceiver(mADVReceiver);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2Ad.getInstance().handleApplicationState(null, Sync2Ad.NotificationType.PAUSED);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        /******* Listen for GCM push *******/
        IntentFilter filter = new IntentFilter("INTENT_ACTION_INTERNAL_GCM_RECEIVER");
        IntentFilter filterADV = new IntentFilter("INTENT_ACTION_SHOW_ADV");
        // A registration failure is only printed, and the activity carries on without that
        // receiver.
        try {
            registerReceiver(mGcmReceiver, filter);
            registerReceiver(mADVReceiver, filterADV);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        if (Utils.isAdvVisible())
            onShowADV();

        final Intent newIntent = getIntent();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2Ad.getInstance().handleApplicationState(newIntent, Sync2Ad.NotificationType.RESUMED);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with Webtrekk.activityStop in onStop.
        Webtrekk.activityStart(this);

        try {
            URL endpoint = new URL("https://vw-sync2ad-preprod-client.s3.amazonaws.com");
            Context ctx = getApplicationContext();
            // Activity and listener are handed over before start, and this repeats on every
            // onStart, so the library is rebound to whichever activity is coming to the front.
            Sync2Ad.getInstance().updateActivity(this);
            Sync2Ad.getInstance().setListener(this);
         /*
         Starts the Sync2Ad library
          */

            Sync2Ad.getInstance().start(ctx, endpoint, Utils.APPID_SYNC2AD);

        } catch (MalformedURLException e) {
            // The endpoint is a fixed literal, so this branch runs only if that literal is
            // malformed; Sync2Ad is then not started.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Tracking and Sync2Ad hear about the stop before super.onStop, the reverse of the order
        // used in onStart.
        Webtrekk.activityStop(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2Ad.getInstance().handleApplicationState(null, Sync2Ad.NotificationType.STOPPED);
            }
        });

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * Notify the library that the app in destroyed
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sync2Ad.getInstance().handleApplicationState(null, Sync2Ad.NotificationType.DESTROYED);
            }
        });
    }

    @Override
    public void onBackPressed() {

        /**
         * Check if the Ad is displayed
         */
        if (mAdOpen) {
            /**
             * Do note that we only check on backPress() and not on close button
             */
            Sync2Ad.getInstance().stopAds();

        } else {
            super.onBackPressed();
        }
    }

    public void onBackStack() {
        // Puts RESULT_OK both in the result code and in the "result" extra. It is used by the
        // positive dialog button and by the settings screen's logo click.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", RESULT_OK);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets Sync2Ad see the result of permission requests it made through this
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * Forward the permission result to the Sync2Ad library
         */
        Sync2Ad.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onShowADV() {
        // Called by ADVReceiver as its listener and directly from onResume; the current layout
        // must contain R.id.layoutAdv.
        LinearLayout advLL = (LinearLayout) findViewById(R.id.layoutAdv);
        Utils.showAdView(this, advLL);
    }

    //Sync2AD callbacks
    @Override
    public boolean shouldStartDetection() {
        // Always true, so detection is never refused from this side.
        return true;
    }

    @Override
    public boolean shouldStartAds(AdsCampaign adsCampaign) {
        // Every campaign is accepted; only its name is logged under the ADV tag.
        Log.i("ADV", adsCampaign.getCampaignName());
        return true;
    }

    @Override
    public void onEvent(Sync2AdEvent sync2AdEvent) {
        // Only teaser-open and close events change mAdOpen; every other event type falls through
        // to default and is ignored.
        switch (sync2AdEvent.type) {
            case AD_TEASER_OPENED:
                // we need this param to check if an Ad is displayed so we can close it from the back key
                mAdOpen = true;
                break;
            case AD_CLOSED:
                mAdOpen = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onLog(String s) {
        // Library log lines go to logcat under the same ADV tag as campaign names.
        Log.i("ADV", s);
    }
}
