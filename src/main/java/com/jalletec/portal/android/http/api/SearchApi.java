/*
 * Maps every search method to the plain GET call type, whatever the argument.
 */
package com.jalletec.portal.android.http.api;

public class SearchApi {

    public static int getProperApiCall(String apiMethod){
        return Api.CALL_TYPE_GET;
    }
}
