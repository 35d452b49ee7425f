/*
 * Registers the device with Google Cloud Messaging and reports the registration to the push server
 * at Configurator.getPushRegister. doInBackground creates the GoogleCloudMessaging instance on the
 * application object if needed, stores the new registration id there, calls
 * sendRegistrationParams, then persists the id with the returned user and id through GcmHelper.
 * sendRegistrationParams reads the push and regional settings from the JALLETEC_PREFERENCES file,
 * builds URL-encoded app and device parameters, and fills mUser and mResultId from the JSON reply.
 * Those fields must be set before storeRegistrationId reads them, which the call order in
 * doInBackground ensures.
 */
package com.jalletec.portal.android.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalletec.portal.android.app.JalletecApplication;
import com.jalletec.portal.android.gcm.GcmHelper;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.utils.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGcmRegister extends AsyncTask<Void, Void, String> {

	private static final String TAG = HttpGcmRegister.class.getCanonicalName();

	private static final String C2DM_AS_PARAMETER_TOKEN = "token";
	private static final String C2DM_AS_PARAMETER_ENABLED = "push_enabled";
	private static final String C2DM_AS_PARAMETER_APPNAME = "app_name";
	private static final String C2DM_AS_PARAMETER_APPVERSION = "app_version";
	private static final String C2DM_AS_PARAMETER_DEVICENAME = "device_name";
	private static final String C2DM_AS_PARAMETER_DEVICEMODEL = "device_model";
	private static final String C2DM_AS_PARAMETER_DEVICEVERSION = "device_os_version";
	private static final String C2DM_AS_PARAMETER_DEVICEOS = "device_os";
	private static final String C2DM_AS_PARAMETER_PUSH_BADGE = "push_badge";
	private static final String C2DM_AS_PARAMETER_PUSH_ALERT = "push_alert";
	private static final String C2DM_AS_PARAMETER_PUSH_SOUND = "push_sound";
	private static final String C2DM_AS_PARAMETER_TYPE = "type";
	private static final String C2DM_AS_PARAMETER_TAGS = "tags";
	private static final String C2DM_AS_PARAMETER_SUBTYPE = "subtype";
	private static final String C2DM_AS_PARAMETER_ENVIRONMENT = "environment";
	private static final String C2DM_AS_PARAMETER_ENVIRONMENT_PRODUCTION = "production";
	private static final String C2DM_AS_PARAMETER_ENVIRONMENT_SANDBOX = "sandbox";

	/**
	 * The sender id passed to GoogleCloudMessaging.register.
	 */
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private JalletecApplication mApp;
	/**
	 * Set from the server reply. mUser is reset to null on any failure in sendRegistrationParams,
	 * while mResultId keeps its previous value.
	 */
	String mUser = null;
	String mResultId = null;

	public HttpGcmRegister(JalletecApplication jalletecApplication) {
		mApp = jalletecApplication;
	}

	@Override
	protected String doInBackground(Void... params) {
		String msg = "";
		try {
			// The instance is cached on the application object, so later runs reuse it.
			if (mApp.getGcm() == null) {
				mApp.setGcm(GoogleCloudMessaging.getInstance(mApp.getApplicationContext()));
			}
			// register blocks on the network. An IOException skips both the server report and
			// persistence, and the message records the error.
			mApp.setRegId(mApp.getGcm().register(SENDER_ID));
			msg = "GCM Device registered";

			// Called for its effect on mUser and mResultId. It catches its own exceptions, so a
			// failed report still lets the registration id be stored, with null or previous user
			// data.
			sendRegistrationParams();

			/**
			 * Persist the regID.
			 */
			GcmHelper.storeRegistrationId(mApp.getApplicationContext(), mApp.getRegId(), mUser, mResultId);

		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
		}
		LogUtils.d(TAG, "GCM msg:" + msg);
		return msg;
	}

	@Override
	protected void onPostExecute(String msg) {
	}

	private String sendRegistrationParams() {
		// Push notifications count as enabled when the preference was never set.
		SharedPreferences prefs = mApp.getSharedPreferences("JALLETEC_PREFERENCES", Context.MODE_PRIVATE);
		boolean enablePushNotification = prefs.getBoolean("PREF_ENABLE_PUSH_NOTIFICATION", true);

		try {
			String pushEnabled;
			if (enablePushNotification) {
				pushEnabled = "true";
			} else {
				pushEnabled = "false";
			}

			PackageInfo packageInfo = JalletecApplication.getJalletecContext().getPackageManager().getPackageInfo(JalletecApplication.getJalletecContext().getPackageName(), 0);
			Map<String, String> params = new HashMap<String, String>();
			// getRegId returns the id stored just before in doInBackground. Values that can vary
			// are URL-encoded, while the fixed flags are put as they are.
			params.put(C2DM_AS_PARAMETER_TOKEN, URLEncoder.encode(mApp.getRegId(), "UTF-8"));
			params.put(C2DM_AS_PARAMETER_ENABLED, URLEncoder.encode(pushEnabled, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_APPNAME, "Jalletec");
			params.put(C2DM_AS_PARAMETER_APPVERSION, URLEncoder.encode(packageInfo.versionName, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_DEVICENAME, URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_DEVICEMODEL, URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_DEVICEVERSION, URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_DEVICEOS, URLEncoder.encode("Android", "UTF-8"));
			params.put(C2DM_AS_PARAMETER_PUSH_BADGE, "true");
			params.put(C2DM_AS_PARAMETER_PUSH_ALERT, "true");
			params.put(C2DM_AS_PARAMETER_PUSH_SOUND, "true");

			params.put(C2DM_AS_PARAMETER_TYPE, "gcm");
			params.put(C2DM_AS_PARAMETER_SUBTYPE, "android");
			params.put(C2DM_AS_PARAMETER_ENVIRONMENT, C2DM_AS_PARAMETER_ENVIRONMENT_PRODUCTION);
			// Regional tagging is off by default; when it is off, the tag is empty whatever region
			// is stored.
			boolean bEnableRegion = prefs.getBoolean("PREF_ENABLE_REGIONAL_PUSH_NOTIFICATION", false);
			String region = prefs.getString("SECTION_REGIONE", "");
			if (!bEnableRegion) {
				region = "";
			}
			// A non-empty region is cut to its first three characters and lower-cased, e.g.
			// "Lombardia" becomes "lom".
			if (region.length() > 0) {
				region = region.substring(0, 3).toLowerCase();
			}
			params.put(C2DM_AS_PARAMETER_TAGS, region);

			LogUtils.e(TAG, "Error GCM PUSH Portal clear");
			ApiResult result = Api.getInstance().performPOST(Configurator.getInstance().getPushRegister(), params);
			// Only an OK response is parsed; any other status is logged and leaves both fields
			// unchanged.
			if (result != null && result.getStatusCode().equals(Api.ApiResultValue.OK)) {
				JSONObject js = null;
				// Malformed JSON is printed and also leaves mUser and mResultId unchanged.
				try {
					js = new JSONObject(result.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (js != null) {
					// optString gives an empty string for a missing key, so a reply without user
					// or id stores empty strings, not null.
					mUser = js.optString("user");
					mResultId = js.optString("id");
				}

			} else {
				LogUtils.e(TAG, "Error GCM PUSH Portal server");
			}
		} catch (Exception e) {
			// Any failure while building or posting the request clears mUser but not mResultId.
			mUser = null;
			e.printStackTrace();
		}
		// Returns the user taken from the reply, or null after an exception.
		return mUser;
	}

}
