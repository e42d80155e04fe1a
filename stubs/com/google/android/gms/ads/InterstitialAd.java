// Stand-in for the ad SDK's InterstitialAd: it reports "loaded" at once and draws no ad screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private AdListener listener;
	// set by show()
	public boolean shown;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	// Reported through the main looper, since the listener is set after loadAd.
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}

	/**
	 * Never calls onAdClosed, which the SDK sends when its ad is shut.
	 */
	public void show() {
		shown = true;
	}
}
