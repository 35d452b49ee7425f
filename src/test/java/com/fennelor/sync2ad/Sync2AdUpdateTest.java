/*
 * Robolectric tests of the SDK's update path, which downloads settings, the campaign list,
 * campaign packages and track samples into the .vwads cache and loads them into AdsManager. setUp
 * turns detection off so that only updating runs. Some tests seed an older cache first, to check
 * that a changed campaigns version brings a new package and that a failed download keeps the
 * cached one. Others check zip unpacking, a track sheet flagged for refetch, the tracker's first
 * use and an update scheduled after destroy.
 */
package com.fennelor.sync2ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Sync2AdUpdateTest {

    private Sync2AdTestScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = Sync2AdTestScreen.create();
        screen.detectionAllowed = false;
    }

    @After
    public void tearDown() {
        Sync2Ad.getInstance().stop();
    }

    /**
     * Ready once campaign 1001 is complete and at least one track has its samples; waiting on both
     * keeps checks from running mid-update.
     */
    private final Callable<Boolean> campaignAndTrackReady = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            AdsManager m = AdsManager.getInstance();
            AdsCampaign c = m.mCampaignsManager.getCampaignById("1001");
            for (AdsTrack t : m.mTracksManager.getTracks()) {
                if (t.hasSamples() && c != null && c.isComplete) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The cache as an older run against the endpoint path dir left it: campaigns version 0,
     * package 1 of campaign 1001.
     */
    private void seedOldCache(String dir) throws Exception {
        // The path is relative to the tests' working directory. campaignsVersion 1 is rewritten to
        // 0 so the seeded settings look older than the endpoint's.
        String settings = new String(Files.readAllBytes(new java.io.File("stubs/server/bucket/settings.json").toPath()), "UTF-8");
        screen.write(dir + "settings.json", settings.replace("\"campaignsVersion\":1", "\"campaignsVersion\":0"));
        // The campaign list goes under campaigns/ plus dir, while the campaign's own files do not
        // depend on dir. For example, the list for dir missing-package/ lands in
        // campaigns/missing-package/campaigns.json.
        screen.write("campaigns/" + dir + "campaigns.json", "{\"al\":[{\"i\":\"1001\",\"n\":\"Demo\",\"cu\":\"" + Sync2AdTestScreen.BUCKET
                + "/campaigns/1001/definition.json\",\"clu\":\"2017-03-01T10:00:00Z\",\"alu\":\"2017-03-01T10:00:00Z\"}]}");
        // The seeded index points at package 1 of the campaign.
        screen.write("campaigns/1001/index.json", "{\"pkg\":[{\"d\":\"ALL\",\"v\":1,\"u\":\"" + Sync2AdTestScreen.BUCKET
                + "/campaigns/1001/package-1.zip\",\"pst\":{\"p\":[\"0\",\"0\",\"100%\",\"25%\"],\"c\":[\"0\",\"0\",\"100%\",\"100%\"]}}]}");
        // A known teaser text lets a test tell whether the package was replaced.
        screen.write("campaigns/1001/package/popup.html", "old teaser");
    }

    @Test
    public void startStoresSettingsCampaignPackageAndTrack() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        // Every screen starts the SDK; a second start changes nothing.
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitFor(campaignAndTrackReady);

        AdsManager m = AdsManager.getInstance();
        assertTrue(screen.cache("settings.json").exists());
        assertEquals("Portale", m.mSettingsManager.getAppName());
        assertEquals("UA-0000000-1", m.mSettingsManager.getTrackingId());

        AdsCampaign campaign = m.mCampaignsManager.getCampaignById("1001");
        // With the plain endpoint, the campaign list sits right under campaigns/.
        assertTrue(screen.cache("campaigns/campaigns.json").exists());
        assertTrue(screen.cache("campaigns/1001/index.json").exists());
        assertTrue(screen.cache("campaigns/1001/package/popup.html").exists());
        assertTrue(screen.cache("campaigns/1001/package/index.html").exists());
        // Only the unpacked files stay in the package folder, not a zip.
        assertFalse(screen.cache("campaigns/1001/package/content.zip").exists());
        assertEquals("75%", campaign.getPopupPositions().getY());
        assertEquals("100%", campaign.getContentPositions().getH());
        assertEquals("An offer is waiting for you", campaign.notificationMessage);

        AdsTrack track = m.mTracksManager.getTracks().iterator().next();
        assertEquals("501", track.getTrackId());
        assertTrue(screen.cache("tracks/501/sample.ssbin").exists());
        // Sample id 1 is named "1.0".
        assertEquals("1.0", track.getSampleNameById(1));
        // Each timetable entry points back to the track that owns it.
        assertEquals(track, track.timeTable.get(0).parentTrack);
        // Track 501 maps to campaign 1001 as its active campaign.
        assertEquals(campaign, m.mCampaignsManager.getActiveCampaignForTrack(track));
    }

    @Test
    public void changedCampaignVersionDownloadsTheNewPackage() throws Exception {
        seedOldCache("");
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        // The seeded campaign is already loaded as complete from the cache right after start,
        // before any download ends.
        assertTrue(AdsManager.getInstance().mCampaignsManager.getCampaignById("1001").isComplete);

        screen.waitFor(campaignAndTrackReady);
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.cache("campaigns/1001/package/index.html").exists();
            }
        });
        // After the update, the teaser comes from the new package rather than "old teaser", and
        // the content url points at package 2.
        String popup = new String(Files.readAllBytes(screen.cache("campaigns/1001/package/popup.html").toPath()), "UTF-8");
        assertTrue(popup.contains("Demo offer"));
        assertTrue(AdsManager.getInstance().mCampaignsManager.getCampaignById("1001").getContentRemoteUrl().endsWith("package-2.zip"));
    }

    @Test
    public void failedPackageDownloadLeavesTheCachedPackage() throws Exception {
        // The bucket's missing-package/ lists campaign 1001 with a package that is not there.
        seedOldCache("missing-package/");
        // An endpoint with a path; its campaign list names a package that cannot be downloaded.
        screen.startSdk(Sync2AdTestScreen.BUCKET + "/missing-package");
        // The campaigns step still ends.
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.logged("Active campaigns number");
            }
        });

        AdsCampaign campaign = AdsManager.getInstance().mCampaignsManager.getCampaignById("1001");
        // The campaign stays active and its cached teaser is untouched.
        assertTrue(campaign.isActive());
        String popup = new String(Files.readAllBytes(screen.cache("campaigns/1001/package/popup.html").toPath()), "UTF-8");
        assertEquals("old teaser", popup);
        // The endpoint path becomes a folder under campaigns/, as seedOldCache wrote it.
        assertTrue(screen.cache("campaigns/missing-package/campaigns.json").exists());
    }

    @Test
    public void packageThatCannotBeUnpackedStillEndsTheCampaignsStep() throws Exception {
        // A folder stands where the package's teaser is written.
        screen.write("campaigns/1001/package/popup.html/old", "old teaser");
        // popup.html exists as a folder, so writing the teaser there fails. The test passes only
        // if the log line still comes within waitFor's 20 seconds.
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.logged("Active campaigns number");
            }
        });
    }

    @Test
    public void packageWithoutFolderEntriesUnpacksWhole() throws Exception {
        File zip = screen.cache("p.zip");
        zip.getParentFile().mkdirs();
        // The zip holds only img/logo.txt with no separate img/ entry, so unpackZip must create
        // img itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("img/logo.txt"));
            out.write('x');
        }
        // The destination folder comes first, then the zip; true reports success.
        assertTrue(AdsUtils.unpackZip(screen.cache("p").getPath(), zip.getPath()));
        assertTrue(screen.cache("p/img/logo.txt").exists());
    }

    @Test
    public void failedSheetDownloadIsFetchedOnTheNextUpdate() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitFor(campaignAndTrackReady);
        final AdsTrack track = AdsManager.getInstance().mTracksManager.getTracks().iterator().next();
        // A sheet url for which the endpoint has no file, so its download fails.
        track.remoteSpriteSheetUrl = Sync2AdTestScreen.BUCKET + "/tracks/501/none.ssbin";
        // As the tracks manager does, from the answer to its request.
        new Sync2AdByteRequest(new URL(Sync2AdTestScreen.BUCKET + "/tracks.json"), new Sync2AdRequestResponseListener<byte[]>() {
            @Override
            public void onSuccess(byte[] response) {
                track.update();
            }

            @Override
            public void onError(String error) {
            }
        }).executeRequest();
        // The sheet is flagged for the next update.
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return track.needUpdate();
            }
        });
    }

    @Test
    public void trackerAskedForBeforeAnyScreenWorksOnceThereIsOne() throws Exception {
        screen.startSdk(Sync2AdTestScreen.BUCKET);
        screen.waitFor(campaignAndTrackReady);
        // Stopped so the tracker can be reset while the SDK is not running.
        Sync2Ad.getInstance().stop();
        // The process's first tracker, asked for before any screen exists.
        for (String name : new String[] {"mInstance", "mTracker"}) {
            Field f = Sync2AdUniversalTracker.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // No screen exists when the tracker is first asked for.
        Sync2Ad.getInstance().updateActivity(null);
        Sync2AdUniversalTracker.getInstance("UA-0000000-1");
        Sync2Ad.getInstance().updateActivity(screen);
        // Once a screen is set, tracking a mic-opened event must reach the log.
        Sync2AdUniversalTracker.Track(Sync2AdUniversalTracker.TrackingType.onMicOpened, "UA-0000000-1", new Sync2AdTrackingParameters(null));
        assertTrue(screen.logged("'MIC_OPENED'"));
    }

    @Test
    public void updateScheduledAfterDestroyStarts() throws Exception {
        // A one-element array lets the anonymous listener set the flag.
        final boolean[] started = new boolean[1];
        UpdateManager updates = new UpdateManager(new UpdateManagerListener() {
            @Override
            public void updateStarted() {
                started[0] = true;
            }

            @Override
            public void updateStopped() {
            }

            @Override
            public void updateFinished() {
            }
        });
        // destroy comes before startOnce, and the update must still start.
        updates.destroy();
        updates.startOnce(0);
        screen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started[0];
            }
        });
    }
}
