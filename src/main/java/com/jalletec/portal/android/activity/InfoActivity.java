/*
 * Shows ScreenInfoFragment under the shared gradient bar with the custom title view, where the
 * menu button is hidden and the logo goes back through onBackStack.
 */
package com.jalletec.portal.android.activity;

import android.os.Bundle;
import android.view.View;

import com.jalletec.portal.android.fragment.ScreenInfoFragment;
import com.jalletec.portale.android.R;

/**
 * Shows the information page.
 */
public class InfoActivity extends JalletecFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_section_selected);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo goes through the inherited onBackStack rather than onBackPressed.
				onBackStack();
			}
		});
		// This activity attaches no handler to the menu button, so it is hidden.
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
		// The fragment is put into flContent on every create, recreation after a configuration
		// change included, and replaces any restored one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flContent, ScreenInfoFragment.newInstance())
				.commit();
	}
}
