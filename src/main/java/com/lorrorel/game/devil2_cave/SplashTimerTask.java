/*
 * Timer task that sends a message with what 1 to AdSplash's handler, so the finish check runs on
 * the handler's thread rather than the Timer's.
 */
package com.lorrorel.game.devil2_cave;

import android.os.Message;

import java.util.TimerTask;

class SplashTimerTask extends java.util.TimerTask {
	
	final AdSplash splash;
	SplashTimerTask(AdSplash splash) {
		this.splash = splash;
	}

	@Override
	public final void run() {
		Message message = new Message() ;
        message.what = 1;
        this.splash.handler.sendMessage(message); 
	}
}
