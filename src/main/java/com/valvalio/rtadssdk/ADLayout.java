package com.valvalio.rtadssdk;

/**
 * The id of the layout that holds the ad. RtAdsSdk sets it; ADGenerator reads it here.
 */
public class ADLayout {
	static int mLayoutId = 0;

	public void setLayoutId(int layoutId) {
		mLayoutId = layoutId;
	}
}
