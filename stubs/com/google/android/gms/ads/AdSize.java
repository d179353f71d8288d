// Stand-in for the ad SDK's AdSize (com.google.android.gms.ads), which no registry here serves.
// Ads are not rebuilt: it only carries the banner sizes, in dp, that the app picks from.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
