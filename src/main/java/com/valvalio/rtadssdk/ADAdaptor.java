package com.valvalio.rtadssdk;

/**
 * The ad key in use. RtAdsSdk sets it; ADGenerator, built without it, reads it here.
 */
public class ADAdaptor {
	static String mAdKey = null;

	public void setAdKey(String adKey, boolean overseas) {
		mAdKey = adKey;
	}
}
