/*
 * Callback pair for an asynchronous request: a result or an error message.
 */
package com.fennelor.sync2ad;

public interface Sync2AdRequestResponseListener<T> {

    void onSuccess(T response);

    void onError(String error);
}
