// Stand-in for the ad SDK's banner view: a blank view of the banner's size; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize size;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdUnitId(String id) {
	}

	/**
	 * Does nothing here; the SDK's loadAd fetches a banner.
	 */
	public void loadAd(AdRequest request) {
	}

	// takes the banner's size, as a real banner does, instead of filling its parent
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(size == null ? 0 : (int) (size.width * d), size == null ? 0 : (int) (size.height * d));
	}
}
