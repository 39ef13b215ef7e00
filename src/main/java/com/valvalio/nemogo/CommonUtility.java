/*
 * Static helpers shared by the player's screens: they read the cover flow flag from resources,
 * create the player's data folder, and show short toasts from a resource id or a string.
 */
package com.valvalio.nemogo;

import android.content.Context;
import android.widget.Toast;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.update.NemoConstant;

import java.io.File;

public class CommonUtility {

	/**
	 * The shipped app lists its suites in a cover flow; the resource says so.
	 */
	public static boolean isCoverFlowMode(Context context) {
		return context.getResources().getBoolean(R.bool.cover_flow_mode);
	}

	public static void checkDataDirectory() {
		File dir = new File(NemoConstant.NEMOPLAYER_DATA_FOLDER);
		// mkdirs also creates missing parent folders; an existing folder is left as it is.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
