package com.valvalio.nemogo.jsr120;

import com.valvalio.nemogo.installer.PushRegistry;

import java.util.Vector;

/**
 * Holds the SMS messages that arrived for the MIDlets until the MIDP engine reads them.
 */
public class SmsEngine {

	/** How the last SMS an emulator sent went; the SMS send broadcast completes it. */
	public static class SmsConfirm {
		public boolean isMultipart = false;
		public boolean isCompleteSend = false;
		public int statusCode = 0;
		public boolean isFirstSend = false;
	}

	private static SmsEngine mInstance = null;

	private PushRegistry mPushRegistry;

	final Vector<ModifiedSmsMessage> mMsgQueue = new Vector<ModifiedSmsMessage>();

	private SmsEngine(PushRegistry pushRegistry) {
		mPushRegistry = pushRegistry;
	}

	/** The one engine, now reading the given push registry. */
	public static synchronized SmsEngine getInstance(PushRegistry pushRegistry) {
		if (mInstance == null) {
			mInstance = new SmsEngine(pushRegistry);
		}
		mInstance.mPushRegistry = pushRegistry;
		return mInstance;
	}

	/** Whether a suite's push registration listens on this SMS port. */
	public boolean isPortListening(int port) {
		return mPushRegistry.getIntentMIDletInfo("sms://:" + port) != null;
	}

	public void addMessage(ModifiedSmsMessage msg) {
		mMsgQueue.add(msg);
	}

	public void cleanMsgQueue() {
		mMsgQueue.clear();
	}
}
