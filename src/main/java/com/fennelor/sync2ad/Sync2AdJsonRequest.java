/*
 * Wraps a byte request so that its listener receives the body parsed as a JSON object. Errors pass
 * through unchanged, and both callbacks run on the byte request's worker thread.
 */
package com.fennelor.sync2ad;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asynchronous HTTP GET of a JSON object; an unparsable body is handed on as null.
 */
public class Sync2AdJsonRequest {

    private final Sync2AdByteRequest mRequest;

    public Sync2AdJsonRequest(URL url, final Sync2AdRequestResponseListener<JSONObject> listener) {
        mRequest = new Sync2AdByteRequest(url, new Sync2AdRequestResponseListener<byte[]>() {
            @Override
            public void onSuccess(byte[] response) {
                // The whole body is already in memory; it is parsed by AdsUtils.getJsonFromStream
                // and that result is passed on as is.
                listener.onSuccess(AdsUtils.getJsonFromStream(new ByteArrayInputStream(response)));
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public void executeRequest() {
        mRequest.executeRequest();
    }
}
