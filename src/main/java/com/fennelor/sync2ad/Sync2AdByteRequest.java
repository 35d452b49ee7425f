/*
 * Fetches a URL on a background thread and hands the listener either the full body or an error
 * string. executeRequest only queues a task on one executor shared by every instance, so it
 * returns at once. Requests run in the order they were queued, and the listener is called on that
 * worker thread.
 */
package com.fennelor.sync2ad;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP GET returning the whole body. All requests and their callbacks run one after
 * another on a single background thread.
 */
public class Sync2AdByteRequest {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final URL mUrl;
    private final Sync2AdRequestResponseListener<byte[]> mListener;

    public Sync2AdByteRequest(URL url, Sync2AdRequestResponseListener<byte[]> listener) {
        mUrl = url;
        mListener = listener;
    }

    public void executeRequest() {
        sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                    try {
                        int code = connection.getResponseCode();
                        // Any status other than 200, other 2xx codes included, becomes an error
                        // naming the code and URL, and no body is read; the finally block still
                        // disconnects.
                        if (code != HttpURLConnection.HTTP_OK) {
                            mListener.onError("HTTP " + code + " for " + mUrl);
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // read returns -1 at end of stream; each chunk of up to 4096 bytes is
                        // appended, so the whole body is held in memory before it is delivered.
                        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        body = out.toByteArray();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    mListener.onError(e.toString());
                    return;
                }
                // onSuccess runs outside the try, so an exception thrown by the listener is not
                // turned into an onError call.
                mListener.onSuccess(body);
            }
        });
    }
}
