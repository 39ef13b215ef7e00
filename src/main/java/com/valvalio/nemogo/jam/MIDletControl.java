/*
 * Keeps JAM's table of running MIDlets, one slot per emulator, and builds the intents that start
 * or resume the engine activity named AGENT_CLASS plus the emulator id plus 1, all sent with
 * startActivityForResult. Running MIDlets are found by name, and that name is the suite name that
 * start() records. Emulator ids are 0-based in the table and in findMidletObjectByEmulatorID, but
 * 1-based in clearMidletInfoByMidletEmulatorID and in the class name suffix. It also builds the
 * adapter that the cover flow shows.
 */
package com.valvalio.nemogo.jam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.nemogo.installer.MIDletSuite;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Logger;

/**
 * Starts the MIDlets of the installed suites in the MIDP engine
 * ("com.valvalio.nemogo.midp.MidpActivity" + emulator id + 1) and keeps the running ones.
 */
public class MIDletControl {
	private static final String TAG = "MIDletControl";

	private static final String AGENT_CLASS = "com.valvalio.nemogo.midp.MidpActivity";

	/**
	 * The same request code is used for both a fresh start and a resume.
	 */
	private static final int REQUEST_RUN_MIDLET = 1;

	private final JAM mJam;

	/** the running MIDlets, by 0-based emulator id */
	private final MIDletObject[] mRunning = new MIDletObject[BaseMIDPActivity.MAX_EMULATOR];

	/**
	 * Starts at -1, start() sets it to 1, and only the setter moves it back.
	 */
	private int mCurrentRunningMidlet = -1;

	public MIDletControl(JAM jam) {
		mJam = jam;
	}

	/**
	 * The cover flow's items: one placeholder a suite, showing its name.
	 */
	public BaseAdapter getMIDletList(final Context context, final MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex,
			MIDletSuiteDetail detail) {
		return new BaseAdapter() {
			public int getCount() {
				return suiteIndex.length;
			}

			public Object getItem(int position) {
				return suiteIndex[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call builds a new TextView; convertView is not reused.
				TextView item = new TextView(context);
				// This is the pixel size of 1 dip; at a density of 2 the minimum size becomes 280
				// by 360 pixels.
				float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
				item.setMinWidth((int)(140 * dp));
				item.setMinHeight((int)(180 * dp));
				item.setGravity(Gravity.CENTER);
				item.setBackgroundColor(Color.rgb(0xC0, 0x40, 0x60));
				item.setTextColor(Color.WHITE);
				item.setText(suiteIndex[position].getMIDletName());
				return item;
			}
		};
	}

	/**
	 * Starts the first MIDlet of the suite at position, or brings it back when it runs.
	 */
	public void startMidletApplication(MIDletControl ctrl, int position, String name, MIDletSuiteDetail detail) {
		// This matches because start() below records name as the running MIDlet's name.
		if (IsRunning(name)) {
			reactivateMidletApplication(ctrl, position, name, detail);
			return;
		}
		try {
			MIDletSuite suite = detail.getMIDletSuiteByIndex(position);
			// MIDlet-1 always exists, since MIDletSuite refuses a JAD without it.
			start(mJam, suite.getRoot(), name, suite.getMIDletName(1));
		} catch (Exception e) {
			Logger.setErrorLog(TAG, "Can't start " + name + ": " + e);
		}
	}

	public void startMidletApplication(MIDletControl ctrl, String storageName, MIDletSuiteDetail detail) {
		MIDletSuiteDetail.MIDletSuiteIndex[] index = detail.getSuiteIndex();
		for (int i = 0; i < index.length; i++) {
			// Storage names come from file names in one folder, so at most one entry matches, even
			// though the loop does not stop early.
			if (index[i].getStorageName().equals(storageName)) {
				startMidletApplication(ctrl, i, index[i].getMIDletName(), detail);
			}
		}
	}

	public void startMidletInSuite(String storageName, String suiteName, String midletName, JAM jam) {
		start(jam, storageName, suiteName, midletName);
	}

	/**
	 * Brings the running MIDlet back, with the instance status it left.
	 */
	public void reactivateMidletApplication(MIDletControl ctrl, int position, String name, MIDletSuiteDetail detail) {
		// Without a running record for name, nothing is launched.
		MIDletObject midlet = findMidletObjectByEmulatorMidletName(name);
		if (midlet == null) {
			return;
		}
		Intent intent = new Intent();
		// For emulator 0 this gives com.valvalio.nemogo.midp.MidpActivity1.
		intent.setClassName(mJam, AGENT_CLASS + (midlet.getUseEmulator() + 1));
		// The saved instance status is copied into the intent only when setInstanceStatus stored
		// one.
		if (midlet.getInstanceStatus() != null) {
			intent.putExtras(midlet.getInstanceStatus());
		}
		intent.putExtra("resume", "");
		mJam.startActivityForResult(intent, REQUEST_RUN_MIDLET);
	}

	private void start(JAM jam, String storageName, String suiteName, String midletName) {
		// Every start uses slot 0, so a new start replaces any record already there.
		int emulatorID = 0;
		Logger.setDebugLog(TAG, "Start ", midletName, " of ", suiteName, " in emulator ", Integer.toString(emulatorID));
		Intent intent = new Intent();
		intent.setClassName(jam, AGENT_CLASS + (emulatorID + 1));
		intent.putExtra("storageName", storageName);
		intent.putExtra("suiteName", suiteName);
		intent.putExtra("midlet", midletName);
		// The record is stored before the launch, so IsRunning sees the MIDlet at once; suiteName
		// becomes its lookup name.
		mRunning[emulatorID] = new MIDletObject(suiteName, storageName, emulatorID);
		mCurrentRunningMidlet = 1;
		jam.startActivityForResult(intent, REQUEST_RUN_MIDLET);
	}

	/** 1 while a MIDlet runs, -1 otherwise */
	public int getCurrentRunningMidlet() {
		return mCurrentRunningMidlet;
	}

	public void setCurrentRunningMidlet(int running) {
		mCurrentRunningMidlet = running;
	}

	public boolean IsRunning(String name) {
		return findMidletObjectByEmulatorMidletName(name) != null;
	}

	/** @return the 0-based emulator id, or -1 */
	public int getRunningIDByStorageName(String storageName) {
		for (int i = 0; i < mRunning.length; i++) {
			// Returns the first slot whose storage name matches; empty slots are skipped.
			if (mRunning[i] != null && mRunning[i].getStorageName().equals(storageName)) {
				return i;
			}
		}
		return -1;
	}

	public MIDletObject[] getRunningMIDletObjs() {
		// This returns the live table, so writes by callers change the running records.
		return mRunning;
	}

	/** @param emulatorID 0-based */
	public MIDletObject findMidletObjectByEmulatorID(int emulatorID) {
		// An id out of range returns null instead of throwing.
		return (emulatorID >= 0 && emulatorID < mRunning.length) ? mRunning[emulatorID] : null;
	}

	public MIDletObject findMidletObjectByEmulatorMidletName(String name) {
		for (MIDletObject midlet : mRunning) {
			if (midlet != null && midlet.getMidletName().equals(name)) {
				return midlet;
			}
		}
		return null;
	}

	/** @param emulatorID 1-based */
	public void clearMidletInfoByMidletEmulatorID(int emulatorID) {
		// Id 1 clears slot 0; ids outside 1 to MAX_EMULATOR are ignored.
		if (emulatorID >= 1 && emulatorID <= mRunning.length) {
			mRunning[emulatorID - 1] = null;
		}
	}
}
