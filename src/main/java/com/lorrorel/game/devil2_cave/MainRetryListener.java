/*
 * Dialog button handler that closes the dialog, stops MainActivity's music and puts its game view
 * into mode 3 through setMode.
 */
package com.lorrorel.game.devil2_cave;

import android.content.DialogInterface;

final class MainRetryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainRetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.stopMusic();
        this.activity.gameView.setMode(3);
    }
}
