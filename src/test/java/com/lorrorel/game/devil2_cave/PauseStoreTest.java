/*
 * Checks pausing, quitting and the in-run store of a real run on the Start host, plus the coin
 * rule of applyReward on a bare GameModel. setUp registers the game music and captures the shadow
 * of each media player as it is created. play can then wait until the host has a surface and the
 * music is STARTED. Tests tap screen points, press back or click dialog items, then compare
 * gameState, the music state and the pixels of the posted frame.
 */
package com.lorrorel.game.devil2_cave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import com.lorrorel.game.devil2_cave.logic.GameModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseStoreTest {
    private final Start host = new Start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the create listener and polled by play; volatile makes the stored shadow visible
     * to the polling loop whichever thread creates the player. It holds the last player created.
     */
    private volatile ShadowMediaPlayer music;

    @Before
    public void setUp() {
        Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.m_game);
        // Registers the game music as a 100 s track so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = shadow);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private GameView play() {
        host.show(MainActivity.class.getName(), new Intent(app, MainActivity.class));
        // Up to 100 steps of 100 ms, 10 s in all, until the surface is attached and the music
        // runs; the assert fails otherwise.
        for (int i = 0; i < 100 && (host.surface == null || music == null || music.getState() != STARTED); i++) {
            host.advance(100);
        }
        assertEquals(STARTED, music.getState());
        return ((MainActivity) host.top()).gameView;
    }

    /**
     * Counts the pixels that are exactly opaque yellow in x 290–568, y 95–169, the box around both
     * panel lines. Anti-aliased edge pixels are not exact, so only fully covered ones count, in
     * both bitmaps alike.
     */
    private static int yellow(Bitmap b) {
        int n = 0;
        for (int y = 95; y < 170; y++) {
            for (int x = 290; x < 569; x++) {
                n += b.getPixel(x, y) == 0xFFFFFF00 ? 1 : 0;
            }
        }
        return n;
    }

    @Test // pause button pauses run and music, the panel shows distance "M" and coins, a tap resumes both
    public void pause() {
        GameView v = play();
        // The tap at 540,20 must switch the game to state 2 and pause the music.
        host.perform("540,20");
        assertEquals(2, v.game.gameState);
        assertEquals(PAUSED, music.getState());
        // The expected panel text is drawn onto an empty bitmap with the view's font at size 24:
        // the score with M at 299,125 and the coins at 299,160.
        Bitmap want = Bitmap.createBitmap(569, 320, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFF00);
        paint.setTypeface(v.fontMain);
        paint.setTextSize(24);
        new Canvas(want).drawText(v.game.getScore() + "M", 299, 125, paint);
        new Canvas(want).drawText("" + v.game.getCoinCount(), 299, 160, paint);
        Bitmap shown;
        synchronized (host.surface.front) {
            // The frame is copied under the lock on front so the render thread cannot post in the
            // middle of the copy.
            shown = host.surface.front.copy(Bitmap.Config.ARGB_8888, false);
        }
        // The count must exceed 100, so the check cannot pass on two empty areas, and must then
        // match the shown frame's count exactly.
        assertTrue(yellow(want) > 100);
        assertEquals(yellow(want), yellow(shown));
        // A tap at 300,200 resumes: state 1, and the music started again.
        host.perform("300,200");
        assertEquals(1, v.game.gameState);
        assertEquals(STARTED, music.getState());
    }

    @Test // back opens the quit dialog; "Play on" keeps playing, "Quit" stops the music and ends the run
    public void quit() {
        GameView v = play();
        MainActivity game = (MainActivity) host.top();
        host.perform("back");
        ((AlertDialog) Start.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button dismisses the dialog; after 100 ms no dialog shows, and the run and
        // the music go on.
        host.advance(100);
        assertNull(Start.dialog());
        assertEquals(1, v.game.gameState);
        assertEquals(STARTED, music.getState());
        host.perform("back");
        ((AlertDialog) Start.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that queued work from the click runs before the music is
        // expected ended and the state 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(END, music.getState());
        assertEquals(3, v.game.gameState);
        // Waits up to 10 s for the host to show GameoverActivity, then expects the game screen to
        // be finishing.
        for (int i = 0; i < 100 && !(host.top() instanceof GameoverActivity); i++) {
            host.advance(100);
        }
        assertTrue(host.top() instanceof GameoverActivity);
        assertTrue(game.isFinishing());
    }

    @Test // the store badge pauses for the store, a row buys for its price, only the continue button resumes
    public void store() {
        app.getSharedPreferences("com.ningo.game.action.stick", 0).edit().putBoolean("isRate", true).commit();
        GameView v = play();
        // A tap at 410,12 pauses for the store: state 2, the store flag set and the store dialog
        // showing.
        host.perform("410,12");
        assertEquals(2, v.game.gameState);
        assertTrue(v.game.isStorePaused());
        AlertDialog d = (AlertDialog) Start.dialog();
        int coins = v.game.getCoinCount(), weaponA = v.game.getLevelA();
        // The row is found by its label text; the index is -1 if no row has that label.
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf("Weapon A +1 (30 coins)"));
        assertFalse(d.isShowing());
        // Buying closes the dialog, takes 30 coins and raises weapon A by one.
        assertEquals(coins - 30, v.game.getCoinCount());
        assertEquals(weaponA + 1, v.game.getLevelA());
        // A tap at 100,100 leaves the game paused; only the tap at 284,190 resumes it to state 1.
        host.perform("100,100");
        assertEquals(2, v.game.gameState);
        host.perform("284,190");
        assertEquals(1, v.game.gameState);
    }

    @Test // rule: applyReward refuses a reward the coins don't cover and sells one they cover exactly
    public void storeRefusesWhenCoinsShort() {
        GameModel g = new GameModel(0, 0, true);
        // The new model has 30 coins, so a price of 50 is refused: reserve stays 0 and coins stay
        // 30.
        g.applyReward(50, 0, 0, 0, 1, 0, false, false);
        assertEquals(0, g.player.getReserve());
        assertEquals(30, g.getCoinCount());
        // A price of 30 equals the coins and is sold: weapon A reaches level 2 and the coins reach
        // 0.
        g.applyReward(30, 0, 1, 0, 0, 0, false, false);
        assertEquals(2, g.getLevelA());
        assertEquals(0, g.getCoinCount());
        // With 0 coins, a price of 20 is refused and the dart ammo stays as it was.
        int darts = g.getProjectiles().ammo;
        g.applyReward(20, 10, 0, 0, 0, 0, false, false);
        assertEquals(darts, g.getProjectiles().ammo);
    }
}
