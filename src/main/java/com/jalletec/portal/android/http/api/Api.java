/*
 * Sends HTTP requests through a shared OkHttpClient and wraps each outcome in an ApiResult holding
 * a status and, where read, the body. Static exec routes every call to the lazily created
 * singleton's get, which runs performApiCall. performApiCall calls performHttpCall and recurses
 * with a smaller time-to-live while the result asks for a retry. performHttpCall picks run for GET
 * and post for POST, and returns null when OkHttp throws IOException. getApiResultValue turns HTTP
 * codes into statuses for POST, and isUserAuthenticated reads the static mToken.
 */
package com.jalletec.portal.android.http.api;

import android.util.Log;

import com.jalletec.portal.android.model.ApiResult;
import com.jalletec.portal.android.model.Token;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.framed.Header;

/**
 *
 * Singleton class to handle all the api calls
 *
 */
public class Api {
    public static final int CALL_TYPE_INVALID = 0;

    public static final int CALL_TYPE_GET = 1;
    public static final int CALL_TYPE_GET_AUTH = 2;
    public static final int CALL_TYPE_POST = 3;
    public static final int CALL_TYPE_POST_AUTH = 4;

    public static final String HTTP_CALL_METHOD_GET = "get";
    public static final String HTTP_CALL_METHOD_POST = "post";

    /**
     * These values count remaining attempts: get starts at 2, each DO_RETRY_YOUR_CALL recurses
     * with one less, and 0 returns MAX_TTL_RETRY_REACHED without a call, so at most two HTTP calls
     * are made.
     */
    public static final int TTL_FIRST_TRY = 2;
    public static final int TTL_SECOND_TRY = 1;
    public static final int TTL_NO_MORE_TRY = 0;

    private static final String LOG_TAG = Api.class.getCanonicalName();

    public static final int HTTP_CODE_200_OK = 200;
    public static final int HTTP_CODE_403_FORBIDDEN = 403;
    public static final int HTTP_CODE_415_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int HTTP_CODE_418_I_AM_A_TEAPOT = 418;
    /**
     * Same value as HTTP_CODE_403_FORBIDDEN, so both name the 403 status.
     */
    public static final int HTTP_CODE_TOKEN_EXPIRED = 403;

    private static Api sInstance;
    /**
     * Static, so creating any Api instance through the public constructor resets the shared token
     * to null.
     */
    private static Token mToken;

    public Api() {
        mToken = null;
    }

    public static Api getInstance(){
        if (sInstance == null) {
            sInstance = new Api();
        }

        return sInstance;
    }

    private static int getProperApiCall(String apiMethod){
        return CALL_TYPE_GET;
    }

    /**
     * The private getProperApiCall always returns CALL_TYPE_GET, so every method goes through the
     * singleton's get and its retry loop. A null from performHttpCall, after an IOException, is
     * passed back to the caller as null.
     */
    public static ApiResult exec(String apiMethod, Map<String, String> params){
        int apiCall = getProperApiCall(apiMethod);

        ApiResult result;
        switch (apiCall) {
            case CALL_TYPE_GET:
                result = getInstance().get(apiMethod, params);
                break;
            default:
                result = new ApiResult(ApiResultValue.GENERIC_ERROR, null);
        }
        return result;
    }

    /**
     * The status comes from getApiResultValue; a 403 becomes DO_RETRY_YOUR_CALL, and the body is
     * read only for OK. Try-with-resources closes the response after reading.
     */
    ApiResult post(String url, String json) throws IOException {

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try (Response response = client.newCall(request).execute()) {

            ApiResultValue status = getApiResultValue(response);
            ApiResult result;
            if(status.equals(ApiResultValue.FORBIDDEN)) {
                // Token is expired
                result = new ApiResult(ApiResultValue.DO_RETRY_YOUR_CALL, null);
            } else {
                if(status.equals(ApiResultValue.OK)){
                    String ret = response.body().string();

                    result = new ApiResult(status, ret);
                }else {
                    result = new ApiResult(status, null);
                }
            }
            return result;
        }
    }

    /**
     * The status depends only on whether the body is non-empty, not on the HTTP code, and the body
     * is kept in every case. Because this never returns DO_RETRY_YOUR_CALL, GET calls made through
     * get run once.
     */
    ApiResult run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = client.newCall(request).execute()) {
            String ret = response.body().string();

            ApiResultValue status;
            if(ret != null && ret.length() > 0){
                status = ApiResultValue.OK;
            }else {
                status = ApiResultValue.GENERIC_ERROR;
            }

            return new ApiResult(status, ret);
        }
    }

    public ApiResult get(String apiMethod, Map<String, String> params){
        return performApiCall(HTTP_CALL_METHOD_GET, apiMethod, params, TTL_FIRST_TRY);
    }

    private ApiResult performApiCall(String apiCall, String apiMethod, Map<String, String> params, int timeToLive) {
        ApiResult result = null;

        if (timeToLive == TTL_NO_MORE_TRY) {
            result = new ApiResult(ApiResultValue.MAX_TTL_RETRY_REACHED, null);
        } else {
            result = performHttpCall(apiCall, apiMethod, params);

            // A null result is not retried and is returned as null.
            if (result != null && result.getStatusCode().equals(ApiResultValue.DO_RETRY_YOUR_CALL)) {
                result = performApiCall(apiCall, apiMethod, params, timeToLive - 1);
            }
        }

        return result;
    }

    public void updateToken(Headers authHeaders){

        if (authHeaders != null) {
            boolean updateToken = false;

            String refreshToken = null, tokenType = null;
            long expiration = 0;

            for (int i = 0; i < authHeaders.size(); i++) {
                System.out.println(authHeaders.name(i));

                String headerValue = authHeaders.value(i);
            }

            if (updateToken) {
                if (mToken == null) {
                    mToken = new Token(refreshToken, expiration, tokenType);
                } else {
                    // Update old token if needed
                    if (expiration > mToken.expiration()) {
                        mToken.update(refreshToken, expiration, tokenType);
                    }
                }
            }
        }
    }

    /**
     * Any 2xx is OK; otherwise 403 maps to FORBIDDEN and the hundreds digit picks the rest. For
     * example, 404 / 100 = 4 gives USER_ERROR, 503 gives SERVER_ERROR, and 302 gives
     * GENERIC_ERROR.
     */
    public static ApiResultValue getApiResultValue(Response httpResponse) {

        ApiResultValue status = null;
        if (httpResponse.isSuccessful()) {
            status = ApiResultValue.OK;
        } else {
            int httpStatusCode = httpResponse.code();

            if (httpStatusCode != HTTP_CODE_200_OK) {
                Log.e(LOG_TAG, "Api call get HTTP Error Code: " + httpStatusCode);
            }

            // Not HTTP 200 OK, we will try to check if we need
            // to call the api again
            if (httpStatusCode == HTTP_CODE_403_FORBIDDEN) {
                status = ApiResultValue.FORBIDDEN;
            } else {
                switch (httpStatusCode / 100) {
                    case 4:
                        status = ApiResultValue.USER_ERROR;
                        break;
                    case 5:
                        status = ApiResultValue.SERVER_ERROR;
                        break;
                    default:
                        status = ApiResultValue.GENERIC_ERROR;
                }
            }
        }

        return status;
    }

    protected String getAuthHeaderString() {
        return null;
    }

    /**
     * Returns a fixed Content-Type header for UTF-8 plain text; no token is read.
     */
    public Header getAuthHeader() {
        return new Header("Content-Type", "text/plain; charset=utf-8");
    }

    /**
     * True only when a token is stored and reports itself valid.
     */
    public boolean isUserAuthenticated() {
        return (mToken != null && mToken.isValid());
    }


    public enum ApiResultValue{
        OK, TOKEN_EXPIRED, FORBIDDEN, UNSUPPORTED_MEDIA, SLOW_UPLOAD_WARNING,
        MEDIA_TOO_LARGE, FILE_NOT_FOUND, USER_ERROR, SERVER_ERROR,
        CONNECTIVITY_ERROR, GENERIC_ERROR, DO_RETRY_YOUR_CALL, MAX_TTL_RETRY_REACHED,
        ACTION_ON_INACTIVE_USER_ERROR, RESTRICTED_USER_ERROR
    }

    /**
     * One client per Api instance; through getInstance, all calls share it and its connection
     * pool.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Params are null here; run ignores them anyway.
     */
    public ApiResult performGET(String url) {
        return performHttpCall(HTTP_CALL_METHOD_GET, url, null);
    }

    /**
     * Calls performHttpCall directly, so a 403 comes back as DO_RETRY_YOUR_CALL without a retry.
     */
    public ApiResult performPOST(String url, Map<String, String> params) {
        return performHttpCall(HTTP_CALL_METHOD_POST, url, params);
    }

    /**
     * The method name is compared ignoring case. POST sends params as a JSON object.
     * Returns null on IOException or on an unknown method.
     */
    public ApiResult performHttpCall(String httpCallMethod, String url, Map<String, String> params) {
        if (HTTP_CALL_METHOD_GET.equalsIgnoreCase(httpCallMethod)) {
            try {
                return run(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (HTTP_CALL_METHOD_POST.equalsIgnoreCase(httpCallMethod)) {
            try {
                // The map becomes a flat JSON object, so a map holding a=1 is sent as {"a":"1"}.
                return post(url, new JSONObject(params).toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The content type used for every POST body built in post.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

}
