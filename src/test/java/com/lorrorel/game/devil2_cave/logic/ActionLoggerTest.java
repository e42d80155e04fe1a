/*
 * Robolectric tests of ActionLogger's static sound and vibration helpers: setUp inits it with the
 * application and switches both settings on, and tearDown releases it. Sounds are checked through
 * the shadow of its static pool, and vibration through the shadow of the vibrator service.
 */
package com.lorrorel.game.devil2_cave.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Vibrator;

import com.lorrorel.game.devil2_cave.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ActionLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));

    @Before
    public void setUp() {
        ActionLogger.init(app);
        ActionLogger.setSoundEnabled(true);
        ActionLogger.setVibrateEnabled(true);
    }

    @After
    public void tearDown() {
        // Also runs after tests that have already released, so a second release must do no harm.
        ActionLogger.release();
    }

    // sounds play after init, vibrate() vibrates briefly, release frees the sounds
    @Test
    public void soundsAndVibration() {
        ActionLogger.playSound(1);
        ActionLogger.playSound(27);
        assertTrue(shadowOf(ActionLogger.pool).wasResourcePlayed(R.raw.sfx_1));
        assertTrue(shadowOf(ActionLogger.pool).wasResourcePlayed(R.raw.sfx_27));
        ActionLogger.vibrate();
        assertTrue(vibrator.isVibrating() && vibrator.getMilliseconds() <= 100);
        ActionLogger.release();
        // release drops the pool itself, which is why released() can only check the vibrator.
        assertNull(ActionLogger.pool);
    }

    // rule: a setting switched off stops the sounds, the other the vibration
    @Test
    public void switchedOff() {
        ActionLogger.setSoundEnabled(false);
        ActionLogger.setVibrateEnabled(false);
        ActionLogger.playSound(1);
        ActionLogger.playSound(2);
        ActionLogger.vibrate();
        // The pool still exists with sound off; only the play is skipped.
        assertFalse(shadowOf(ActionLogger.pool).wasResourcePlayed(R.raw.sfx_1));
        assertFalse(shadowOf(ActionLogger.pool).wasResourcePlayed(R.raw.sfx_2));
        assertFalse(vibrator.isVibrating());
    }

    // rule: after release every call does nothing
    @Test
    public void released() {
        ActionLogger.release();
        ActionLogger.playSound(1);
        ActionLogger.playSound(2);
        ActionLogger.vibrate();
        assertFalse(vibrator.isVibrating());
    }

    // rule: every sound id the code passes has a sound
    @Test
    public void everyIdHasSound() throws Exception {
        Set<Integer> ids = new TreeSet<>();
        // Matches literal ids only, e.g. ActionLogger.playSound(27); a variable argument or a
        // space inside the call is not found.
        Pattern call = Pattern.compile("ActionLogger\\.playSound\\((\\d+)\\)");
        // The path is relative, so the test must run from the module folder; the cast lets a
        // for-each loop walk the stream.
        for (Path p : (Iterable<Path>) Files.walk(Paths.get("src/main/java"))::iterator) {
            Matcher m = call.matcher(p.toString().endsWith(".java") ? Files.readString(p) : "");
            while (m.find()) {
                ids.add(Integer.parseInt(m.group(1)));
            }
        }
        // Guards against an empty scan, such as a wrong working folder would give, which would
        // otherwise pass with nothing checked.
        assertTrue(ids.size() > 20);
        for (int id : ids) {
            ActionLogger.playSound(id);
            // Id 27 must map to raw sfx_27; getIdentifier gives 0 when there is no such file.
            int res = app.getResources().getIdentifier("sfx_" + id, "raw", app.getPackageName());
            assertTrue("sfx_" + id, res != 0 && shadowOf(ActionLogger.pool).wasResourcePlayed(res));
        }
    }
}
