package com.valvalio.nemogo.installer;

import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;

import java.util.HashMap;

/**
 * The push connections that the installed suites register in their JADs:
 * "MIDlet-Push-n: url, MIDlet class, allowed sender".
 */
public class PushRegistry {
	private static final String TAG = "PushRegistry";

	private final HashMap<String, RegistryMIDletEntry> mEntries = new HashMap<String, RegistryMIDletEntry>();

	public static class RegistryMIDletEntry {
		public String SuiteName;
		public String MIDletName;
		public String StorageName;
	}

	/**
	 * Reads the entries of every installed suite; false when an entry could not be read.
	 */
	public boolean loadPushRegistryConnConfig() {
		mEntries.clear();
		MIDletSuiteDetail detail = new MIDletSuiteDetail(Config.MIDLET_Install_PATH);
		try {
			int suites = detail.getSuiteIndex().length;
			for (int i = 0; i < suites; i++) {
				MIDletSuite suite = detail.getMIDletSuiteByIndex(i);
				String push;
				for (int n = 1; (push = suite.getAttribute("MIDlet-Push-" + n)) != null; n++) {
					String[] fields = push.split(",");
					RegistryMIDletEntry entry = new RegistryMIDletEntry();
					entry.SuiteName = suite.getName();
					entry.MIDletName = suite.getMIDletNameByClass(fields[1].trim());
					entry.StorageName = suite.getRoot();
					mEntries.put(fields[0].trim(), entry);
					Logger.setDebugLog(TAG, "Push ", fields[0].trim(), " for ", entry.MIDletName);
				}
			}
		} catch (Exception e) {
			Logger.setErrorLog(TAG, "Push registry not loaded: " + e);
			return false;
		}
		return true;
	}

	/** The MIDlet registered for a connection such as "sms://:5000", or null. */
	public RegistryMIDletEntry getIntentMIDletInfo(String url) {
		return mEntries.get(url);
	}
}
