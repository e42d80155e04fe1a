/*
 * Closes the options screen when its back button is clicked, first playing sound 1 through
 * ActionLogger.
 */
package com.lorrorel.game.devil2_cave;

import android.view.View;

import com.lorrorel.game.devil2_cave.logic.ActionLogger;

final class BackButtonListener implements View.OnClickListener {
    final Prefs activity;

    public BackButtonListener(Prefs prefs) {
        this.activity = prefs;
    }

    @Override
    public final void onClick(View view) {
        ActionLogger.playSound(1);
        this.activity.finish();
    }
}
