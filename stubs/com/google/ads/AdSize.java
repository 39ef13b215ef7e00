/*
 * Stand-in for the old AdMob SDK's AdSize, which no registry serves. Called members only.
 */
package com.google.ads;

public class AdSize {
	/** as wide as the screen */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
