package com.valvalio.nemogo.jam;

/**
 * Whether push starts go through the broker; JAM turns it off while it is in front.
 */
public class PushBroker {
	private static boolean mEnable = true;

	public static void setEnable(boolean enable) {
		mEnable = enable;
	}
}
