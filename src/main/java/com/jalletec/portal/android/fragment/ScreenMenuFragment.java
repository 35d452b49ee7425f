/*
 * Builds the side menu: a list filled by ScreenMenuAdapter, plus two buttons. The info button
 * swaps the main content to the info screen through MainActivity. The settings button starts the
 * settings activity with request code 1238 from the host activity, so the activity, not this
 * fragment, receives the result.
 */
package com.jalletec.portal.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.activity.JalletecSettingsActivity;
import com.jalletec.portal.android.widget.adapter.ScreenMenuAdapter;
import com.jalletec.portal.android.widget.view.JalletecListView;
import com.jalletec.portale.android.R;

/**
 * @brief Class which manages the menu view
 * 
 */
public class ScreenMenuFragment extends Fragment {

	private ScreenMenuAdapter mAdapter;
	private JalletecListView mLvMenu;
	private ViewGroup mRootView;
	private RelativeLayout mRlMenuInfoButton;
	private RelativeLayout mRlMenuSettingsButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.screen_menu,	container, false);

		mLvMenu = (JalletecListView) mRootView.findViewById(R.id.lvMenu);

		// The adapter is given this fragment, which lets menu rows call switchFragment.
		mAdapter = new ScreenMenuAdapter(this);

		mLvMenu.setAdapter(mAdapter);

		mRlMenuInfoButton = (RelativeLayout) mRootView.findViewById(R.id.rlMenuInfoButton);

		mRlMenuInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				switchFragment(ScreenInfoFragment.newInstance());
			}
		});

		mRlMenuSettingsButton = (RelativeLayout) mRootView.findViewById(R.id.rlMenuSettingsButton);

		mRlMenuSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getActivity(), JalletecSettingsActivity.class);
				// Started from the activity, so the result with request code 1238 goes to the
				// activity's onActivityResult.
				getActivity().startActivityForResult(i, 1238);
			}
		});
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Does nothing when detached; otherwise the host is cast to MainActivity, so this menu must
	 * sit inside that activity or the cast throws.
	 */
	public void switchFragment(Fragment fragment) {

		if (getActivity() != null) {
			MainActivity activity = (MainActivity) getActivity();
			activity.switchContent(fragment, true, true);
		}
	}
}
