package com.valvalio.nemogo.utility;

import android.os.StatFs;

public class StorageManager {

	/**
	 * Free bytes of the storage that holds Config.MIDLET_SDCARD_PATH.
	 */
	public static long getDeviceAvailableStorageSize() {
		StatFs stat = new StatFs(Config.MIDLET_SDCARD_PATH);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
