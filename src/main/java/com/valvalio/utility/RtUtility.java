/*
 * The constructor starts a thread that sends one GET request. It goes to the report path on the
 * host NemoFamily_VasLib gives for the test flag and the region, with the package name and ad id
 * URL-encoded as query values. isServSuccess becomes true only on a 200 response; any exception is
 * logged and leaves it false.
 */
package com.valvalio.utility;

import android.content.Context;
import android.util.Log;

import com.valvalio.nemogo.jam.NemoFamily_VasLib;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.update.NemoConstant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports the app and its ad id to the ad server in the background; isServSuccess turns true
 * once the server answered.
 */
public class RtUtility {
	private static final String TAG = "RtUtility";

	/**
	 * Written on the report thread and read from others; volatile makes the write visible to them.
	 */
	public volatile boolean isServSuccess = false;

	private final Thread mReportThread;

	public RtUtility(Context context, final String packageName, final String adId) {
		mReportThread = new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(NemoFamily_VasLib.getHost(Config.NemoTest, Config.Region == NemoConstant.OVERSEA_VERSION)
							+ "/NemoAD/api/report?pn=" + URLEncoder.encode(packageName, "UTF-8")
							+ "&id=" + URLEncoder.encode(adId, "UTF-8"));
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					isServSuccess = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					connection.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "Report failed: " + e);
				}
			}
		});
		mReportThread.start();
	}

	public void rtUtilDestroy() {
		mReportThread.interrupt();
	}
}
