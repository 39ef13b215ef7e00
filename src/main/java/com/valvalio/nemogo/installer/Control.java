package com.valvalio.nemogo.installer;

import android.app.Activity;
import android.content.DialogInterface;

import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.view.MessageDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Drives the install of one MIDlet suite from its JAD. The steps call back through
 * triggerNext; an error ends the install through showAlertAndReset.
 */
public class Control {
	private static final String TAG = "Control";

	/** JAD address of a suite bundled in the app's assets */
	public static final String ASSET_URL = "file:///android_asset/";

	/** the step that stores the suite's JAD and JAR in Config.MIDLET_Install_PATH */
	public static final int STEP_STORE = 6;

	public enum InstallType {JAD, JAR}

	private final Activity mActivity;
	private final String mJadUrl;
	private final byte[] mJad;
	private final MIDletSuite mSuite;
	private long mMidletSuiteSize = 0;

	/**
	 * @param jadUrl an ASSET_URL address or any URL Java opens
	 */
	public Control(Activity activity, String jadUrl) throws IOException, DetailParseException {
		mActivity = activity;
		mJadUrl = jadUrl;
		mJad = readAll(open(jadUrl));
		String name = jadUrl.substring(jadUrl.lastIndexOf('/') + 1);
		mSuite = new MIDletSuite(name.substring(0, name.lastIndexOf('.')), new ByteArrayInputStream(mJad));
	}

	/** Suites are installed from their JAD. */
	public InstallType getType() {
		return InstallType.JAD;
	}

	public long getJadSize() {
		return mJad.length;
	}

	public String getJadUrl() {
		return mJadUrl;
	}

	/** MIDlet-Jar-Size; fails when the JAD has none. */
	public long getJarSize() {
		return Long.parseLong(mSuite.getAttribute("MIDlet-Jar-Size"));
	}

	/** MIDlet-Jar-URL, taken relative to the JAD. */
	public String getJarUrl() {
		String jar = mSuite.getAttribute("MIDlet-Jar-URL");
		return jar.contains("://") ? jar : mJadUrl.substring(0, mJadUrl.lastIndexOf('/') + 1) + jar;
	}

	/** MIDlet-Data-Size, else 0. */
	public long getMIDletSuiteDataSize() {
		String size = mSuite.getAttribute("MIDlet-Data-Size");
		return size == null ? 0 : Long.parseLong(size);
	}

	/** @param size in KB */
	public void setMidletSuiteSize(long size) {
		mMidletSuiteSize = size;
	}

	/**
	 * Shows the error and abandons the install: nothing of the suite is stored.
	 */
	public void showAlertAndReset(int title, int msg, int button) {
		Logger.setErrorLog(TAG, "Install of " + mJadUrl + " abandoned.");
		mMidletSuiteSize = 0;
		new MessageDialog(mActivity).displayErrorDialog(title, msg, button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void triggerNext(int step) {
		Logger.setDebugLog(TAG, "Next step: " + step);
		if (step == STEP_STORE) {
			try {
				File dir = new File(Config.MIDLET_Install_PATH);
				dir.mkdirs();
				copy(open(getJarUrl()), new FileOutputStream(new File(dir, mSuite.getRoot() + ".jar")));
				copy(new ByteArrayInputStream(mJad), new FileOutputStream(new File(dir, mSuite.getRoot() + ".jad")));
				Logger.setDebugLog(TAG, "Installed " + mSuite.getRoot() + ", " + mMidletSuiteSize + " KB");
			} catch (IOException e) {
				// the JAD is stored last, so a suite whose JAR failed is not listed
				Logger.setErrorLog(TAG, "Store failed: " + e);
			}
		}
	}

	private InputStream open(String url) throws IOException {
		if (url.startsWith(ASSET_URL)) {
			return mActivity.getAssets().open(url.substring(ASSET_URL.length()));
		}
		return new URL(url).openStream();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
