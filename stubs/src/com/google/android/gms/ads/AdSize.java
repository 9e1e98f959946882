// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: a banner's size in dp (a width of
// -1 fills the screen's width).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	/**
	 * Height is fixed at 50 dp in this stub; Google's SMART_BANNER picks its height from the
	 * screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
