package com.valvalio.nemogo.utility;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch, so a page laid over the cover flow does not pass touches through.
 */
public class NullTouchListener implements View.OnTouchListener {
	final Activity mActivity;

	public NullTouchListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
