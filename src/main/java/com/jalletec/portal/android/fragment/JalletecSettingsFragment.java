/*
 * Shows two push-notification checkboxes backed by booleans in the JALLETEC_PREFERENCES file.
 * Toggling either one saves the new value and starts an HttpGcmRegister task with the application
 * object.
 */
package com.jalletec.portal.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.http.HttpGcmRegister;
import com.jalletec.portale.android.R;

/**
 * Push settings; every change is stored and the install registered again with it.
 */
public class JalletecSettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_settings, container, false);
		// General push starts checked when its key was never stored; regional push (line below)
		// starts unchecked.
		bind((CheckBox) rootView.findViewById(R.id.cbPush), "PREF_ENABLE_PUSH_NOTIFICATION", true);
		bind((CheckBox) rootView.findViewById(R.id.cbRegionalPush), "PREF_ENABLE_REGIONAL_PUSH_NOTIFICATION", false);
		return rootView;
	}

	private void bind(CheckBox checkBox, final String key, boolean defaultValue) {
		final SharedPreferences prefs = getActivity().getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		// The stored state is set before the listener is attached, so restoring it neither writes
		// back nor starts a registration.
		checkBox.setChecked(prefs.getBoolean(key, defaultValue));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is saved before the registration task
				// is started on the next line.
				prefs.edit().putBoolean(key, isChecked).commit();
				new HttpGcmRegister((JalletecApplication) getActivity().getApplication()).execute();
			}
		});
	}
}
