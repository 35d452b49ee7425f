/*
 * Covers push handling end to end. push fakes the running task to put the app in the foreground or
 * the background, broadcasts a GCM receive intent, checks that a GcmIntentService start was
 * requested and runs that service. For background pushes the tests read the posted notification
 * and start the launcher from its saved intent; for foreground pushes they press the GcmDialog
 * buttons. started walks an activity's recorded starts to the screen of interest, and
 * openedArticle and openSection build those screens to check what was reached. Pending push state
 * is read from the JALLETEC_PREFERENCES preferences under KEY, LINK and PUSH.
 */
package com.jalletec.portal.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalletec.portal.android.Screens;
import com.jalletec.portal.android.activity.JalletecSettingsActivity;
import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.ScreenSectionSelectedActivity;
import com.jalletec.portal.android.activity.ViewPagerSectionPostActivity;
import com.jalletec.portal.android.activity.ViewPagerPostActivity;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.service.GcmIntentService;
import com.jalletec.portal.android.widget.adapter.ViewPagerPostFragmentAdapter;
import com.jalletec.portal.android.widget.dialog.GcmDialog;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** A home article of the stand-in feeds. */
	private static final String LINK = "http://notizie.jalletec.it/cronaca/101.html";
	/**
	 * The title the post screen must show for LINK.
	 */
	private static final String TITLE = "Nevicate sugli Appennini, strade chiuse";

	private Application mApp;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
		mApp = RuntimeEnvironment.getApplication();
		// The preferences asserted on below for the pending push and the push setting.
		mPrefs = mApp.getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
	}

	private ActivityController<MainActivity> launch() throws Exception {
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		// The 4000 ms wait lets the launcher finish its start, including registration, before a
		// test acts.
		Screens.run(4000);
		return launcher;
	}

	/** Delivers a push as the GCM service does, with this app's task on top or behind another. */
	private void push(boolean foreground, String key, String link) throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only one task is faked. A top activity in the app's own package counts as foreground,
		// and any other package as background.
		task.topActivity = new ComponentName(foreground ? mApp.getPackageName() : "com.android.launcher", "Top");
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		while (shadowOf(mApp).getNextStartedService() != null);
		// The category must be the app's package for the GCM receiver to match. The link travels
		// as its md5, or as a null extra when there is no link.
		mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
				.putExtra("key", key).putExtra("link", link == null ? null : NewsItem.md5(link)).putExtra("title", "Neve"));
		Screens.run(100);
		// Robolectric records the service start without running it, so the service is built from
		// that intent.
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, which makes the service handle the
		// push.
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
		Screens.run(1000);
	}

	/** The next screen that activity started, passing over the others (the ad SDK's permission request, a web link). */
	private Intent started(Activity activity, Class<?> screen) {
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null && !screen.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
		return started;
	}

	/** The pushed article, as the post screen that the launcher opened shows it. */
	private String openedArticle(MainActivity launcher) throws Exception {
		// The launcher needs time to act on the push before its starts are read.
		Screens.run(4000);
		Intent started = started(launcher, ViewPagerPostActivity.class);
		ViewPagerPostActivity post = Robolectric.buildActivity(ViewPagerPostActivity.class, started).setup().get();
		Screens.run(1000);
		ViewPager pager = (ViewPager) post.findViewById(R.id.postPager);
		// The adapter's title for the page the pager opened on is the pushed article's.
		return ((ViewPagerPostFragmentAdapter) pager.getAdapter()).getPostTitle(pager.getCurrentItem());
	}

	/** The section screen that a push started, once its list has loaded. */
	private ScreenSectionSelectedActivity openSection(Intent section) throws Exception {
		ScreenSectionSelectedActivity list = Robolectric.buildActivity(ScreenSectionSelectedActivity.class, section).setup().get();
		// idleFor advances the main looper clock by 200 ms so delayed tasks posted during setup
		// run before the list is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Screens.run(3000);
		return list;
	}

	private AlertDialog pushDialog(MainActivity launcher) {
		// The dialog fragment is found by its tag "gcmdialog"; without it the next line throws a
		// NullPointerException.
		GcmDialog dialog = (GcmDialog) launcher.getSupportFragmentManager().findFragmentByTag("gcmdialog");
		return (AlertDialog) dialog.getDialog();
	}

	@Test
	public void registrationAtStartStoresTheServersUserAndId() throws Exception {
		launch();
		assertFalse(GcmHelper.getRegistrationId(mApp).isEmpty());
		assertFalse(GcmHelper.getID(mApp).isEmpty());
		// The stored user is "user" followed by the stored ID.
		assertEquals("user" + GcmHelper.getID(mApp), GcmHelper.getUser(mApp));
	}

	@Test
	public void backgroundPushPostsANotificationThatOpensTheArticle() throws Exception {
		ActivityController<MainActivity> launcher = launch();
		// Pausing and stopping leaves no resumed launcher while the background push arrives.
		launcher.pause().stop();
		push(false, "NEWS_HOME", LINK);
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Neve", shadowOf(notification).getContentText());
		// The notification's intent reaches the existing launcher through newIntent, then restart
		// and resume as a tap on it would. PUSH must then be 1.
		launcher.newIntent(shadowOf(notification.contentIntent).getSavedIntent()).restart().resume();
		assertEquals(1, launcher.get().getIntent().getIntExtra("PUSH", 0));
		assertEquals(TITLE, openedArticle(launcher.get()));
	}

	@Test
	public void secondBackgroundPushNotificationCarriesItsOwnLink() throws Exception {
		// Both pushes post under the same notification id, so the one shown must carry the second
		// push's key and link.
		push(false, "NEWS_FLASH", "http://notizie.jalletec.it/cronaca/102.html");
		push(false, "NEWS_HOME", LINK);
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_ID);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Key and link are joined into one string so a failure shows both.
		assertEquals("NEWS_HOME " + NewsItem.md5(LINK), open.getStringExtra("KEY") + " " + open.getStringExtra("LINK"));
	}

	@Test
	public void foregroundPushShowsTheDialogAndReadOpensTheArticle() throws Exception {
		MainActivity launcher = launch().get();
		push(true, "NEWS_HOME", LINK);
		AlertDialog dialog = pushDialog(launcher);
		assertTrue(dialog.isShowing());
		// The positive button is "Leggi".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(TITLE, openedArticle(launcher));
	}

	/** A push without a link shows its dialog; "Leggi" then opens no article. */
	@Test
	public void foregroundPushWithoutALinkShowsTheDialogAndOpensNoArticle() throws Exception {
		MainActivity launcher = launch().get();
		push(true, "NEWS_HOME", null);
		pushDialog(launcher).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(4000);
		// null means that no post screen was among the launcher's starts.
		assertNull(started(launcher, ViewPagerPostActivity.class));
	}

	@Test
	public void foregroundPushWithAShortKeyOpensTheNews() throws Exception {
		MainActivity launcher = launch().get();
		// "METEO" is a short key; after "Leggi" the news pager must be on screen.
		push(true, "METEO", LINK);
		pushDialog(launcher).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(1000);
		assertTrue(launcher.findViewById(R.id.pager).isShown());
	}

	/** The dialog is there again when the screen is re-created while it shows, and "Leggi" still accepts the push. */
	@Test
	public void foregroundPushDialogOutlivesARecreation() throws Exception {
		ActivityController<MainActivity> launcher = launch();
		push(true, "NEWS_HOME", LINK);
		// Re-creating the launcher while the dialog shows must restore it under the same tag with
		// the push's message.
		launcher.recreate();
		Screens.run(1000);
		AlertDialog dialog = pushDialog(launcher.get());
		assertEquals("Neve", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(100);
		// Accepting after the re-creation still stores PUSH as 1.
		assertEquals(1, mPrefs.getInt("PUSH", 0));
	}

	@Test
	public void foregroundPushCancelDropsThePendingPush() throws Exception {
		MainActivity launcher = launch().get();
		push(true, "NEWS_HOME", LINK);
		pushDialog(launcher).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.run(2000);
		// Cancel must remove all three pending keys, and no article is opened.
		assertFalse(mPrefs.contains("KEY") || mPrefs.contains("LINK") || mPrefs.contains("PUSH"));
		assertNull(started(launcher, ViewPagerPostActivity.class));
	}

	@Test
	public void turningPushesOffStoresTheSettingAndRegistersAgain() throws Exception {
		MainActivity launcher = launch().get();
		String user = GcmHelper.getUser(mApp);
		String token = GcmHelper.getRegistrationId(mApp);
		launcher.findViewById(R.id.rlMenuSettingsButton).performClick();
		Intent settings = started(launcher, JalletecSettingsActivity.class);
		JalletecSettingsActivity screen = Robolectric.buildActivity(JalletecSettingsActivity.class, settings).setup().get();
		Screens.run(500);
		// The registration id is removed before the toggle, so equality afterwards proves the
		// toggle registered again and stored the token.
		mPrefs.edit().remove(GcmHelper.PROPERTY_REG_ID).commit();
		CheckBox push = (CheckBox) screen.findViewById(R.id.cbPush);
		// Pushes start enabled.
		assertTrue(push.isChecked());
		push.performClick();
		Screens.run(2000);
		// The default true makes a missing key fail this check as well.
		assertFalse(mPrefs.getBoolean("PREF_ENABLE_PUSH_NOTIFICATION", true));
		// Registered again, and the server knew the token it was sent.
		assertEquals(token, GcmHelper.getRegistrationId(mApp));
		assertEquals(user, GcmHelper.getUser(mApp));
	}

	@Test
	public void sectionPushWithTheAppClosedOpensTheArticleInItsSection() throws Exception {
		push(false, "CHANNEL_01_URL", "http://notizie.jalletec.it/cronaca/102.html");
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_ID);
		// With no launcher started before, it is built straight from the notification's intent, as
		// a tap with the app closed would do.
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		Screens.run(4000);
		// The launcher starts the section screen, which then starts the section's post screen.
		ScreenSectionSelectedActivity list = openSection(started(launcher, ScreenSectionSelectedActivity.class));
		Intent post = started(list, ViewPagerSectionPostActivity.class);
		assertEquals("Cronaca", post.getStringExtra("category"));
		// The post screen gets the section name and the pushed post's position, 1.
		assertEquals(1, post.getIntExtra("INTENT_EXTRA_POSITION", 0));
	}

	/** Every news list updates while the push is pending; the section opens once, and opens the pushed post. */
	@Test
	public void foregroundSectionPushOnTheSectionsTabOpensTheSectionOnce() throws Exception {
		MainActivity launcher = launch().get();
		((ViewPager) launcher.findViewById(R.id.pager)).setCurrentItem(3);
		Screens.run(1000);
		push(true, "CHANNEL_04_URL", "http://notizie.jalletec.it/economia/401.html");
		pushDialog(launcher).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(4000);
		Intent section = started(launcher, ScreenSectionSelectedActivity.class);
		// started consumes what it skips, so a second section start would show up here as
		// non-null.
		assertNull(started(launcher, ScreenSectionSelectedActivity.class));
		ScreenSectionSelectedActivity list = openSection(section);
		// The single section screen still goes on to the pushed post in "Economia".
		assertEquals("Economia", started(list, ViewPagerSectionPostActivity.class).getStringExtra("category"));
	}

	/** The columnists' section opens from its push alone (the sections list leaves it out), and opens the pushed post. */
	@Test
	public void columnistPushOpensThePostWithTheAuthorCard() throws Exception {
		// Section 12 is not in the sections list, so only the push can open it.
		push(false, "CHANNEL_12_URL", "http://notizie.jalletec.it/rubriche/1203.html");
		Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GcmIntentService.NOTIFICATION_ID);
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		Screens.run(4000);
		ScreenSectionSelectedActivity list = openSection(started(launcher, ScreenSectionSelectedActivity.class));
		ActivityController<ViewPagerSectionPostActivity> controller = Robolectric.buildActivity(ViewPagerSectionPostActivity.class,
				started(list, ViewPagerSectionPostActivity.class)).setup();
		ViewPagerSectionPostActivity post = controller.get();
		Screens.run(500);
		// The post's bar shows the column's author name.
		TextView author = (TextView) post.getSupportActionBar().getCustomView().findViewById(R.id.tvPageName);
		assertEquals("Luca Bianchi", author.getText().toString());
		// the name lies left of the bar's buttons, not under them
		int[] name = new int[2], buttons = new int[2];
		author.getLocationOnScreen(name);
		post.getSupportActionBar().getCustomView().findViewById(R.id.llBarButtons).getLocationOnScreen(buttons);
		// The right edge of the name must not pass the left edge of the button row.
		assertTrue(name[0] + author.getWidth() <= buttons[0]);
		// Clicking the name opens the author card, a DialogFragment tagged "author".
		author.performClick();
		Screens.run(300);
		DialogFragment card = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("author");
		assertTrue(Screens.texts(card.getView()).toString(), Screens.texts(card.getView()).contains("Schermi"));
		// the card shows again when the screen is re-created with it open
		controller.recreate();
		Screens.run(500);
		card = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("author");
		assertTrue(Screens.texts(card.getView()).toString(), Screens.texts(card.getView()).contains("Schermi"));
	}
}
