/*
 * Shows a full-screen swipeable photo gallery whose image URLs come from a timeline cached in the
 * database under the intent's key plus URL, then refreshed by a download that calls back into
 * updateView. A cached timeline builds the screen in onCreate; otherwise the first accepted
 * download does, and later differing downloads swap in a new pager adapter. A bottom overlay bar
 * fades in and out on taps and button presses, through a Handler that drops commands within 400 ms
 * of the last one. An overflow dialog saves the current image as a JPEG.
 */
package com.jalletec.portal.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.dao.DBHelper;
import com.jalletec.portal.android.fragment.IPageFragment;
import com.jalletec.portal.android.http.HttpFotogalleryAsyncTask;
import com.jalletec.portal.android.http.HttpSearchBaseAsyncTask;
import com.jalletec.portal.android.model.KV;
import com.jalletec.portal.android.model.NewsItem;
import com.jalletec.portal.android.model.TimeLine;
import com.jalletec.portal.android.utils.SelectorDialog;
import com.jalletec.portal.android.utils.Utils;
import com.jalletec.portal.android.widget.adapter.ScreenSectionSelectedListAdapter;
import com.jalletec.portal.android.widget.adapter.SearchBaseAdapter;
import com.jalletec.portale.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class ScreenGalleryActivity extends JalletecFragmentActivity implements IPageFragment {

	private static final String TAG = ScreenGalleryActivity.class.getName();

	private GalleryViewPager mViewPager;
	/**
	 * Big-image URLs in timeline order, so a pager position indexes both this list and mTimeLine.
	 */
	private ArrayList<String> mItems;
	private String mUrl;
	private String mKey;
	/**
	 * Null until a cached or downloaded timeline arrives; the screen is built only once it is set.
	 */
	private TimeLine mTimeLine;
	protected HttpSearchBaseAsyncTask mTimelineAsyncTask;
	
	/**
	 * Toggles the vanishing overlays when the current image is tapped
	 */
	private View.OnClickListener mOnClickListener;

	/**
	 * Starting page, reset to 0 on every loadScreen.
	 */
	private int mPosition;
	/**
	 * Null until loadScreen first runs; updateView uses that null to choose between building the
	 * screen and replacing the adapter.
	 */
	private ImagePagerAdapter mPagerAdapter;
	/**
	 * Assigned at the end of onCreate, so getPreferences returns null before then.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Hidden by updateView when non-null and an accepted result arrives.
	 */
	protected LinearLayout mLinlaHeaderProgress;
	protected int mLastCount;

	/**
	 * Handler to manage simple UI button click and to avoid more than an event in a time.
	 */
	private Handler mHandler;

	/**
	 * The only overlay view; whether it is shown decides whether overlays count as visible.
	 */
	private LinearLayout mOverlayBarBottom;

	/**
	 * Animation for showing vanishing overlay bars
	 */
	private Animation mOverlayInAnim;

	/**
	 * Animation for hiding vanishing overlay bars
	 */
	private Animation mOverlayOutAnim;

	private RelativeLayout mRlScreenPhotoContainer;

	private TextView mPhotoDescription;

	/**
	 * Milliseconds to hide vanishing overlays on start.
	 */
	protected static final long VANISHING_OVERLAY_BARS_HIDE_DELAY = 5000l;
	
	/**
	 * Time to avoid launch more then one click action in time.
	 */
	private final int ONCLICK_FIRING_GUARD_TIME = 400;
	/**
	 * Handler command code to show vanishing boxes permanently.
	 */
	private final int MSG_SHOW_VANISHING_OVERLAYS_PERMANET = 1;
	
	/**
	 * Handler command code to show vanishing boxes and hide them after a delay.
	 */
	private final int MSG_SHOW_VANISHING_OVERLAYS_TEMPORARY = 2;
	
	/**
	 * Handler command code to hide vanishing boxes.
	 */
	private final int MSG_HIDE_VANISHING_OVERLAYS = 3;
		
	/**
	 * Runnable to hide vanishing overlays.
	 */
	private Runnable mHideOverlaysRunnable;
	
	/**
	 * Last time in ms when a clickable item on the screen was pressed 
	 */
	private long mTouchableViewLastOnClickEventTime = 0l;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_gallery);
		
		setCustomActionBar();
		
		Intent i = getIntent();
		mUrl = i.getStringExtra("url");
		mKey = i.getStringExtra("key");
		
		// Reads the cache first so the screen can be built from stored data before any download
		// finishes.
		getStoredTimeline();
		
		if (hasVanishingOverlays()) {
			// Preparing an animation that will show/hide vanishing overlays
			setupVanishingOverlaysAnimation();
			// Initialize a runnable to hide delayed vanishing overlays
			this.mHideOverlaysRunnable = new Runnable() {
				@Override
				public void run() {
					hideVanishingOverlays();
				}
			};
		}

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				// Manage time assigned to each click and discard duplicate commands
				if ( ( (int) (msg.getWhen()-mTouchableViewLastOnClickEventTime)) > ONCLICK_FIRING_GUARD_TIME ) {
					mTouchableViewLastOnClickEventTime = msg.getWhen();
					switch (msg.what) {
						case MSG_SHOW_VANISHING_OVERLAYS_PERMANET: // Show permanently
							showVanishingOverlays(false);
							break;
						case MSG_SHOW_VANISHING_OVERLAYS_TEMPORARY: // Show with hide-after delay
							showVanishingOverlays(true);
							break;
						case MSG_HIDE_VANISHING_OVERLAYS: // Hide
							hideVanishingOverlays();
							break;
						default:
							break;
					}
				}
			}
		};
		
		// Without a cache the screen stays unbuilt until updateView accepts the first non-empty
		// download.
		if (mTimeLine != null) {
			loadScreen();
		}
		
		// Posting with zero delay starts the download after onCreate returns; a posted Runnable
		// bypasses handleMessage, so the click guard does not apply.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadTimelineAsyncTask();
			}
		}, 0);
		
		mPrefs = getSharedPreferences("JALLETEC_PREFERENCES",MODE_PRIVATE);

	}
	
	private void loadScreen() {
		
		mRlScreenPhotoContainer = (RelativeLayout) findViewById(R.id.screen_photo_container);
		mRlScreenPhotoContainer.setBackgroundColor(getResources().getColor(R.color.color_black));
		mRlScreenPhotoContainer.getBackground().setAlpha(255);
		
		mPhotoDescription = (TextView) findViewById(R.id.photo_description_tv);
        
        mOverlayBarBottom = (LinearLayout) findViewById(R.id.overlay_bar_bottom);
        
		// Always opens at the first photo, including when a download rebuilds the screen.
		mPosition = 0;
		mPagerAdapter = new ImagePagerAdapter(this);

		mViewPager = (GalleryViewPager) findViewById(R.id.view_gallery_pager);
		// Keeps three pages on each side of the current one alive, so neighbouring images stay
		// loaded while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(mPosition);
		
		ImageButton navigationPrev_ib = (ImageButton) findViewById(R.id.navigation_previous_iv);
		navigationPrev_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ViewPager clamps the target index, so pressing at either end stays on the same
				// page.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
				// Button navigation shows the bar without scheduling an auto-hide.
				sendMessageToHandler(MSG_SHOW_VANISHING_OVERLAYS_PERMANET);
			}
		});
		
		ImageButton navigationNext_ib = (ImageButton) findViewById(R.id.navigation_next_iv);
		navigationNext_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				sendMessageToHandler(MSG_SHOW_VANISHING_OVERLAYS_PERMANET);
			}
		});
		
		ImageButton permittedActions_ib = (ImageButton) findViewById(R.id.show_more_actions_ib);
		permittedActions_ib.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				openPermittedActionsChoiceDialog();
			}
		});
		// On first build the bar is shown with the 5-second auto-hide.
		if (hasVanishingOverlays()) {
	
			this.showVanishingOverlays(true);
		}
		
	}
	
	protected void loadTimelineAsyncTask() {

		// A running download is cancelled and marked stopped, so the check below then always
		// starts a fresh task for the intent URL.
		if (mTimelineAsyncTask != null && mTimelineAsyncTask.isRunning()) {
			mTimelineAsyncTask.cancel(true);
			mTimelineAsyncTask.setRunning(false);
		}

		if (mTimelineAsyncTask == null || !mTimelineAsyncTask.isRunning()) {
			mTimelineAsyncTask = new HttpFotogalleryAsyncTask(this, Utils.SECTIONS_TITLE[7], mUrl);
			mTimelineAsyncTask.execute();
		}
	}
	
	/**
	 * @return True if this activity has vanishing overlay bars
	 */
	protected boolean hasVanishingOverlays() {
		// Always true here, so every overlay branch is taken.
		return true;
	}
	/**
	 * Delayed vanishing overlays animated show/hide
	 */
	private void setupVanishingOverlaysAnimation() {
		
		this.mOverlayInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		// fillAfter keeps the faded-in state once the animation ends.
		this.mOverlayInAnim.setFillAfter(true);
		this.mOverlayInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				for (View view : getVanishingOverlaysViews()) {
					view.setVisibility(View.VISIBLE);
				} // for
			} // ..onAnimationStart()
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd(Animation animation) {
				for (View view : getVanishingOverlaysViews()) {
					view.setVisibility(View.VISIBLE);
				} // for
			} // onAnimationEnd()
		});
		
		this.mOverlayOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		// The fade-out keeps views VISIBLE while it runs and sets them GONE only at the end, which
		// makes isVanishingOverlaysShown report false afterwards.
		this.mOverlayOutAnim.setFillAfter(true);
		this.mOverlayOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				for (View view : getVanishingOverlaysViews()) {
					view.setVisibility(View.VISIBLE);
				} // for
			} // ...onAnimationStart()
			
			@Override public void onAnimationRepeat(Animation animation) { }
			
			@Override public void onAnimationEnd(Animation animation) {
				for (View view : getVanishingOverlaysViews()) {
					view.setVisibility(View.GONE);
				} // for
			} // onAnimationEnd()
		});
	}
	
	/**
	 * Show vanishing overlays
	 * @param enableAutohideAfterDelay Enable automatic hiding after VANISHING_OVERLAY_BARS_HIDE_DELAY
	 */
	protected void showVanishingOverlays(boolean enableAutohideAfterDelay) {
	
		if (this.hasVanishingOverlays()) {
		
			// A pending auto-hide is cancelled first, so a show request while the bar is already
			// visible leaves it up with no hide scheduled.
			this.mHandler.removeCallbacks(mHideOverlaysRunnable);
			
			if (!this.isVanishingOverlaysShown()) {
	
				for (View overlay : getVanishingOverlaysViews()) {
					if (overlay != null) {
						overlay.startAnimation(mOverlayInAnim);
					}
				} // for
				
				if (enableAutohideAfterDelay) {
					// The hide runs as a posted Runnable, so the 400 ms guard does not filter it.
					mHandler.postDelayed(mHideOverlaysRunnable, VANISHING_OVERLAY_BARS_HIDE_DELAY);
				} // if
			} // if.. not isVanishingOverlaysShown
		} // if.. has overlays
	} // method showVanishingOverlays
	
	/**
	 * Hide vanishing overlays
	 */
	protected void hideVanishingOverlays() {
		if (this.hasVanishingOverlays()) {
			for (View overlay : getVanishingOverlaysViews()) {
				overlay.startAnimation(mOverlayOutAnim);
			}
		} 
	}
	
	protected boolean isVanishingOverlaysShown() {
		// Reports hidden until loadScreen assigns the bar.
		return this.mOverlayBarBottom!=null && this.mOverlayBarBottom.isShown();
	}
	
	/**
	 * @return List of all vanishing overlays views. Fullfill this to allow automanaged showing/hiding of overlays.
	 */
	protected List<View> getVanishingOverlaysViews() {
		List<View> overlays = new ArrayList<View>();
			// Null before loadScreen; showVanishingOverlays skips null entries.
			overlays.add(this.mOverlayBarBottom);
		return overlays;
		
	}
	
	/**
	 * @return The TAG specific for the activity
	 */
	protected String getTAG() {
		return TAG;
	}

	private void setCustomActionBar() {

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, overriding
		// the three calls above.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		// Tapping the logo in the custom title goes back; the menu button is hidden on this
		// screen.
		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:

			break;
		}
		return true;
	}

	private void sendMessageToHandler(int wath) {
		// Clears queued overlay commands so only the newest one reaches the click guard.
		mHandler.removeMessages(MSG_HIDE_VANISHING_OVERLAYS);
		mHandler.removeMessages(MSG_SHOW_VANISHING_OVERLAYS_TEMPORARY);
		mHandler.removeMessages(MSG_SHOW_VANISHING_OVERLAYS_PERMANET);
		Message msg = mHandler.obtainMessage();
		msg.what = wath;
		mHandler.sendMessage(msg);
	}

	@Override
	public TimeLine getTimeline() {
		return mTimeLine;
	}
	
	protected void getStoredTimeline() {
		DBHelper dbHelper = JalletecApplication.getDBHelper();
		// updateView stores downloads under the same key, so a later visit to the same gallery
		// finds them.
		String key = mKey+mUrl;
		KV kv = dbHelper.getKV(key);
		if (kv != null) {
			// Parsing also rebuilds mItems so the adapter can be created straight from the cache.
			mTimeLine = TimeLine.parseFotogalleryXML(kv.getVal());
			createListUrl();
		} // if
	}
	
	@Override
	public void updateView(TimeLine timeLine, boolean fromDB) {
		// A result replaces the current timeline only if it is non-empty and there is none yet,
		// the current one is empty, or the new first title is non-null and differs. For example, a
		// download whose first title equals the cached one is ignored, leaving the cache and pager
		// as they are.
		if (timeLine != null && timeLine.count() > 0 && (mTimeLine == null || mTimeLine.count() == 0 || ( timeLine.getResultAt(0).getTitle() != null && !timeLine.getResultAt(0).getTitle().equals(mTimeLine.getResultAt(0).getTitle()) ) )) {
			if (mLinlaHeaderProgress != null) {
				mLinlaHeaderProgress.setVisibility(View.GONE);
			}
			if (timeLine.getCount() > 0) {
				mTimeLine = timeLine;
				if (!fromDB) {
					// Only network results are written back; data read from the database is not
					// stored again.
					JalletecApplication.getDBHelper().insertKV(new KV(mKey + mUrl, timeLine.getContent()));
				}
				createListUrl();
				// The first result on a screen without a cache builds it; later results get a new
				// adapter over the new list.
				if (mPagerAdapter != null){
					mViewPager.setAdapter(mPagerAdapter = new ImagePagerAdapter(this));
				}else{
					loadScreen();
				}
			}
		}
	}

	private void createListUrl() {
		// Always builds a new list, so an adapter created earlier keeps the old one; updateView
		// builds a new adapter after calling this.
		mItems = new ArrayList<String>();
		if(mTimeLine != null) {
			for (int j = 0; j < mTimeLine.count(); j++) {
				NewsItem newsItem = mTimeLine.getResultAt(j);
				mItems.add(newsItem.getBigIMG());
			}
		}
	}
	
	protected SearchBaseAdapter createSearchAdapter() {
		// Adaption of results in the body
		return new ScreenSectionSelectedListAdapter(this, mUrl);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setLastSelected(int i) {}
	
	private void openPermittedActionsChoiceDialog() {
		
		//////////
		// Dialog Callback
		//////////
		DialogInterface.OnClickListener directMessageClickListener = new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the only entry, matching menuEntries below.
				switch (which) {
				case 0:
					if (saveCurrentMediaToLibrary()) {
						Toast.makeText(getActivity(),
								R.string.sn_media_galleries_ction_save_to_library_successfull,
								Toast.LENGTH_SHORT).show();
					} else {
		                  Toast.makeText(getActivity(), R.string.sn_media_galleries_ction_save_to_library_error, Toast.LENGTH_LONG).show();
					}

					break;
				}
					
			}
		};
			
		//////////
		// Entries for the dialog 
		//
		String[] menuEntries = new String[1];
		menuEntries[0] = getString(R.string.sn_media_galleries_ction_choice_save_to_library);
	
		//////////
		// Build dialogs of forms 
		//
		SelectorDialog.show(getActivity(), 
							0, 
							getString(R.string.sn_media_galleries_ction_choice_title),
							menuEntries,  
							directMessageClickListener);

	}
	
	/**
	 * Fire a command for trying to save current shown media to library
	 * @return true if command was sent, false otherwise
	 */
	private boolean saveCurrentMediaToLibrary() {
		// mCurrentView is set in setPrimaryItem; with no primary page yet, or a drawable that is
		// not a bitmap, the save returns false.
		Drawable photo = mViewPager.mCurrentView != null ? mViewPager.mCurrentView.getDrawable() : null;
		if (!(photo instanceof BitmapDrawable))
			return false;
		// Writes to the app's own external pictures folder, named from Utils.getCurrentTime(), so
		// saves at different times get different names.
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "foto" + Utils.getCurrentTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90; the result is the success flag returned by compress.
			boolean saved = ((BitmapDrawable) photo).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (IOException e) {
			// A failure to open, write or close the file returns false, which shows the error
			// toast.
			return false;
		}
	}

	@Override
	public SharedPreferences getPreferences() {
		return mPrefs;
	}
	
	/**
	 * Pages are the image views built over mItems; the constructor also wires the tap-to-toggle
	 * listener and the caption update on page change.
	 */
	private class ImagePagerAdapter extends UrlPagerAdapter {

	      @Override
		public int getCount() {
			// Reads the current field, so the count stays zero while no timeline has loaded.
			return ((mItems != null) ? mItems.size() : 0);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		public ImagePagerAdapter(ScreenGalleryActivity activity) {
			// Passes mItems as it is now; createListUrl later replaces the field, which is why
			// updateView constructs a new adapter.
			super(activity, mItems);

			mOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	
					// A tap hides a visible bar, otherwise shows it with auto-hide.
					if (isVanishingOverlaysShown()) {
						sendMessageToHandler(MSG_HIDE_VANISHING_OVERLAYS);
					} else {
						sendMessageToHandler(MSG_SHOW_VANISHING_OVERLAYS_TEMPORARY);
					}
				}
			};
			
			setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
			          
					if (mTimeLine != null && mTimeLine.count() > 0) {
						// The caption is the result's didascalia rendered as HTML, or empty when
						// null; currentPosition indexes mTimeLine because mItems was built from it
						// in the same order.
						String s = mTimeLine.getResultAt(currentPosition).getDidascalia() != null ? mTimeLine.getResultAt(currentPosition).getDidascalia() : "";
						mPhotoDescription.setText(Html.fromHtml(s));
					}
				}
			});
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);

			if (object != null) {
	
				// Records the primary page's image in the pager so saveCurrentMediaToLibrary can
				// read it, and attaches the overlay toggle to taps on it.
				TouchImageView imageView = ((UrlTouchImageView) object).getImageView();
				((GalleryViewPager) container).mCurrentView = imageView;
				imageView.setOnClickListener(mOnClickListener);
			}
		}
	}
}
