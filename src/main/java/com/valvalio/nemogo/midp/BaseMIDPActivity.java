package com.valvalio.nemogo.midp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.jsr120.SmsEngine;
import com.valvalio.nemogo.utility.Config;

/**
 * Base of every activity of the player: JAM and the MIDP engine's MidpActivity1.
 */
public class BaseMIDPActivity extends Activity {

	/** One MIDlet runs at a time, in MidpActivity1. */
	public static final int MAX_EMULATOR = 1;

	public SharedPreferences mGeneralSettings = null;

	public boolean mStopVKManualScrolling = false;

	/** SMS send confirmations, one per emulator; index 0 is emulator 1. */
	private static SmsEngine.SmsConfirm[] mSmsConfirms = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGeneralSettings = getSharedPreferences(getString(R.string.general_preferences_name), Context.MODE_PRIVATE);
		Config.UserShowVKManual = mGeneralSettings.getBoolean("showVirtualKeypadManual", true);
	}

	/**
	 * Called by JAM once it is initialised.
	 */
	public static void constructJAM() {
		mSmsConfirms = new SmsEngine.SmsConfirm[MAX_EMULATOR];
		for (int i = 0; i < MAX_EMULATOR; i++) {
			mSmsConfirms[i] = new SmsEngine.SmsConfirm();
		}
	}

	/**
	 * @param emulatorID 1-based
	 * @return null before constructJAM or for an unknown emulator
	 */
	public static SmsEngine.SmsConfirm getSmsConfirm(int emulatorID) {
		if (mSmsConfirms == null || emulatorID < 1 || emulatorID > mSmsConfirms.length) {
			return null;
		}
		return mSmsConfirms[emulatorID - 1];
	}
}
