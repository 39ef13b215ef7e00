package com.valvalio.nemogo.jam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the family server whether a newer build of this app exists. The server answers
 * "update" and the APK's address on the next line, or something else when there is none.
 */
public class NemoFamily_VasLib {
	private final String mHost;
	private String mUpdateURL = null;

	public NemoFamily_VasLib(boolean test, boolean overseas) {
		mHost = getHost(test, overseas);
	}

	/** the server for the test or live service, overseas or in China */
	public static String getHost(boolean test, boolean overseas) {
		if (overseas) {
			return test ? "http://staging.player.example" : "http://vas.player.example";
		}
		return test ? "http://cnstaging.player.example" : "http://cn.player.example";
	}

	public String NemoFamily_Update(String packageName, String versionName, String versionCode,
			String buildDate, String androidSdk) throws IOException {
		URL url = new URL(mHost + "/NemoFamilyServer/api/checkUpdate?pn=" + URLEncoder.encode(packageName, "UTF-8")
				+ "&vn=" + URLEncoder.encode(versionName, "UTF-8") + "&vc=" + URLEncoder.encode(versionCode, "UTF-8")
				+ "&bd=" + URLEncoder.encode(buildDate, "UTF-8") + "&os=" + URLEncoder.encode(androidSdk, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String result = in.readLine();
			mUpdateURL = in.readLine();
			in.close();
			return result;
		} finally {
			connection.disconnect();
		}
	}

	public String getUpdateURL() {
		return mUpdateURL;
	}
}
