package com.jalletec.portal.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.jalletec.portal.android.service.GcmIntentService;

/**
 * Receives the GCM intent and hands it, with a wake lock held, to GcmIntentService, which releases
 * it through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
