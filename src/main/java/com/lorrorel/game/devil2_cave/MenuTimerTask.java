/*
 * Timer task that starts MenuActivity's rain and boss frame animations if each exists and is not
 * already running. It then cancels the activity's timer so the task fires once.
 */
package com.lorrorel.game.devil2_cave;

import java.util.TimerTask;

final class MenuTimerTask extends TimerTask {
	
	final MenuActivity activity  ;
	MenuTimerTask(final MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.rainAnim != null && !this.activity.rainAnim.isRunning()) 
			this.activity.rainAnim.start();
		
		if(this.activity.bossAnim !=null && !this.activity.bossAnim.isRunning())
			this.activity.bossAnim.start();
		
		this.activity.timer.cancel();
	}
}
