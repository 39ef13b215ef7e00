/*
 * Keeps one activity in a static field, replaced on each call to setRootView.
 */
package com.valvalio.nemogo.utility;

import android.app.Activity;

public class MsgHelper {
	private static Activity mRootView = null;

	public static void setRootView(Activity activity) {
		mRootView = activity;
	}
}
