/*
 * Declares a single callback, toogleADV, taking no arguments and returning nothing.
 */
package com.jalletec.portal.android.receiver;

public interface IADVReceiver {
	void toogleADV();
}
