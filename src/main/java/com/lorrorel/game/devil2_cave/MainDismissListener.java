/*
 * Dismiss callback for a MainActivity dialog; onDismiss has an empty body, so closing the dialog
 * triggers nothing here.
 */
package com.lorrorel.game.devil2_cave;

import android.content.DialogInterface;

final class MainDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
