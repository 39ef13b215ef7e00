/*
 * Stand-in for the old AdMob SDK's banner, which no registry serves and whose ad service is not
 * rebuilt: a plain placeholder banner of the given size that, once loaded, names its ad unit.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	private final String mAdUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
		setLayoutParams(new ViewGroup.LayoutParams(size.widthDp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
				: (int)(size.widthDp * dp), (int)(size.heightDp * dp)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xF2, 0xC1, 0x4E));
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		setText("Ad " + mAdUnitId);
	}
}
