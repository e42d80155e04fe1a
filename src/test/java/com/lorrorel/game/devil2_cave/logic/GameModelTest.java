/*
 * Robolectric tests of GameModel's touch and game rules, and of Spirit and Tween. A touch is
 * pressed with handleTouch and released with reset, and game time moves with update() ticks. Wall
 * time moves with later(), which advances the paused main looper's clock that the timed rules
 * read. The code a press returns names its action: 1 jump, 2 fire area, 5 weapon A, 6 weapon B, 8
 * dart, 0 ignored.
 */
package com.lorrorel.game.devil2_cave.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.lorrorel.game.devil2_cave.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorrorel.game.devil2_cave.logic")
public class GameModelTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private GameModel m;

    @Before
    public void setUp() {
        ActionLogger.init(app);
        later(1000);
        m = new GameModel(0, 0, false);
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Presses and releases in one step and returns the press's code; reset is what ends a touch,
     * as the charge test shows.
     */
    private int tap(int x, int y) {
        int r = m.handleTouch(x, y);
        m.reset();
        return r;
    }

    // Jump limit: two jumps at most, taps under 200 ms apart ignored.
    @Test
    public void jumpsTwiceAtMost() {
        assertEquals(1, tap(100, 200));
        assertEquals(1, m.player.getJumpCount());
        // Sent straight after the first tap, so it falls inside the 200 ms gap and changes
        // nothing.
        tap(100, 200);
        assertEquals(1, m.player.getJumpCount());
        later(200);
        tap(100, 200);
        assertEquals(2, m.player.getJumpCount());
        later(200);
        // The third tap still answers 1 while the count stays at 2, so the code reports the
        // touched area, not whether a jump happened.
        assertEquals(1, tap(100, 200));
        assertEquals(2, m.player.getJumpCount());
    }

    // Fire area: the right half slashes only with no button pressed; weapon B's press wears off.
    @Test
    public void fireAreaNeedsNoButtonPressed() {
        // The fourth argument gives weapon B one charge; after B fires, its level is back to 0.
        m.applyReward(0, 0, 0, 1, 0, 0, false, false);
        assertEquals(6, tap(469, 205));
        assertEquals(0, tap(400, 120));
        // Six ticks let B's press wear off; before that, a fire-area tap answers 0.
        for (int i = 0; i < 6; i++) {
            m.update();
        }
        assertEquals(2, tap(400, 120));
        assertEquals(1, m.getProjectiles().getMode());
    }

    // Weapons A and B fire only while they have charges.
    @Test
    public void weaponsNeedCharges() {
        assertEquals(5, tap(539, 205));
        assertEquals(0, m.getLevelA());
        assertTrue(m.getHitBox().isRunning());
        // A's only charge is used up, so the same spot now answers 2, the fire area; B at (469,
        // 205) also starts with no charge.
        assertEquals(2, tap(539, 205));
        assertEquals(2, tap(469, 205));
        assertFalse(m.getAltHitBox().isRunning());
        m.applyReward(0, 0, 0, 1, 0, 0, false, false);
        assertEquals(6, tap(469, 205));
        assertEquals(0, m.getLevelB());
        assertTrue(m.getAltHitBox().isRunning());
    }

    // Darts need ammo and advanced mode; in mode 0 the fire area throws them.
    @Test
    public void dartsNeedAmmoAndAdvancedMode() {
        m = new GameModel(1, 0, false);
        assertEquals(2, tap(539, 150));
        // The second argument is dart ammo: two darts thrown 50 ms apart are both accepted,
        // leaving 0.
        m.applyReward(0, 2, 0, 0, 0, 0, false, false);
        assertEquals(8, tap(539, 150));
        later(50);
        assertEquals(8, tap(539, 150));
        assertEquals(0, m.getProjectiles().ammo);
        m.update();
        assertEquals(2, m.getProjectiles().getSwoopPoints().size());
        m = new GameModel(0, 0, false);
        m.applyReward(0, 1, 0, 0, 0, 0, false, false);
        // In mode 0 the dart spot belongs to the fire area and answers 2, yet the dart is still
        // spent.
        assertEquals(2, tap(539, 150));
        assertEquals(0, m.getProjectiles().ammo);
    }

    // Charge: held 600 ms starts it; release fires level 1, or level 2 after a full charge.
    @Test
    public void chargeLevelOnRelease() {
        // Held without reset: at 599 ms there is no charge, and at 600 ms it starts.
        assertEquals(2, m.handleTouch(400, 120));
        later(599);
        m.update();
        assertFalse(m.getHud().isCharging());
        later(1);
        m.update();
        assertTrue(m.getHud().isCharging());
        m.reset();
        // The release is acted on in the next update, so the shot exists only after it.
        m.update();
        assertEquals(1, ((Player2) m.getProjectiles().getShots().getLast()).getKind());
        m.handleTouch(400, 120);
        later(600);
        for (int i = 0; i < 30; i++) {
            m.update();
        }
        assertTrue(m.getHud().isFullyCharged());
        m.reset();
        m.update();
        assertEquals(2, ((Player2) m.getProjectiles().getShots().getLast()).getKind());
    }

    // A jump plays sfx_14, landing plays sfx_15 and vibrates, each only when switched on.
    @Test
    public void soundsAndVibrationFollowSettings() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Off runs first because the pool and the vibrator keep their records between passes; an
        // earlier on pass would let the off checks see its sounds.
        for (boolean on : new boolean[] { false, true }) {
            ActionLogger.setSoundEnabled(on);
            ActionLogger.setVibrateEnabled(on);
            m = new GameModel(0, 0, false);
            tap(100, 200);
            for (int i = 0; i < 100 && m.player.getMode() != 1; i++) {
                m.update();
            }
            assertEquals(1, m.player.getMode());
            assertEquals(on, shadowOf(ActionLogger.pool).wasResourcePlayed(R.raw.sfx_14));
            assertEquals(on, shadowOf(ActionLogger.pool).wasResourcePlayed(R.raw.sfx_15));
            assertEquals(on, shadowOf(vibrator).isVibrating());
        }
    }

    // Beating the boss at 50,000 m: gameState 6 with the end fade, then 4 after the windup.
    @Test
    public void bossBeatenAt50000mEndsRun() throws Exception {
        Field distance = GameModel.class.getDeclaredField("distance");
        distance.setAccessible(true);
        distance.setInt(m, 500000);
        Method damage = GameModel.class.getDeclaredMethod("damageBoss", int.class);
        damage.setAccessible(true);
        assertTrue(m.getBoss().appear(300, 100, 1, 1));
        for (int i = 0; i < 100 && m.gameState == 1; i++) {
            damage.invoke(m, -4);
        }
        assertEquals(6, m.gameState);
        assertFalse(m.getHud().isHidden());
        // In state 6 a touch is ignored and answers 0.
        assertEquals(0, m.handleTouch(100, 200));
        // 330 ticks cover the end fade and the windup before state 4.
        for (int i = 0; i < 330; i++) {
            m.update();
        }
        assertEquals(4, m.gameState);
    }

    // Barrier rows: their inner segments get traps.
    @Test
    public void barrierRowsGetTraps() throws Exception {
        Method spawn = GameModel.class.getDeclaredMethod("spawnBarrierRow");
        spawn.setAccessible(true);
        // Twenty rows give trap placement enough chances; a barrier of type 1 counts as a trap.
        for (int i = 0; i < 20; i++) {
            spawn.invoke(m);
        }
        int traps = 0;
        for (Object barrier : m.getBarriers()) {
            traps += ((Obstacle) barrier).getType() == 1 ? 1 : 0;
        }
        assertTrue(traps > 0);
    }

    // A spirit dies on its eighth hit, and a respawned one takes eight hits again.
    @Test
    public void respawnedSpiritNeedsEightHits() {
        Spirit spirit = new Spirit();
        for (int round = 0; round < 2; round++) {
            spirit.respawn(300, 100);
            for (int i = 0; i < 7; i++) {
                spirit.hit();
            }
            assertEquals(1, spirit.getMode());
            spirit.hit();
            assertEquals(2, spirit.getMode());
            // Ticks until the dead spirit turns inactive, at most 30, so the second round respawns
            // it from that state.
            for (int i = 0; i < 30 && spirit.isActive(); i++) {
                spirit.update();
            }
        }
    }

    // A tween whose blinking stops in a hidden frame shows again on its next update.
    @Test
    public void stoppedBlinkShowsTween() {
        Tween tween = new Tween(0, 0, 10, 10);
        tween.start(0, 10, -1, true);
        for (int i = 0; i < 20 && tween.isBlinkVisible(); i++) {
            tween.updateTween();
        }
        assertFalse(tween.isBlinkVisible());
        tween.stopBlinking();
        tween.updateTween();
        assertTrue(tween.isBlinkVisible());
    }
}
