package com.valvalio.nemogo.jam;

import android.os.Bundle;

/**
 * A running MIDlet: the name JAM knows it by, its suite's storage name and the emulator
 * (0-based) that runs it.
 */
public class MIDletObject {
	private final String mMidletName;
	private final String mStorageName;
	private final int mUseEmulator;
	private Bundle mInstanceStatus = null;

	MIDletObject(String midletName, String storageName, int useEmulator) {
		mMidletName = midletName;
		mStorageName = storageName;
		mUseEmulator = useEmulator;
	}

	public String getMidletName() {
		return mMidletName;
	}

	public String getStorageName() {
		return mStorageName;
	}

	public int getUseEmulator() {
		return mUseEmulator;
	}

	/** what the MIDP engine handed back when it went home; given back to it on resume */
	public void setInstanceStatus(Bundle status) {
		mInstanceStatus = status;
	}

	Bundle getInstanceStatus() {
		return mInstanceStatus;
	}
}
