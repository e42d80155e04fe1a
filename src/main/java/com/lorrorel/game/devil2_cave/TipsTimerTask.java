package com.lorrorel.game.devil2_cave;

import java.util.TimerTask;

final class TipsTimerTask extends TimerTask {
	final TipsActivity activity;

	TipsTimerTask(TipsActivity tipsActivity) {
		activity = tipsActivity;
	}

	@Override
	public final void run() {
		// Cancelling the activity's timer in the first run makes this fire once. It comes first,
		// since the page turn clears the timer field on the UI thread.
		activity.timer.cancel();
		activity.onTimerElapsed(activity);
	}
}
