/*
 * Forwards each broadcast it receives to the listener given at construction, calling onShowADV
 * without reading the context or intent.
 */
package com.jalletec.portal.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADVReceiver extends BroadcastReceiver {
	
	public interface ADVReceiverListener {
		public void onShowADV();
	}
	
	private ADVReceiverListener mListner;
	
	public ADVReceiver(ADVReceiverListener listner) {		
		mListner = listner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {	
		mListner.onShowADV();
	}	
}
