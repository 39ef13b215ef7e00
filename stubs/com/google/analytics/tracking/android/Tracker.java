/*
 * Stand-in for Google Analytics' Tracker, which no registry serves: it only logs the views.
 * Called members only.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void trackView(String view) {
		Log.d("Tracker", "view " + view);
	}
}
