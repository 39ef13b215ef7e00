/*
 * createAds looks up the layout by ADLayout's id. Only when that layout exists and ADAdaptor holds
 * a key does it add a smart-banner AdView and start loading an ad. cancelAds removes that banner
 * from the same layout and forgets it. The constructor keeps only the activity.
 */
package com.valvalio.rtadssdk;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Puts an AdMob banner with the key of ADAdaptor into the layout of ADLayout.
 */
public class ADGenerator {
	private final Activity mActivity;
	private RelativeLayout mLayout = null;
	private AdView mAdView = null;

	public ADGenerator(Activity activity, String locale, boolean nemoAds) {
		mActivity = activity;
	}

	public void createAds(boolean overseas, boolean test) {
		mLayout = (RelativeLayout)mActivity.findViewById(ADLayout.mLayoutId);
		if (mLayout == null || ADAdaptor.mAdKey == null) {
			return;
		}
		mAdView = new AdView(mActivity, AdSize.SMART_BANNER, ADAdaptor.mAdKey);
		mLayout.addView(mAdView);
		mAdView.loadAd(new AdRequest());
	}

	public void cancelAds() {
		if (mAdView != null) {
			mLayout.removeView(mAdView);
			mAdView = null;
		}
	}
}
