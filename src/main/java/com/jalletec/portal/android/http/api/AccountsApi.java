/*
 * Sends the authentication request as a parameterless call to Utils.URL_AUTHORIZE through
 * Api.exec. It logs a warning when no result or a non-OK status comes back. It also maps method
 * URLs to call-type constants.
 */
package com.jalletec.portal.android.http.api;

import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.utils.LogUtils;
import com.jalletec.portal.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AccountsApi {
    private static final String TAG = AccountsApi.class.getCanonicalName();

    public static ApiResult authenticate() {

        LogUtils.w(TAG, "******** Requested Authentication to the Jalletec ******");

        Map<String, String> params = new HashMap<>();

        ApiResult result = Api.exec(Utils.URL_AUTHORIZE, params);

        if (result == null || !result.getStatusCode().equals(Api.ApiResultValue.OK)) {
            LogUtils.w(TAG, "--> authentication has failed: "+(result != null ? result.getStatusCode().toString() : null));
        }

        return result;
    }

    /**
     * Only an exact match with Utils.URL_AUTHORIZE gives CALL_TYPE_GET_AUTH; every other string
     * gives CALL_TYPE_INVALID, and a null argument throws NullPointerException.
     */
    public static int getProperApiCall(String apiMethod){
        int api = Api.CALL_TYPE_INVALID;

        if(apiMethod.equals(Utils.URL_AUTHORIZE)) {
            api = Api.CALL_TYPE_GET_AUTH;
        }
        return api;
    }
}
