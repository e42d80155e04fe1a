/*
 * Called when a thunder sound ends: it releases MusicPlayer's thunder player and clears the field,
 * so the next playThunder creates a fresh one.
 */
package com.lorrorel.game.devil2_cave;

import android.media.MediaPlayer;

final class ThunderCompletionListener implements MediaPlayer.OnCompletionListener {
    final MusicPlayer player;

    ThunderCompletionListener(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.player.thunderPlayer.release();
        this.player.thunderPlayer = null;
    }
}
