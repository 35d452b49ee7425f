/*
 * An Activity that plays a screen of the hosting app for the SDK tests and also acts as its
 * Sync2AdListener. Flags set by a test decide the listener's answers, and the events and log lines
 * the SDK reports are kept for assertions. create builds the screen through Robolectric, startSdk
 * starts the SDK as a screen would, and waitFor polls a condition while idling the main looper.
 * onLog, logged and the timeout message all synchronize on the screen around the log list.
 */
package com.fennelor.sync2ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import server.PortalServer;

/**
 * A screen of the hosting app, as the app's screens use the SDK, and helpers of the SDK's tests.
 */
public class Sync2AdTestScreen extends Activity implements Sync2AdListener {

    static final String BUCKET = "https://vw-sync2ad-preprod-client.s3.amazonaws.com";

    boolean detectionAllowed = true;
    boolean adsAllowed = true;
    boolean adsAsked;
    final List<Sync2AdEvent.Type> events = new ArrayList<>();
    final List<String> logs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty frame as content gives the SDK a place under android.R.id.content for its ad
        // views, which is where the tests look for them.
        setContentView(new FrameLayout(this));
    }

    static Sync2AdTestScreen create() throws Exception {
        PortalServer.ensureStarted();
        // setup() takes the activity through create, start and resume, so the content frame exists
        // on return.
        Sync2AdTestScreen screen = Robolectric.buildActivity(Sync2AdTestScreen.class).setup().get();
        // Granted up front so the detection step can record audio.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return screen;
    }

    /** What the app's screens do in onStart. */
    void startSdk(String endpoint) throws Exception {
        Sync2Ad.getInstance().updateActivity(this);
        Sync2Ad.getInstance().setListener(this);
        // The app id ends up in the ad url as app=s2a-test followed by the app name.
        Sync2Ad.getInstance().start(getApplicationContext(), new URL(endpoint), "s2a-test");
    }

    File cache(String path) {
        // cache("tracks/501/sample.ssbin") resolves to .vwads/tracks/501/sample.ssbin under the
        // app's external files dir, where the SDK keeps its cache.
        return new File(getExternalFilesDir(null), ".vwads/" + path);
    }

    void write(String path, String text) throws IOException {
        File f = cache(path);
        // Parent folders are created so nested paths can be seeded into an empty cache.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    void waitForEvent(final Sync2AdEvent.Type type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(type);
            }
        });
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait gets 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                synchronized (this) {
                    // Shows at most the last 8 log lines: with 20 lines that is entries 12 to 19,
                    // and with 3 lines it is all of them.
                    fail("timed out; last log lines: " + logs.subList(Math.max(0, logs.size() - 8), logs.size()));
                }
            }
            // Idling runs work posted to the main thread; the short sleep gives background threads
            // time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle, so main-thread work posted just before the condition turned true also
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public boolean shouldStartDetection() {
        return detectionAllowed;
    }

    @Override
    public boolean shouldStartAds(AdsCampaign campaign) {
        adsAsked = true;
        return adsAllowed;
    }

    @Override
    public void onEvent(Sync2AdEvent event) {
        events.add(event.type);
    }

    @Override
    public synchronized void onLog(String message) {
        // Frequent polling lines are dropped so that the last lines in a timeout message stay
        // useful.
        if (!message.matches("Sync2Ad::(step unlock|unpaused|polltime.*|wait step lock)")) {
            logs.add(message);
        }
    }

    synchronized boolean logged(String text) {
        for (String line : logs) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
