package com.jalletec.portal.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalletec.portal.android.utils.LogUtils;

/**
 * All values live in the private "JALLETEC_PREFERENCES" file. Missing values are returned as empty
 * strings, never as null.
 */
public class GcmHelper {
	/**
	 * Tag used on log messages.
	 */
	private static final String TAG = GcmHelper.class.getCanonicalName();

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_PUSH_USER = "push_user";
	private static final String PROPERTY_PUSH_ID = "push_id";
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param push_user
	 *            push user, stored only if not null
	 * @param push_id
	 *            push id, stored only if not null
	 */
	public static void storeRegistrationId(Context context, String regId,
			String push_user, String push_id) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		// If the own package cannot be found, this throws RuntimeException before anything is
		// written.
		int appVersion = getAppVersion(context);
		LogUtils.i(TAG, "GCM Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// A null user or id leaves any earlier stored value in place; it does not clear it.
		if (push_user != null)
			editor.putString(PROPERTY_PUSH_USER, push_user);
		if (push_id != null)
			editor.putString(PROPERTY_PUSH_ID, push_id);
		// commit writes synchronously before returning. Its success result is not checked here.
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			LogUtils.i(TAG, "GCM Registration not found.");
			return "";
		}
		// A registration ID stored by another app version is not returned
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// After any upgrade, the stored ID reads as absent until storeRegistrationId runs again on
		// the new version.
		if (registeredVersion != currentVersion) {
			LogUtils.i(TAG, "GCM App version changed.");
			return "";
		}
		return registrationId;
	}

	public static String getUser(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		// A stored empty string and a missing user both come back as "".
		String ret = prefs.getString(PROPERTY_PUSH_USER, "");
		if (ret.isEmpty()) {
			LogUtils.i(TAG, "GCM User not found.");
			return "";
		}

		return ret;
	}

	public static String getID(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		String ret = prefs.getString(PROPERTY_PUSH_ID, "");
		if (ret.isEmpty()) {
			LogUtils.i(TAG, "GCM ID not found.");
			return "";
		}

		return ret;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Not finding our own package is treated as fatal, so the checked exception is
			// rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

}
