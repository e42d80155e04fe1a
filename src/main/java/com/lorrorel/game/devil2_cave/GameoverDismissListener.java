/*
 * Click handler that closes the game-over activity's rating popup and does nothing else.
 */
package com.lorrorel.game.devil2_cave;

import android.view.View;

final class GameoverDismissListener implements View.OnClickListener {
    final GameoverActivity activity;

    GameoverDismissListener(GameoverActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.ratePopup.dismiss();
    }
}
