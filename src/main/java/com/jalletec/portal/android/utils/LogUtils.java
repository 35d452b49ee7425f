/*
 * Forwards to android.util.Log at four levels. Prefixing "" turns a null message into the text
 * "null" instead of passing null through.
 */
package com.jalletec.portal.android.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public final class LogUtils {

	private LogUtils() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, "" + msg);
	}
}
