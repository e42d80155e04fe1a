/*
 * Checkbox handler that plays sound 1 and stores the new checked state under isVibrate.
 */
package com.lorrorel.game.devil2_cave;

import android.widget.CompoundButton;

import com.lorrorel.game.devil2_cave.logic.ActionLogger;

final class VibrateToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Prefs activity;

    public VibrateToggleListener(Prefs prefs) {
        this.activity = prefs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ActionLogger.playSound(1);
        if (isChecked) {
            // commit writes synchronously, so MenuActivity.onResume sees the new value and passes
            // it to ActionLogger.setVibrateEnabled.
            this.activity.prefs.edit().putBoolean("isVibrate", true).commit();
        } else {
            this.activity.prefs.edit().putBoolean("isVibrate", false).commit();
        }
    }
}
