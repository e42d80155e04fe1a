// Stand-in for the ad SDK's AdSize: the three banner sizes (dp) the code names; nothing else.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	final int width;
	final int height;

	/**
	 * Package-private here, whereas the SDK's AdSize(int, int) constructor is public.
	 */
	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
