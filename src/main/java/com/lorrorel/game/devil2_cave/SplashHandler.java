/*
 * Finishes AdSplash when any message arrives, but only once splash.loaded is true; otherwise the
 * message is dropped.
 */
package com.lorrorel.game.devil2_cave;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends android.os.Handler {
	
	final AdSplash splash;
	SplashHandler(final AdSplash splash) {
		this.splash = splash;
	}

	@Override
	public final void handleMessage(final Message msg) {
    	if(this.splash.loaded){
    	if (true) {
    		this.splash.finish() ;
    	}        	
	}
}
}
