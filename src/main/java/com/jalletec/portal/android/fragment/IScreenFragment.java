/*
 * Lets a screen fragment be detached through one call.
 */
package com.jalletec.portal.android.fragment;

public interface IScreenFragment {
	public void detach();
}
