/*
 * Plays one video full screen from the URL in the "url" extra, using a VideoView driven by a
 * standard MediaController. The action bar is set up and then hidden at once. It reappears only on
 * a playback error, together with an error text, and the activity finishes itself 2000 ms later.
 * It extends AppCompatActivity directly, so none of JalletecFragmentActivity's push or ad handling
 * applies.
 */
package com.jalletec.portal.android.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portale.android.R;

public class ScreenVideoPlayerActivity extends AppCompatActivity {

	private static final String TAG = ScreenVideoPlayerActivity.class.getName();

	private VideoView mVideoView;
	private TextView mTvError;
	/**
	 * Created on the main thread in onCreate and used only for the delayed finish after an error.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_video);
		setCustomActionBar();
		mVideoView = (VideoView)findViewById(R.id.vvMovie);
		mTvError = (TextView)findViewById(R.id.tvErrorMessage);


		// The extra is required: it goes to Uri.parse without a null check.
		String url = getIntent().getStringExtra("url");
		mHandler = new Handler();

		Uri uri=Uri.parse(url);

		MediaController mc = new MediaController(this);
		// Both anchor and player are the VideoView, so the controls sit over it and drive its
		// playback.
		mc.setAnchorView(mVideoView);
		mc.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mc);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				//show up a bar holding the message
				ScreenVideoPlayerActivity.this.getSupportActionBar().show();
				ScreenVideoPlayerActivity.this.mTvError.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.GONE);
				// what and extra are MediaPlayer error codes, logged unchanged.
				LogUtils.e(TAG, "What:" + what + " extra:" + extra);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},2000);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not call a completion listener.
				return true;
			}
		});

		// VideoView defers the actual start until the media is prepared, so calling start right
		// after setVideoURI is valid.
		mVideoView.setVideoURI(uri);
		mVideoView.start();
		
	}

	private void setCustomActionBar() {

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient));

		// Disable the default and enable the custom
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Overridden by the setDisplayOptions call below, which leaves only DISPLAY_SHOW_CUSTOM
		// set.
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//hide the menu button
		getSupportActionBar().getCustomView().findViewById(R.id.llMenuButton).setVisibility(View.GONE);
		// Hidden so it does not cover playback; onError calls show() to reveal it with the error
		// text.
		getSupportActionBar().hide();
	}
}
