/*
 * Drives the game through the Start host: it shows activities, advances the clock in 100 ms steps,
 * sends touches and clicks, and reads the top activity. These tests check the death sequence and
 * its touch rules, storing records and the extras passed to the results screen, the results labels
 * and navigation, and the rate popup. Every test shares the game's preferences file, and most seed
 * it first. Setting isRate to true keeps the popup away.
 */
package com.lorrorel.game.devil2_cave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorel.game.devil2_cave.logic.GameModel;
import com.lorrorel.game.devil2_cave.logic.HudControls;
import com.lorrorel.game.devil2_cave.logic.Screen;
import com.lorrorel.game.devil2_cave.logic.Tween;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/**
 * The qualifiers give a 569x320 landscape mdpi screen that matches the HUD's 569x320 game space.
 * Native graphics mode gives real bitmap and canvas drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameOverTest {
    private final Start host = new Start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, and this is the same file the activities use.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.ningo.game.action.stick", 0);

    @After
    public void tearDown() {
        // Closing after each test keeps one test's activities from reaching the next.
        host.close();
    }

    private void until(BooleanSupplier done) {
        // Allows at most 600 steps of 100 ms, which is 60 s of simulated time. The assertion after
        // the loop turns a timeout into a failure.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            host.advance(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private GameView play() {
        host.show(MainActivity.class.getName(), new Intent(app, MainActivity.class));
        // The game model only exists once the surface is up, so every test that plays waits for it
        // first.
        until(() -> host.surface != null);
        return ((MainActivity) host.top()).gameView;
    }

    private void show(Intent results) {
        host.show(GameoverActivity.class.getName(), results.setClass(app, GameoverActivity.class));
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test // with no life left the screen fades, fail overlay, tap button and banner come; the tap ends the run
    public void death() {
        GameView v = play();
        View banner = ((ViewGroup) host.top().findViewById(R.id.ad_layout)).getChildAt(0);
        // The banner starts hidden because MainActivity hides it in onCreate.
        assertEquals(View.GONE, banner.getVisibility());
        HudControls hud = v.game.getHud();
        // With no input, the run ends on its own, and the wait lasts until the tap button is
        // ready.
        until(hud::isReady);
        assertEquals(5, v.game.gameState);
        // The fade target reached in this run is 90.
        assertEquals(90, hud.getFadeAlpha());
        assertTrue(hud.isFailed() && hud.getFailX() >= 569 && hud.hasTap());
        assertEquals(View.VISIBLE, banner.getVisibility());
        Tween tap = hud.getTapButton();
        // Touches the centre of the tap button wherever its tween has stopped.
        host.touch(MotionEvent.ACTION_DOWN, (tap.getX() + tap.getRight()) / 2, (tap.getY() + tap.getBottom()) / 2);
        assertEquals(3, v.game.gameState);
    }

    @Test // rule: after death only the ready tap button ends the run, or the wait does
    public void deathRules() {
        // Uses a model with no activity or surface, driven one update at a time.
        Screen.setSize(570, 320);
        GameModel g = new GameModel(0, 0, false);
        for (int i = 0; i < 3000 && g.gameState == 1; i++) {
            g.update();
        }
        assertEquals(5, g.gameState);
        // A touch before the tap button is ready leaves the state at 5.
        g.handleTouch(284, 122);
        assertEquals(5, g.gameState);
        for (int i = 0; i < 200 && !g.getHud().isReady(); i++) {
            g.update();
        }
        // The first point lies inside button 3's rectangle and the second lies outside every
        // button, and neither one ends the run.
        g.handleTouch(540, 20);
        g.handleTouch(50, 300);
        assertEquals(5, g.gameState);
        // Without a tap, the wait alone turns state 5 into 3 within 700 updates.
        for (int i = 0; i < 700 && g.gameState == 5; i++) {
            g.update();
        }
        assertEquals(3, g.gameState);
    }

    @Test // the ended run stores the records, opens the results with the five extras, the game screen finishes
    public void records() {
        // isRate is seeded as true so that no popup covers the results screen.
        prefs.edit().putInt("playCounter", 4).putInt("highScore", 5).putInt("bestCoin", 10).putBoolean("isRate", true).commit();
        GameView v = play();
        MainActivity game = (MainActivity) host.top();
        until(() -> v.game.getScore() > 5);
        // Setting mode 3 ends the run from outside, without waiting for a death.
        v.setMode(3);
        until(() -> host.top() instanceof GameoverActivity);
        assertTrue(game.isFinishing());
        int score = v.game.getScore(), coins = v.game.getCoinCount();
        // A player who has already rated starts with at least 30 coins.
        assertTrue(coins >= 30);
        // Each ended run adds 1 to playCounter.
        assertEquals(5, prefs.getInt("playCounter", 0));
        assertEquals(score, prefs.getInt("highScore", 0));
        assertEquals(coins, prefs.getInt("bestCoin", 0));
        Intent results = host.top().getIntent();
        assertEquals(3, results.getIntExtra("gameStatus", 0));
        assertEquals(score, results.getIntExtra("curScore", 0));
        assertEquals(score, results.getIntExtra("highScore", 0));
        assertEquals(coins, results.getIntExtra("collectCoin", 0));
        assertEquals(coins, results.getIntExtra("bestCoin", 0));
    }

    @Test // rule: a lower score or coin count keeps the stored record, a higher one replaces it
    public void recordRules() {
        prefs.edit().putInt("highScore", 500).putInt("bestCoin", 10).commit();
        // Only created, with no surface, so the game model is set by hand.
        GameView v = Robolectric.buildActivity(MainActivity.class).create().get().gameView;
        v.game = new GameModel(0, 0, true);
        GameView.showGameOver(v, 3, 200);
        // getNextStartedActivity removes the intent it returns, so the next call sees the next
        // start.
        Intent results = shadowOf(app).getNextStartedActivity();
        // The score of 200 is below 500, so the record stays; the 30 coins beat 10 and replace it.
        assertEquals(500, prefs.getInt("highScore", 0));
        assertEquals(30, prefs.getInt("bestCoin", 0));
        assertEquals(500, results.getIntExtra("highScore", 0));
        assertEquals(30, results.getIntExtra("bestCoin", 0));
        v.game = new GameModel(0, 0, false);
        GameView.showGameOver(v, 4, 900);
        results = shadowOf(app).getNextStartedActivity();
        assertEquals(900, prefs.getInt("highScore", 0));
        // The second model's coins do not beat 30, so that record stays.
        assertEquals(30, prefs.getInt("bestCoin", 0));
        assertEquals(900, results.getIntExtra("highScore", 0));
        assertEquals(30, results.getIntExtra("bestCoin", 0));
    }

    @Test // the results screen shows the run and the records; Menu leads to the high scores, restart to a new run
    public void resultsScreen() {
        prefs.edit().putInt("highScore", 900).putInt("bestCoin", 40).putBoolean("isRate", true).commit();
        // The menu goes first so that finishing the results screen reveals it.
        host.show(MenuActivity.class.getName(), new Intent(app, MenuActivity.class));
        Intent results = new Intent().putExtra("gameStatus", 3).putExtra("curScore", 700).putExtra("highScore", 900)
                .putExtra("collectCoin", 25).putExtra("bestCoin", 40);
        show(results);
        assertEquals("Distance: 700M", text(R.id.text_score));
        assertEquals("Best: 900M", text(R.id.text_high_score));
        assertEquals("Coins: 25", text(R.id.text_coins));
        assertEquals("Best coins: 40", text(R.id.text_best_coin));
        host.click("btn_menu");
        assertTrue(host.top() instanceof MenuActivity);
        // The button id is used exactly as the layout names it.
        host.click("btn_highsocre");
        assertEquals("Best distance: 900M", text(R.id.text_high_score));
        assertEquals("Best coins: 40", text(R.id.text_best_coin));
        show(results);
        host.click("btn_restart");
        assertTrue(host.top() instanceof MainActivity);
        // Restart finishes the results screen, so none of them remains in the stack.
        assertFalse(host.stack.stream().anyMatch(c -> c.get() instanceof GameoverActivity));
    }

    @Test // the rate popup; "Later" only closes it, "Rate" stores isRate, opens the market page and restarts with 30 coins
    public void ratePopup() {
        // A bare intent with isRate unset shows the popup, and every label uses its default.
        show(new Intent());
        Dialog popup = Start.dialog();
        popup.findViewById(R.id.btn_later).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Later neither stores the flag nor closes the results screen.
        assertFalse(host.top().isFinishing() || prefs.getBoolean("isRate", false));
        show(new Intent());
        Activity results = host.top();
        Start.dialog().findViewById(R.id.btn_rate).performClick();
        assertTrue(prefs.getBoolean("isRate", false) && results.isFinishing());
        // The two started intents can come in either order; the market one is implicit, so it is
        // the one with no component.
        Intent a = shadowOf(app).getNextStartedActivity(), b = shadowOf(app).getNextStartedActivity();
        Intent market = a.getComponent() == null ? a : b, restart = market == a ? b : a;
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        host.show(restart.getComponent().getClassName(), restart);
        until(() -> host.surface != null);
        // The run started after rating begins with 30 coins.
        assertEquals(30, ((MainActivity) host.top()).gameView.game.getCoinCount());
    }
}
