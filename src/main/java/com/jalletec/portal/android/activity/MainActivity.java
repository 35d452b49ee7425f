/*
 * Sets up the drawer and the custom bar, puts the menu in flMenu and the splash in flContent, then
 * starts loading the configuration with this activity as listener. onStartAdvService starts the
 * ADV service when it is enabled, swaps the splash for the news pager, registers for push when
 * there is no registration id, and stores the last known location. switchContent keeps mContent
 * matched with what it puts in flContent. Push intents and some activity results lead to a new
 * news pager through showPushedContent.
 */
package com.jalletec.portal.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.fragment.IScreenFragment;
import com.jalletec.portal.android.fragment.ScreenMailFragment;
import com.jalletec.portal.android.fragment.ScreenMenuFragment;
import com.jalletec.portal.android.fragment.ScreenSplashFragment;
import com.jalletec.portal.android.fragment.ViewPagerNewsFragment;
import com.jalletec.portal.android.gcm.GcmHelper;
import com.jalletec.portal.android.http.HttpCityAsyncTask;
import com.jalletec.portal.android.http.HttpGcmRegister;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.model.GeoPosition;
import com.jalletec.portal.android.model.Gps;
import com.jalletec.portal.android.service.ADVService;
import com.jalletec.portale.android.R;

/**
 * Launcher: hosts the menu and the main screens. The splash stays until the configuration and the
 * ADV rules are loaded, then the news pager is shown.
 */
public class MainActivity extends JalletecFragmentActivity implements ADVService.ADVServiceListener {

	private Fragment mContent;
	private GeoPosition mPosition;
	private DrawerLayout mDrawer;
	private ImageView mIvSearch;
	private ImageView mIvStoredCity;
	private ImageView mIvMail;
	private TextView mTvPageName;
	private TextView mTvVideoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		mDrawer = (DrawerLayout) findViewById(R.id.dlMain);
		setCustomActionBar();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flMenu, new ScreenMenuFragment())
				.commit();
		// detachOld is false because there is no previous content yet, and closeMenu is false
		// because the drawer has not been opened.
		switchContent(ScreenSplashFragment.newInstance(), false, false);

		// The configuration loads in the background; the splash stays until onStartAdvService
		// replaces it.
		Configurator.loadConfigureAsyncTask(this);
	}

	private void setCustomActionBar() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		View bar = getSupportActionBar().getCustomView();
		bar.findViewById(R.id.llMenuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button opens the left drawer when it is closed and closes it when it is
				// open.
				if (mDrawer.isDrawerOpen(GravityCompat.START))
					mDrawer.closeDrawer(GravityCompat.START);
				else
					mDrawer.openDrawer(GravityCompat.START);
			}
		});
		// The icons are kept in fields so fragments can show or hide them through the public
		// helpers below.
		mIvSearch = (ImageView) bar.findViewById(R.id.ivMeteoSearch);
		mIvStoredCity = (ImageView) bar.findViewById(R.id.ivMeteoStoredCity);
		mIvMail = (ImageView) bar.findViewById(R.id.ivMail);
		mIvMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(ScreenMailFragment.newInstance(), true, true);
			}
		});
		mTvPageName = (TextView) bar.findViewById(R.id.tvPageName);
		mTvVideoName = (TextView) bar.findViewById(R.id.tvVideoName);
	}

	@Override
	public void onStartAdvService() {
		// The service starts only when the configuration enables it; the screen swap below happens
		// either way.
		if (Configurator.getInstance().isAdvEnabled())
			startService(new Intent(this, ADVService.class));
		// Only the splash is replaced, so a screen the user has already opened is kept if this
		// runs again.
		if (mContent instanceof ScreenSplashFragment)
			switchContent(ViewPagerNewsFragment.newInstance(), true, true);
		// An empty stored registration id means push registration has not been done;
		// HttpGcmRegister runs with the application object.
		if (GcmHelper.getRegistrationId(this).length() == 0)
			new HttpGcmRegister((JalletecApplication) getApplication()).execute();
		locate();
	}

	/**
	 * Uses the network provider's last fix and falls back to the GPS one; no fresh fix is
	 * requested. Without location permission getLastKnownLocation throws SecurityException, and
	 * the method returns without storing anything.
	 */
	private void locate() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		try {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null)
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return;
		}
		if (location != null) {
			// The coordinates are stored as strings, then HttpCityAsyncTask starts with the same
			// latitude and longitude.
			JalletecApplication.getDBHelper().insertGps(new Gps(String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude())));
			new HttpCityAsyncTask(this, location.getLatitude(), location.getLongitude()).execute();
		}
	}

	/**
	 * Only records the position; callers read it back through getPosition.
	 */
	public void startMeteosStatus(GeoPosition geoPosition) {
		setPosition(geoPosition);
	}

	/**
	 * Replaces the content; null (an unknown service) keeps the current one.
	 */
	public void switchContent(Fragment fragment, boolean closeMenu, boolean detachOld) {
		if (fragment == null)
			return;
		// The old screen is detached only when asked and only if it implements IScreenFragment.
		if (detachOld && mContent instanceof IScreenFragment)
			((IScreenFragment) mContent).detach();
		mContent = fragment;
		// commitAllowingStateLoss lets this run after onSaveInstanceState, for example from a
		// callback that arrives while the activity is in the background, but the change is lost if
		// the saved state is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flContent, fragment)
				.commitAllowingStateLoss();
		if (closeMenu)
			mDrawer.closeDrawer(GravityCompat.START);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent carrying PUSH=1, delivered to the running activity, switches to the news
		// pager.
		if (intent.getIntExtra("PUSH", 0) == 1)
			showPushedContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for 1234 and 1235 go to the current content fragment; 1233 and 1238 open the
		// news pager only when the stored PUSH preference is 1.
		if (requestCode == 1234 || requestCode == 1235) {
			if (mContent != null)
				mContent.onActivityResult(requestCode, resultCode, data);
		} else if ((requestCode == 1233 || requestCode == 1238) && mPrefs.getInt("PUSH", 0) == 1) {
			showPushedContent();
		}
	}

	/**
	 * The root screen does not close on a push: it shows the news pager, which opens the pushed
	 * content.
	 */
	@Override
	public void onBackStack() {
		showPushedContent();
	}

	/**
	 * Always builds a new pager, detaches the current screen and closes the drawer, even when a
	 * pager is already showing.
	 */
	private void showPushedContent() {
		switchContent(ViewPagerNewsFragment.newInstance(), true, true);
	}

	/**
	 * mPrefs comes from the base activity.
	 */
	public SharedPreferences getPreferences() {
		return mPrefs;
	}

	public GeoPosition getPosition() {
		return mPosition;
	}

	public void setPosition(GeoPosition position) {
		mPosition = position;
	}

	/**
	 * Makes the icon visible and returns it, so the caller can set its click listener.
	 */
	public ImageView showSearchIcon() {
		mIvSearch.setVisibility(View.VISIBLE);
		return mIvSearch;
	}

	public ImageView showStoredCityIcon() {
		mIvStoredCity.setVisibility(View.VISIBLE);
		return mIvStoredCity;
	}

	public void hideMeteoIcons() {
		mIvSearch.setVisibility(View.GONE);
		mIvStoredCity.setVisibility(View.GONE);
	}

	public void showMailIcon() {
		mIvMail.setVisibility(View.VISIBLE);
	}

	public TextView getVideoName() {
		return mTvVideoName;
	}

	public void showVideoName(String name) {
		mTvVideoName.setText(name);
		mTvVideoName.setVisibility(View.VISIBLE);
	}

	public void hideVideoName() {
		mTvVideoName.setVisibility(View.GONE);
	}

	public void hidePageName() {
		mTvPageName.setVisibility(View.GONE);
	}

	public void showRegioniLabel() {
		// The label text is the stored SECTION_REGIONE preference, or empty when it is not set.
		mTvPageName.setText(mPrefs.getString("SECTION_REGIONE", ""));
		mTvPageName.setVisibility(View.VISIBLE);
	}
}
