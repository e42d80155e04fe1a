/*
 * Owns two MediaPlayer instances for the menu: a looping rain track and a one-shot thunder sound.
 * Both play only while musicOn is true, which MenuActivity sets from the isSound preference before
 * calling playRain. MenuActivity also reaches rainPlayer directly to pause and restart it around
 * onPause and onResume. ThunderCompletionListener releases the thunder player when its sound ends.
 */
package com.lorrorel.game.devil2_cave;

import android.media.MediaPlayer;
import android.util.Log;

final class MusicPlayer {
    final MenuActivity activity;
    boolean musicOn;
    /**
     * Rain player: null until playRain succeeds, and null again after stopRain.
     */
    MediaPlayer rainPlayer;
    /**
     * Thunder player: ThunderCompletionListener releases and clears it after each play, so every
     * thunder gets a new instance.
     */
    MediaPlayer thunderPlayer;

    public MusicPlayer(MenuActivity activity) {
        this.activity = activity;
        this.rainPlayer = null;
        this.thunderPlayer = null;
    }

    /**
     * Stops the player if it is playing, then releases it and clears the field, so the next
     * playRain must create a new one; does nothing when there is no player.
     */
    final void stopRain() {
        if (this.rainPlayer != null) {
            if (this.rainPlayer.isPlaying()) {
                this.rainPlayer.stop();
            }
            this.rainPlayer.release();
            this.rainPlayer = null;
        }
    }

    /**
     * Any existing player is discarded first, so each call restarts the rain from the beginning. A
     * null from MediaPlayer.create ends the call quietly, and other exceptions are swallowed.
     */
    public final void playRain() {
        if (this.musicOn) {
            stopRain();
            try {
                if (this.rainPlayer == null) {
                    this.rainPlayer = MediaPlayer.create(this.activity.getBaseContext(), R.raw.m_rain);
                    if (this.rainPlayer == null) {
                        return;
                    }
                }
                this.rainPlayer.start();
                // Looping keeps the rain track repeating until stopRain or a pause.
                this.rainPlayer.setLooping(true);
            } catch (Exception e) {
            }
        }
    }

    public final void setMusicOn(boolean on) {
        this.musicOn = on;
    }

    /**
     * Skips when music is off or a thunder sound is already playing, so sounds never overlap.
     * Otherwise it reuses the player or creates one.
     */
    public final void playThunder() {
        if (!this.musicOn) {
            Log.v("Sound", "mIsMusic = true");
        } else if (this.thunderPlayer != null && this.thunderPlayer.isPlaying()) {
            Log.v("Sound", "PlayThunder(): isPlaying()");
        } else {
            try {
                if (this.thunderPlayer == null) {
                    this.thunderPlayer = MediaPlayer.create(this.activity.getBaseContext(), R.raw.thunder);
                }
                this.thunderPlayer.start();
                // If create returned null, start throws and the catch logs it. On a normal play,
                // this listener frees the player when the sound ends.
                this.thunderPlayer.setOnCompletionListener(new ThunderCompletionListener(this));
            } catch (Exception e) {
                Log.v("Sound", "start():exception:" + e.toString());
            }
        }
    }
}
