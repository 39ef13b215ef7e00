/*
 * Prepares JAM on the calling thread. It records the package name and version in Config and
 * derives the storage and install paths from external storage. For each .jad in the asset root
 * with no file of the same name in the install folder, it runs an install through
 * CalculateStorageSpaceProcess and a Control. It then hands the callback either STATUS_NO_SD with
 * a null listing, or STATUS_OK with the install folder's listing.
 */
package com.valvalio.nemogo.jam;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.valvalio.nemogo.installer.CalculateStorageSpaceProcess;
import com.valvalio.nemogo.installer.Control;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;

import java.io.File;

/**
 * Prepares JAM: fills Config, installs the suites bundled in the assets that are not installed
 * yet, and hands JAM the installed suites. run() works synchronously.
 */
public class JAMInitalizer {
	private static final String TAG = "JAMInitalizer";

	/** where the suites are installed, under the external storage */
	private static final String INSTALL_FOLDER = "/nemoPlayer/midlets";

	public enum InitalState {
		STATUS_OK,
		STATUS_NO_SD,
		STATUS_CREATE_POLICY_ERROR,
		STATUS_CREATE_KEYSTORE_ERROR
	}

	public interface ICallBack {
		void onInitialize(MIDletSuiteDetail detail, MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex, InitalState state);
	}

	private final Activity mActivity;
	private final ICallBack mCallBack;

	public JAMInitalizer(Activity activity, ICallBack callBack) {
		mActivity = activity;
		mCallBack = callBack;
	}

	public void run() {
		Config.packageName = mActivity.getPackageName();
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(Config.packageName, 0);
			Config.versionName = info.versionName;
			Config.versionCode = info.versionCode;
		} catch (Exception e) {
			Logger.setErrorLog(TAG, "No package info: " + e);
		}

		Config.MIDLET_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
		Config.MIDLET_Install_PATH = Config.MIDLET_SDCARD_PATH + INSTALL_FOLDER;

		// The paths are set before this check, so Config holds them even when storage is absent.
		if (!new File(Config.MIDLET_SDCARD_PATH).exists()) {
			mCallBack.onInitialize(null, null, InitalState.STATUS_NO_SD);
			return;
		}

		File installDir = new File(Config.MIDLET_Install_PATH);
		installDir.mkdirs();

		try {
			for (String asset : mActivity.getAssets().list("")) {
				// Control stores a suite as root.jad, where root is the JAD's file name up to its
				// last dot, so a bundled game.jad is stored as game.jad and skipped next time.
				// Because the JAD is stored after the JAR, a suite whose JAR failed has no JAD and
				// is retried.
				if (asset.endsWith(".jad") && !new File(installDir, asset).exists()) {
					Logger.setDebugLog(TAG, "Install bundled suite ", asset);
					try {
						new CalculateStorageSpaceProcess().run(new Control(mActivity, Control.ASSET_URL + asset));
					} catch (Exception e) {
						Logger.setErrorLog(TAG, "Bundled suite " + asset + " not installed: " + e);
					}
				}
			}
		} catch (Exception e) {
			Logger.setErrorLog(TAG, "Bundled suites not listed: " + e);
		}

		// The folder is listed after the installs, so newly installed bundled suites are included.
		MIDletSuiteDetail detail = new MIDletSuiteDetail(Config.MIDLET_Install_PATH);
		mCallBack.onInitialize(detail, detail.getSuiteIndex(), InitalState.STATUS_OK);
	}
}
