/*
 * Shared constants for the update code: a data folder under external storage, a cache name, an
 * interval and region codes.
 */
package com.valvalio.update;

import android.os.Environment;

public class NemoConstant {
	
	public static final String NEMOPLAYER_FOLDER = "/nemoPlayer";
	public static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().getPath();
	public static final String NEMOPLAYER_DATA_FOLDER = EXTERNAL_STORAGE_ROOT + NEMOPLAYER_FOLDER;
	public static final String NEMOPLAYER_UPDATE_CACHE = "cache_1";
	/**
	 * Fourteen days in milliseconds, which is 1,209,600,000.
	 */
	public static final long UPDATE_INTERVAL = 14 * 24 * 3600 * 1000;
	public static final String EmptyString = "";
	public static final int CHINA_VERSION = 1;
	public static final int OVERSEA_VERSION = 0;
   
}
