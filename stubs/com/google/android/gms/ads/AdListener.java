// Stand-in for the ad SDK's AdListener: onAdClosed() and onAdLoaded(); it does nothing real.
package com.google.android.gms.ads;

/**
 * Only two callbacks; the SDK's listener also has onAdFailedToLoad and onAdOpened.
 */
public class AdListener {

	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
