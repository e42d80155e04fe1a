/*
 * Posted delayed from MenuActivity.onCreate to start the boss-head frame animation; it skips the
 * start when the animation is null or already running.
 */
package com.lorrorel.game.devil2_cave;

// boss
final class MenuBossRunnable implements Runnable {

	final MenuActivity activity;
	MenuBossRunnable(MenuActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if(this.activity.bossAnim !=null && !this.activity.bossAnim.isRunning())
			this.activity.bossAnim.start();
	}
}
