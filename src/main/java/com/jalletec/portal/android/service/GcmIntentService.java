/*
 * Handles incoming cloud-messaging intents on a worker thread and turns each non-empty payload
 * into either an in-app broadcast or a tray notification. onHandleIntent checks whether this app's
 * package owns the top task. If it does, sendInternalNotification saves key, link and title in
 * shared preferences and broadcasts INTENT_ACTION_INTERNAL_GCM_RECEIVER. Otherwise,
 * sendNotification saves the push data and posts a notification that opens MainActivity. Both
 * paths write PUSH (0 for in-app, 1 for the tray) and reset PARAM_PUSH_TIMELINEID to -1 in the
 * same preference file.
 */
package com.jalletec.portal.android.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalletec.portal.android.activity.MainActivity;
import com.jalletec.portal.android.gcm.GcmBroadcastReceiver;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portale.android.R;

import java.util.List;

public class GcmIntentService extends IntentService {
	public static final String TAG = "GCM-INTENT";
	/**
	 * Because the id is fixed, each new tray notification replaces the previous one, and
	 * CancelNotification removes that single entry.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;

	/**
	 * Called when a new message is received by GCM
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty payloads skip both paths. In the background, only the send-error, deleted and
		// message types produce a notification, and all three are handled the same way.
		if (!extras.isEmpty()) {
			if(isInForeground()){
				LogUtils.i(TAG, "GCM Received in Foreground: " + extras.toString());
				sendInternalNotification(extras);
			}
			else {
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					sendNotification(extras);
				} 
				else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					sendNotification(extras);
				} 
				else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					sendNotification(extras);
				}
			}
		}
		// Releases the wake lock held by the receiver that started this service. It runs after
		// handling, including for empty payloads.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendInternalNotification(Bundle extras){
		String pushKey = extras.getString("key");
		String pushLink = extras.getString("link");
		String pushTitle = extras.getString("title");
		
		SharedPreferences prefs = getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		String pushStoredLink = prefs.getString("LINK", "");
		// Duplicates are detected by link, so a push whose link equals the stored one, such as the
		// same message delivered twice, changes no preferences and sends no broadcast.
		if(!pushStoredLink.equals(pushLink)){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("KEY", pushKey);
			editor.putString("LINK", pushLink);
			editor.putString("TITLE", pushTitle);
			editor.putInt("PUSH", 0);
			editor.putInt("PARAM_PUSH_TIMELINEID", -1);
			// commit writes synchronously, so the preferences are already updated when receivers
			// get the broadcast.
			editor.commit();
			
			Intent notificationIntent = new Intent("INTENT_ACTION_INTERNAL_GCM_RECEIVER");
			notificationIntent.putExtra("PUSH", 0);
			notificationIntent.putExtra("KEY", pushKey);
			notificationIntent.putExtra("LINK", pushLink);
			notificationIntent.putExtra("TITLE", pushTitle);
			sendBroadcast(notificationIntent);
		}	
	}
	
	private void sendNotification(Bundle extras) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String pushKey = extras.getString("key");
		String pushLink = extras.getString("link");
		
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.putExtra("PUSH", 1);
		notificationIntent.putExtra("KEY", pushKey);
		notificationIntent.putExtra("LINK", pushLink);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top instead of stacking a new
		// one. NEW_TASK is required because the activity is started from a service context.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		SharedPreferences prefs = getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PUSH", 1);
		editor.putString("KEY", pushKey);
		editor.putString("LINK", pushLink);
		editor.putInt("PARAM_PUSH_TIMELINEID", -1);
		editor.commit();
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
		// tapping the notification delivers the newest key and link.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getResources().getString(R.string.push_title))
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(extras.getString("title")))
				.setContentText(extras.getString("title")).setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Ottieni informazioni sui processi attualmente in esecuzione e verifica in che stato si trova
	 * l' App Jalletec
	 */
	public boolean isInForeground() {
	      ActivityManager manager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	      List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
	      
	      // Only the first entry, the most recent task, is examined. The method returns true when
	      // that task's top activity belongs to this app's package.
	      ActivityManager.RunningTaskInfo task = tasks.get(0); 
	      String runningActivity = task.topActivity.getPackageName().toString();
	      return runningActivity.equalsIgnoreCase(getApplicationContext().getPackageName().toString());
	}
	
	
	/**
	 * Elimina la notifica push dalla tendina delle notifiche.
	 */
	public static void CancelNotification(Context ctx) { 
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE); 
		nMgr.cancel(NOTIFICATION_ID);
	}
}
