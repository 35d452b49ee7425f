package com.jalletec.portal.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every broadcast it receives, unchanged, to the listener. The listener passed in must be
 * non-null.
 */
public class GcmInternalReceiver extends BroadcastReceiver {

	public interface GcmInternalReceiverListener {
		public void gcmNotificationReceived(Intent intent);
	}

	private GcmInternalReceiverListener mListner;

	public GcmInternalReceiver(GcmInternalReceiverListener listner) {
		mListner = listner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mListner.gcmNotificationReceived(intent);
	}
}
