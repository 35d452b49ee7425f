// Stand-in for Google Play services' GoogleCloudMessaging (not served by any registry here): a plain
// push client. register issues this install's own token, kept in preferences so the same install
// always gets the same one; messages arrive as com.google.android.c2dm.intent.RECEIVE broadcasts
// whose extras are the data keys, with an optional "message_type" extra (default "gcm").
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String PREFS = "gcm_stand_in";
	private static final String PREF_TOKEN = "token";
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	/** The token lives in the preferences, so every instance for the same install gives the same one. */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String token = prefs.getString(PREF_TOKEN, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(PREF_TOKEN, token).commit();
			}
			return token;
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
