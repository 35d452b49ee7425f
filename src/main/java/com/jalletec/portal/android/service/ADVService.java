/*
 * Sends an INTENT_ACTION_SHOW_ADV broadcast on a repeating schedule for as long as the service
 * lives. onCreate reads the show, hide and first-delay values in seconds from the configurator's
 * ad rules, or uses defaults of 12, 30 and 1 seconds, and converts them to milliseconds. It then
 * schedules a fixed-rate timer task whose period is show plus hide. Each tick posts to a Handler
 * that sends the broadcast, and onDestroy cancels the timer.
 */
package com.jalletec.portal.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalletec.portal.android.model.ADVRules;
import com.jalletec.portal.android.model.Configurator;

import java.util.Timer;
import java.util.TimerTask;

public class ADVService extends Service {

	/********************************************************************/
	/* ADVServiceListener														*/
	/********************************************************************/
	public interface ADVServiceListener {
		public void onStartAdvService();
	}
	
	protected static final String TAG = ADVService.class.getCanonicalName();
	
	private Timer timer = new Timer();
		
	private int mADVTimeShow;	
	private int mADVTimeHide;	
	private int mTempADVTimedelay;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startService();
	}
	
	public void startService() {
		Configurator configurator = Configurator.getInstance();
		ADVRules rules = configurator.getADVRules();
		
		int cTempADVTimeShow = 12*1000;
		int cTempADVTimeHide = 30*1000;
		int cTempADVTimedelay = 1000;
		
		if(rules!=null) {			
			// Each rule value must be a string of whole seconds, because parseInt throws
			// NumberFormatException on anything else.
			cTempADVTimeShow = Integer.parseInt(rules.getAdvrule().getOntime())*1000;
			cTempADVTimeHide = Integer.parseInt(rules.getAdvrule().getOfftime())*1000;
			cTempADVTimedelay = Integer.parseInt(rules.getAdvrule().getFirsttime())*1000;
		}

		mADVTimeShow = cTempADVTimeShow;
		mADVTimeHide = cTempADVTimeHide;
		mTempADVTimedelay = cTempADVTimedelay;
		
		// A show time of zero or less schedules nothing, so no broadcast is sent. With the
		// defaults, the first broadcast comes after 1000 ms and the next ones every 42000 ms.
		if(mADVTimeShow>0) {			
			timer.scheduleAtFixedRate(new ADVTask(), mTempADVTimedelay, mADVTimeHide+mADVTimeShow);
		}
	}
			
	@Override
	public void onDestroy() {	
		super.onDestroy();
		// A cancelled Timer cannot take new tasks, so calling startService again on this instance
		// would throw IllegalStateException.
		timer.cancel();
	}


	private class ADVTask extends TimerTask {
		@Override
		public void run() {
			// The timer thread only posts a message, and the handler sends the broadcast.
			showAdvHandler.sendEmptyMessage(0);		
		}
	}
		
	private final Handler showAdvHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			Intent intent = new Intent();
			intent.setAction("INTENT_ACTION_SHOW_ADV");
			sendBroadcast(intent);

		}
	};
}
