/*
 * One-shot timer task that runs on the Timer's thread, starts MainActivity's music and then
 * cancels that activity's timer.
 */
package com.lorrorel.game.devil2_cave;

import java.util.TimerTask;

final class MainTimerTask extends TimerTask {
	
	final MainActivity activity;
	MainTimerTask(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.playMusic();
		this.activity.timer.cancel();
	}

}
