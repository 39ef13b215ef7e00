package com.valvalio.nemogo.installer;

import com.valvalio.nemogo.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The suites installed in one folder, each stored as root.jad and root.jar, in name order.
 */
public class MIDletSuiteDetail {
	private static final String TAG = "MIDletSuiteDetail";

	private final ArrayList<MIDletSuite> mSuites = new ArrayList<MIDletSuite>();
	private final ArrayList<MIDletSuiteIndex> mIndex = new ArrayList<MIDletSuiteIndex>();

	public static class MIDletSuiteIndex {
		private final String mName;
		private final String mVendor;
		private final String mStorageName;

		MIDletSuiteIndex(MIDletSuite suite) {
			mName = suite.getName();
			mVendor = suite.getVendor();
			mStorageName = suite.getRoot();
		}

		public String getMIDletName() {
			return mName;
		}

		public String getMIDletVendor() {
			return mVendor;
		}

		public String getStorageName() {
			return mStorageName;
		}
	}

	/**
	 * Lists the suites of installPath; a JAD that can't be read as a suite is left out.
	 */
	public MIDletSuiteDetail(String installPath) {
		File[] files = new File(installPath).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".jad")) {
				continue;
			}
			try {
				MIDletSuite suite = read(f);
				mIndex.add(new MIDletSuiteIndex(suite));
				mSuites.add(suite);
			} catch (Exception e) {
				Logger.setErrorLog(TAG, "Skip " + f + ": " + e);
			}
		}
	}

	public MIDletSuiteIndex[] getSuiteIndex() {
		return mIndex.toArray(new MIDletSuiteIndex[mIndex.size()]);
	}

	/** The suite as it was read when the folder was listed; JAM's callers catch the declared exceptions. */
	public MIDletSuite getMIDletSuiteByIndex(int index) throws DetailParseException, IOException {
		return mSuites.get(index);
	}

	private static MIDletSuite read(File jad) throws DetailParseException, IOException {
		String name = jad.getName();
		InputStream in = new FileInputStream(jad);
		try {
			return new MIDletSuite(name.substring(0, name.length() - ".jad".length()), in);
		} finally {
			in.close();
		}
	}
}
