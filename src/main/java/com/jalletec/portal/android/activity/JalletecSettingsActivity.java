/*
 * Shows settings by placing a new JalletecSettingsFragment in R.id.flContent under the custom
 * title bar, whose logo closes the screen with RESULT_OK through onBackStack.
 */
package com.jalletec.portal.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalletec.portal.android.fragment.JalletecSettingsFragment;
import com.jalletec.portale.android.R;

/**
 * Hosts JalletecSettingsFragment under the shared action bar. Push, ad and tracking handling come
 * from the parent.
 */
public class JalletecSettingsActivity
	extends JalletecFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first, because the parent's onCreate sets up preferences and receivers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_section_selected);
		setCustomActionBar();
		showFragment(R.id.flContent, JalletecSettingsFragment.class.getCanonicalName());
	}

	private void showFragment(int frameId, String fragmentName) {
		// Load only if there is a container
		if (findViewById(frameId) != null) {
			// Creation by class name needs the fragment to have a public no-argument constructor.
			final Fragment fragment = Fragment.instantiate(this, fragmentName);
			final FragmentManager fragmentManager = getSupportFragmentManager();
			
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// replace removes any fragment already in the frame and no back-stack entry is added,
			// so Back leaves the activity instead of popping the fragment.
			ft.replace(frameId, fragment, null);
			ft.commit();
		}
	}
	
	/**
	 * Requires the theme to provide an action bar, since every getSupportActionBar() result is
	 * used without a null check.
	 */
	private void setCustomActionBar(){

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));

		// Disable the default and enable the custom
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// setDisplayOptions(int) overwrites all display flags at once, so only DISPLAY_SHOW_CUSTOM
		// remains set after this call.
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logo uses onBackStack (RESULT_OK), while the Back key goes through the
				// parent's onBackPressed.
				onBackStack();
			}
		});
		//hide the menu button
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
	}
}
