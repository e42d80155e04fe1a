/*
 * Builds an AdMob banner view, sizes it from a layout code, requests an ad and adds the view to
 * the given layout. Later calls show, hide or release that view. The constructor has to run first:
 * setVisible and destroy act only on the view it creates, and they return quietly while that view
 * is null.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdBanner {	
	private boolean visible;
	private int adStatus;
	private AdView adView;
	
	private String countryCode = new String("US"); //US for default
	
    public AdBanner(Activity activity, LinearLayout view, int layoutDP, String id) {
		countryCode = "US";
		
		visible = true;
		if(!countryCode.equalsIgnoreCase("CN")) {
			AdSize adSize = AdSize.BANNER; //by default		
			// layoutDP 2 and 3 pick other sizes. Any other value keeps AdSize.BANNER.
			if(layoutDP == 2) adSize = AdSize.LEADERBOARD;
			else if(layoutDP == 3) adSize = AdSize.FULL_BANNER;

			adView = new AdView(activity);		
			adView.setAdSize(adSize);
			adView.setAdUnitId(id);				
			
			
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
			// adStatus is set to 0 here and nowhere else in this class, so getAdStatus reports 0
			// after construction.
			adStatus = 0;			
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			view.addView(adView);
			adView.setBackgroundColor(Color.TRANSPARENT);	
			
		    Log.v("MyAd", "MyAd():create new admob object ....ok!");			
		}
	}
    public final int getAdStatus() {
		return adStatus;
	}
	public final void setVisible(boolean flag) {
		if(countryCode.equalsIgnoreCase("CN")) return;		
		if(adView == null) return;
		if(flag) {
			adView.setVisibility(View.VISIBLE);
			 visible = true;
		}
		else {
			adView.setVisibility(View.GONE);
			 visible = false;
		}
	}
	/**
	 * Hides the view and clears the reference. After this, setVisible returns at once because
	 * adView is null.
	 */
	public final void destroy() {
		if(adView != null) {
			adView.setVisibility(View.GONE);
			adView = null;
		}
	}
}
