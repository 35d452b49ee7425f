/*
 * Exercises the photo gallery reached from the launcher's "Fotostory" section: paging through the
 * fetched photos, preferring fetched data over a stored copy, and saving the shown photo.
 * Navigation reuses SectionsTest's package-level helpers openSection, openRow and run. Each screen
 * is built from the intent that the previous one started, in order: launcher, then section, then
 * gallery.
 */
package com.jalletec.portal.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portale.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		PortalServer.ensureStarted();
	}

	/**
	 * Opens the gallery for the section's first row. The 1500 ms run lets the gallery's delayed
	 * build and its fetch finish before callers read the pager.
	 */
	private static ScreenGalleryActivity openFirstPhotoStory() throws Exception {
		ScreenSectionSelectedActivity section = SectionsTest.openSection("Fotostory");
		ScreenGalleryActivity gallery = Robolectric.buildActivity(ScreenGalleryActivity.class, SectionsTest.openRow(section, 0)).setup().get();
		SectionsTest.run(1500);
		return gallery;
	}

	private static String caption(ScreenGalleryActivity gallery) {
		return ((TextView) gallery.findViewById(R.id.photo_description_tv)).getText().toString();
	}

	@Test
	public void photoStoryOpensOnItsPhotosAndNextMovesOn() throws Exception {
		ScreenGalleryActivity gallery = openFirstPhotoStory();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_gallery_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Il passo chiuso al traffico.", caption(gallery));

		// A click on next moves the pager from item 0 to item 1, and the caption follows the shown
		// photo.
		gallery.findViewById(R.id.navigation_next_iv).performClick();
		SectionsTest.run(300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("I mezzi al lavoro all'alba.", caption(gallery));
	}

	/** A stored copy with one untitled photo gives way to the server's two photos and their captions. */
	@Test
	public void storedPhotoStoryIsReplacedByTheFetchedOne() throws Exception {
		Intent open = SectionsTest.openRow(SectionsTest.openSection("Fotostory"), 0);
		// The KV key is the intent's "key" extra followed by its "url" extra, the same pair the
		// gallery receives. The stored XML holds one item with an image and no caption.
		JalletecApplication.getDBHelper().insertKV(new KV(open.getStringExtra("key") + open.getStringExtra("url"),
				"<fotogallery><item><bigIMG>http://feeds.portal.example/img/foto2.png</bigIMG></item></fotogallery>"));
		ScreenGalleryActivity gallery = Robolectric.buildActivity(ScreenGalleryActivity.class, open).setup().get();
		SectionsTest.run(1500);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_gallery_pager);
		// Two child pages together with the server's first caption show that the stored one-photo
		// copy was replaced.
		assertEquals(2, pager.getChildCount());
		assertEquals("Il passo chiuso al traffico.", caption(gallery));
	}

	@Test
	public void saveStoresTheShownPhotoInThePictures() throws Exception {
		ScreenGalleryActivity gallery = openFirstPhotoStory();
		gallery.findViewById(R.id.show_more_actions_ib).performClick();
		// The more-actions button opens an AlertDialog. Item 0 is the action whose success toast
		// is checked below.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		assertEquals(gallery.getString(R.string.sn_media_galleries_ction_save_to_library_successfull), ShadowToast.getTextOfLatestToast());
		// Exactly one file must land in the app's external Pictures directory, and it must decode
		// as a bitmap.
		File[] saved = gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(BitmapFactory.decodeFile(saved[0].getPath()) != null);
	}
}
