/*
 * Checkbox handler that plays sound 1 and stores the new checked state under isSound.
 */
package com.lorrorel.game.devil2_cave;

import android.widget.CompoundButton;

import com.lorrorel.game.devil2_cave.logic.ActionLogger;

final class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Prefs activity;

    public SoundToggleListener(Prefs prefs) {
        this.activity = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ActionLogger.playSound(1);
        if (isChecked) {
            // commit writes synchronously, so the value is on disk when MenuActivity.onResume
            // reads it back after this screen closes.
            this.activity.prefs.edit().putBoolean("isSound", true).commit();
        } else {
            this.activity.prefs.edit().putBoolean("isSound", false).commit();
        }
    }
}
