package com.valvalio.ad;

import android.widget.RelativeLayout;

/**
 * A screen that has places for ads: 0 is the top layout, 1 the bottom one.
 */
public interface AdHolder {
	RelativeLayout getAdLayout(int position);
}
