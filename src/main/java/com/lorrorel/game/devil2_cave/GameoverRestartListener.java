/*
 * Click handler for the rating popup on the game-over screen.
 */
package com.lorrorel.game.devil2_cave;

import android.view.View;

final class GameoverRestartListener implements View.OnClickListener {
    final GameoverActivity activity;

    GameoverRestartListener(GameoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // acceptPopup runs first, then restartGame, and only then is ratePopup dismissed.
        GameoverActivity.acceptPopup(this.activity);

        GameoverActivity.restartGame(this.activity);
        
        this.activity.ratePopup.dismiss();
    }
}
