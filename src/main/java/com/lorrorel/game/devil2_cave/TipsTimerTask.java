package com.lorrorel.game.devil2_cave;

import java.util.TimerTask;

final class TipsTimerTask extends TimerTask {
	final TipsActivity activity;

	TipsTimerTask(TipsActivity tipsActivity) {
		activity = tipsActivity;
	}

	@Override
	public final void run() {
		activity.onTimerElapsed(activity);
		// Cancelling the activity's timer after the first run makes this fire once.
		activity.timer.cancel();
	}
}
