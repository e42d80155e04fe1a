/*
 * Shows the tips activity's interstitial ad as soon as it finishes loading, unless that field is
 * null; closing the ad triggers nothing.
 */
package com.lorrorel.game.devil2_cave;

import com.google.android.gms.ads.AdListener;

final class TipsAdListener extends AdListener {
	final TipsActivity activity;

	TipsAdListener(TipsActivity tipsActivity) {
		activity = tipsActivity;
	}

	@Override
	public final void onAdClosed() {
	}

	@Override
	public final void onAdLoaded() {
		if(activity.interstitialAd != null) {
			activity.interstitialAd.show();
		}
	}
}
