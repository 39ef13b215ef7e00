package com.valvalio.nemogo.utility;

import com.valvalio.update.NemoConstant;

/**
 * The player's settings. The package and storage entries are filled at start-up by
 * JAMInitalizer.
 */
public class Config {
	/** -1: no ads, 0: AdMob */
	public static int AdProvider = 0;
	public static String AdKeyString = "ca-app-pub-0000000000000000/0000000000";

	/** the external storage */
	public static String MIDLET_SDCARD_PATH = null;
	/** where installed suites are stored, under MIDLET_SDCARD_PATH */
	public static String MIDLET_Install_PATH = null;

	public static boolean SUPPORT_JAM = true;
	public static boolean useTCKLink = false;
	public static int toolBarHeight = 0;

	public static String packageName = null;
	public static String versionName = null;
	public static int versionCode = 0;
	public static String buildDate = "2026-08-01";

	public static int Region = NemoConstant.OVERSEA_VERSION;
	public static boolean NemoTest = false;

	public static boolean UserShowVKManual = true;
}
