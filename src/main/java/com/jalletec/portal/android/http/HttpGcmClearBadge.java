/*
 * Asks the push server to reset this device's badge by posting to the endpoint from
 * Configurator.getPushReset in the background. clearBadgeToBackend reads the stored user,
 * registration id and id through GcmHelper, URL-encodes them into form parameters with fixed type,
 * subtype and sandbox environment values, and reads "success" from the JSON reply. doInBackground
 * returns an empty string, or an error message if an exception escapes, and onPostExecute does
 * nothing with it.
 */
package com.jalletec.portal.android.http;

import android.content.Context;
import android.os.AsyncTask;

import com.jalletec.portal.android.gcm.GcmHelper;
import com.jalletec.portal.android.http.api.Api;
import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Configurator;
import com.jalletec.portal.android.utils.LogUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGcmClearBadge extends  AsyncTask<Void, Void, String> {

	private static final String TAG = HttpGcmClearBadge.class.getCanonicalName();

	private static final String C2DM_AS_PARAMETER_USER = "user";
	private static final String C2DM_AS_PARAMETER_ID = "id";
	private static final String C2DM_AS_PARAMETER_TOKEN = "token";
	private static final String C2DM_AS_PARAMETER_TYPE = "type";
	private static final String C2DM_AS_PARAMETER_SUBTYPE = "subtype";
	private static final String C2DM_AS_PARAMETER_ENVIRONMENT = "environment";

	/**
	 * Only used to reach the application context for GcmHelper lookups.
	 */
	private Context mContext;

	public HttpGcmClearBadge(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String msg = "";
		try {
			clearBadgeToBackend();
		} catch (Exception ex) {
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	@Override
	protected void onPostExecute(String msg) {
	}

	private String clearBadgeToBackend() {
		String success = null;

		// With no reset endpoint configured, nothing is sent and null is returned.
		if (Configurator.getInstance().getPushReset() == null) {
			return success;
		}

		Map<String, String> params;
		try {
			String user = GcmHelper.getUser(mContext.getApplicationContext());
			String regId = GcmHelper.getRegistrationId(mContext.getApplicationContext());
			String userId = GcmHelper.getID(mContext.getApplicationContext());

			params = new HashMap<String, String>();
			// URLEncoder.encode throws on a null value, so a missing stored user or id ends in the
			// outer catch and a null return.
			params.put(C2DM_AS_PARAMETER_USER, URLEncoder.encode(user, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_ID, URLEncoder.encode(userId, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_TOKEN, URLEncoder.encode(regId, "UTF-8"));
			params.put(C2DM_AS_PARAMETER_TYPE, "gcm");
			params.put(C2DM_AS_PARAMETER_SUBTYPE, "android");
			params.put(C2DM_AS_PARAMETER_ENVIRONMENT, "sandbox");

			ApiResult result = Api.getInstance().performPOST(Configurator.getInstance().getPushReset(), params);
			// A null result or null content returns null silently; only a non-OK status with
			// content is logged.
			if (result != null && result.getContent() != null) {
				if (result.getStatusCode().equals(Api.ApiResultValue.OK)) {
					JSONObject js = null;
					// Malformed JSON is printed and leaves js null, so success stays null.
					try {
						js = new JSONObject(result.getContent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (js != null) {
						// optString gives an empty string when the key is missing, so any JSON
						// object reply yields a non-null success.
						success = js.optString("success");
					}
				} else {
					LogUtils.e(TAG, "Error GCM PUSH Portal clear");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
