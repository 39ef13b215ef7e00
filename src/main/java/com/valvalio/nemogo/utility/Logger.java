/*
 * Writes to Android's log: a debug message joined from its parts with no separator, or an error
 * message as given.
 */
package com.valvalio.nemogo.utility;

import android.util.Log;

public class Logger {

	public static void setDebugLog(String tag, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		Log.d(tag, sb.toString());
	}

	public static void setErrorLog(String tag, String msg) {
		Log.e(tag, msg);
	}
}
