/*
 * Drives a real game screen through the Start host and checks gameplay by reading the GameModel
 * behind the shown GameView. Each test first calls open, which stores the play mode, shows
 * MainActivity and waits until the host has given the view its surface. tearDown closes every
 * screen so render threads stop between tests. Touches go through host.touch and time through
 * host.advance, so the model only moves while the test runs the clock. The last test instead
 * builds the activity alone and calls the private drawPlayer by reflection on a recording canvas.
 */
package com.lorrorel.game.devil2_cave;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lorrorel.game.devil2_cave.logic.GameModel;
import com.lorrorel.game.devil2_cave.logic.HudControls;
import com.lorrorel.game.devil2_cave.logic.Player2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {
    /**
     * Each test gets its own host, since JUnit makes a new instance per test, so the stack and
     * surface start empty.
     */
    private final Start host = new Start();
    private GameModel game;

    private void open(int playMode) {
        Application app = RuntimeEnvironment.getApplication();
        // The play mode is written with commit, which writes at once, before the activity is
        // shown, so it is in place when the screen starts.
        app.getSharedPreferences("com.ningo.game.action.stick", 0).edit().putInt("playMode", playMode).commit();
        host.show(MainActivity.class.getName(), new Intent(app, MainActivity.class));
        // Polls in 100 ms steps for up to 5 s. The host attaches the surface only once the
        // GameView has a width, so it does not exist right after show. If it never comes, the next
        // line fails with a NullPointerException.
        for (int t = 0; t < 5000 && host.surface == null; t += 100) {
            host.advance(100);
        }
        game = host.surface.view.game;
    }

    private void tap(int x, int y) {
        host.touch(ACTION_DOWN, x, y);
        host.touch(ACTION_UP, x, y);
    }

    /**
     * True once anything has entered the run: a flyer, bird or boulder in its list, a pickup with
     * a nonzero kind, or the boss out of mode 0.
     */
    private boolean thingsCame() {
        return !game.getFlyers().isEmpty() || !game.getBirds().isEmpty() || !game.getBoulders().isEmpty()
                || game.getPickup().kind != 0 || game.getBoss().getMode() != 0;
    }

    @After
    public void tearDown() {
        host.close();
    }

    // The run scrolls, score grows, things come, and the HUD shows its placeholder art.
    @Test
    public void runScrollsAndThingsCome() {
        open(0);
        host.advance(300);
        // The sword button art must be opaque, and the pixel at 100,300 of the posted frame must
        // equal it, which shows the HUD drew that art there. The front bitmap is read under its
        // lock because the render thread copies frames into it.
        int art = host.surface.view.swordButton.getPixel(30, 50);
        assertEquals(255, Color.alpha(art));
        synchronized (host.surface.front) {
            assertEquals(art, host.surface.front.getPixel(100, 300));
        }
        int score = game.getScore();
        // Waits up to 20 s of game time for the first arrival; by then the score taken before must
        // have grown.
        for (int t = 0; t < 20000 && !thingsCame(); t += 100) {
            host.advance(100);
        }
        assertTrue(thingsCame());
        assertTrue(game.getScore() > score);
    }

    // A tap on the left jumps, a tap on the right half slashes.
    @Test
    public void tapsJumpAndSlash() {
        open(0);
        // Taps are only made once the player is in mode 1. The down at 100,200 must switch it to
        // mode 2 during the dispatch itself, with no clock advance.
        for (int t = 0; t < 5000 && game.player.getMode() != 1; t += 100) {
            host.advance(100);
        }
        host.touch(ACTION_DOWN, 100, 200);
        assertEquals(2, game.player.getMode());
        host.touch(ACTION_UP, 100, 200);
        // A down on the right half, at x 400, must set the projectiles to mode 1 straight away.
        host.touch(ACTION_DOWN, 400, 120);
        assertEquals(1, game.getProjectiles().getMode());
        host.touch(ACTION_UP, 400, 120);
    }

    // Holding the right half charges; the release fires the level-2 special once fully charged.
    @Test
    public void holdChargesAndReleaseFiresSpecial() {
        open(0);
        HudControls hud = game.getHud();
        // The finger stays down while the clock runs, for up to 5 s, until the HUD reports a full
        // charge.
        host.touch(ACTION_DOWN, 400, 120);
        for (int t = 0; t < 5000 && !hud.isFullyCharged(); t += 100) {
            host.advance(100);
        }
        assertTrue(hud.isFullyCharged());
        host.touch(ACTION_UP, 400, 120);
        // The raw list holds Player2 shots. The release may only spawn one on a later frame, so
        // the last element is polled for up to 2 s and must be of kind 2.
        LinkedList shots = game.getProjectiles().getShots();
        Player2 shot = null;
        for (int t = 0; t < 2000 && (shot = (Player2) shots.peekLast()) == null; t += 100) {
            host.advance(100);
        }
        assertEquals(2, shot.getKind());
    }

    // Weapon A and B fire on their charges; in advanced mode the dart button throws darts.
    @Test
    public void weaponButtonsAndDarts() {
        open(1);
        // open(1) selects the mode whose dart button is tested here, and applyInput feeds the view
        // a fixed input before any tap.
        host.surface.view.applyInput(0, 2, 0, 1, 0, 0, false, false);
        // A tap at 539,205 fires weapon A: its level drops to 0 and the hit box starts. A tap at
        // 469,205 does the same for weapon B and the alternate hit box.
        tap(539, 205);
        assertEquals(0, game.getLevelA());
        assertTrue(game.getHitBox().isRunning());
        tap(469, 205);
        assertEquals(0, game.getLevelB());
        assertTrue(game.getAltHitBox().isRunning());
        // Each tap at 539,150 throws one dart, taking ammo from 1 to 0 across the two taps, with
        // 100 ms of clock between them.
        tap(539, 150);
        assertEquals(1, game.getProjectiles().ammo);
        host.advance(100);
        tap(539, 150);
        assertEquals(0, game.getProjectiles().ammo);
    }

    // A second surfaceChanged keeps one render thread, and the surface's end stops it.
    @Test
    public void surfaceChangeKeepsOneRenderThread() {
        // Render threads alive before the test are recorded, so that afterwards only those started
        // by this screen are counted.
        Set<Thread> before = renderThreads();
        open(0);
        GameView v = host.surface.view;
        // A second surfaceChanged with the same size as the first. If it started another render
        // thread without ending the old one, that thread would still be alive after close.
        v.surfaceChanged(host.surface, 0, v.getWidth(), v.getHeight());
        host.close();
        Set<Thread> left = renderThreads();
        left.removeAll(before);
        assertTrue(left.isEmpty());
    }

    private static Set<Thread> renderThreads() {
        Set<Thread> threads = new HashSet<>();
        // Scans every live thread in the VM and keeps the RenderThread instances.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RenderThread && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    // After the boss, the player's state 6 draws its frames as 90 px cells of its strip.
    @Test
    public void state6DrawsNinetyPixelFrames() throws Exception {
        // Built without the host, so no surface is attached and no render thread draws; the test
        // then swaps in a fresh model.
        GameView v = Robolectric.buildActivity(MainActivity.class).create().get().gameView;
        v.game = new GameModel(0, 0, false);
        v.game.player.setMode(6);
        // update is called up to 20 times until the animation reaches frame 2. If it never does,
        // the expected rect below will not match.
        for (int i = 0; i < 20 && v.game.player.getFrame() != 2; i++) {
            v.game.player.update();
        }
        List<Rect> drawn = new ArrayList<>();
        // The canvas records the source rect of each draw from playerSpriteB and draws nothing;
        // draws of other bitmaps are ignored.
        Canvas canvas = new Canvas(Bitmap.createBitmap(569, 320, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                if (bitmap == v.playerSpriteB) {
                    drawn.add(new Rect(src));
                }
            }
        };
        // drawPlayer is private, so it is reached by reflection and run on a RenderThread that is
        // built but never started.
        Method drawPlayer = RenderThread.class.getDeclaredMethod("drawPlayer", Canvas.class);
        drawPlayer.setAccessible(true);
        drawPlayer.invoke(new RenderThread(v, null, v.getContext(), null), canvas);
        // Frame 2 must be cut as the 90 px square whose left edge is at x 90.
        assertEquals(new Rect(90, 0, 180, 90), drawn.get(0));
    }
}
