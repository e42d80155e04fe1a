package com.lorrorel.game.devil2_cave;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import com.lorrorel.game.devil2_cave.logic.GameModel;
import com.lorrorel.game.devil2_cave.logic.HudControls;
import com.lorrorel.game.devil2_cave.logic.Player2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {
    private final Start host = new Start();
    private GameModel game;

    private void open(int playMode) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.ningo.game.action.stick", 0).edit().putInt("playMode", playMode).commit();
        host.show(MainActivity.class.getName(), new Intent(app, MainActivity.class));
        for (int t = 0; t < 5000 && host.surface == null; t += 100) {
            host.advance(100);
        }
        game = host.surface.view.game;
    }

    private void tap(int x, int y) {
        host.touch(ACTION_DOWN, x, y);
        host.touch(ACTION_UP, x, y);
    }

    private boolean thingsCame() {
        return !game.getBarriers().isEmpty() || !game.getBirds().isEmpty() || !game.getBoulders().isEmpty()
                || game.getShotPool().moveState != 0 || game.getBoss().getMode() != 0;
    }

    @After
    public void tearDown() {
        host.close();
    }

    // Job 1: the run scrolls, score grows, things come, and the HUD shows its placeholder art.
    @Test
    public void runScrollsAndThingsCome() {
        open(0);
        host.advance(300);
        int art = host.surface.view.swordButton.getPixel(30, 50);
        assertEquals(255, Color.alpha(art));
        synchronized (host.surface.front) {
            assertEquals(art, host.surface.front.getPixel(100, 300));
        }
        int score = game.getScore();
        for (int t = 0; t < 20000 && !thingsCame(); t += 100) {
            host.advance(100);
        }
        assertTrue(thingsCame());
        assertTrue(game.getScore() > score);
    }

    // Job 2: a tap on the left jumps, a tap on the right half slashes.
    @Test
    public void tapsJumpAndSlash() {
        open(0);
        for (int t = 0; t < 5000 && game.player.getMode() != 1; t += 100) {
            host.advance(100);
        }
        host.touch(ACTION_DOWN, 100, 200);
        assertEquals(2, game.player.getMode());
        host.touch(ACTION_UP, 100, 200);
        host.touch(ACTION_DOWN, 400, 120);
        assertEquals(1, game.getProjectiles().getMode());
        host.touch(ACTION_UP, 400, 120);
    }

    // Job 3: holding the right half charges; the release fires the level-2 special once fully charged.
    @Test
    public void holdChargesAndReleaseFiresSpecial() {
        open(0);
        HudControls hud = game.getHud();
        host.touch(ACTION_DOWN, 400, 120);
        for (int t = 0; t < 5000 && !hud.isFullyCharged(); t += 100) {
            host.advance(100);
        }
        assertTrue(hud.isFullyCharged());
        host.touch(ACTION_UP, 400, 120);
        LinkedList shots = game.getProjectiles().getShots();
        Player2 shot = null;
        for (int t = 0; t < 2000 && (shot = (Player2) shots.peekLast()) == null; t += 100) {
            host.advance(100);
        }
        assertEquals(2, shot.getHitTop());
    }

    // Job 4: weapon A and B fire on their charges; in advanced mode the dart button throws darts.
    @Test
    public void weaponButtonsAndDarts() {
        open(1);
        host.surface.view.applyInput(0, 2, 0, 1, 0, 0, false, false);
        tap(539, 205);
        assertEquals(0, game.getLevelA());
        assertTrue(game.getHitBox().isRunning());
        tap(469, 205);
        assertEquals(0, game.getLevelB());
        assertTrue(game.getAltHitBox().isRunning());
        tap(539, 150);
        assertEquals(1, game.getProjectiles().ammo);
        host.advance(100);
        tap(539, 150);
        assertEquals(0, game.getProjectiles().ammo);
    }
}
