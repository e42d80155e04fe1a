/*
 * Robolectric tests for TipsActivity, a three-page tips screen that tips() opens on top of a Start
 * host. Every opened activity is recorded so that tearDown can cancel its timer, close the host
 * and put back the locale captured at construction. Images are checked by the resource id their
 * background drawable was created from. Sounds are checked by asking the shadow of ActionLogger's
 * static pool, read by reflection, whether a raw resource was played.
 */
package com.lorrorel.game.devil2_cave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.lorrorel.game.devil2_cave.logic.ActionLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
public class TipsTest {
    private final Start host = new Start();
    /**
     * Captured when the test instance is built, before setUp switches to Locale.US, so tearDown
     * restores the locale the machine had.
     */
    private final Locale locale = Locale.getDefault();
    private final List<TipsActivity> shown = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With country US the text images take the _en suffix, which pages() relies on for
        // tips_desc_1_en.
        Locale.setDefault(Locale.US);
        // Without init there would be no pool for played() to inspect, and with sound off no play
        // would be recorded.
        ActionLogger.init(app);
        ActionLogger.setSoundEnabled(true);
    }

    @After
    public void tearDown() {
        for (TipsActivity t : shown) {
            if (t.timer != null) {
                t.timer.cancel();
            }
        }
        host.close();
        Locale.setDefault(locale);
    }

    private TipsActivity tips() {
        host.show(TipsActivity.class.getName(), new Intent());
        shown.add((TipsActivity) host.top());
        return (TipsActivity) host.top();
    }

    private int res(String name) {
        // getIdentifier gives 0 when no drawable has that name, so a missing image fails the
        // equality checks and makes openRawResource throw in layouts().
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private static int image(TipsActivity t, int id) {
        return shadowOf(t.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean played(int res) throws Exception {
        Field f = ActionLogger.class.getDeclaredField("pool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(res);
    }

    // The layout follows the display width; the page and language images all differ
    @Test
    public void layouts() throws Exception {
        String[] screens = { "w569dp-h320dp", "w480dp-h320dp", "w320dp-h240dp" };
        for (int i = 0; i < 3; i++) {
            RuntimeEnvironment.setQualifiers(screens[i] + "-land-mdpi");
            // The activity is created after setQualifiers, so it picks up the new screen: 569, 480
            // and 320 dp wide give next-button widths 90, 80 and 70 (at mdpi a pixel is a dp).
            assertEquals(90 - 10 * i, tips().findViewById(R.id.btn_next).getLayoutParams().width);
        }
        Set<String> images = new HashSet<>();
        for (int page = 1; page <= 3; page++) {
            // The limit -1 keeps the leading empty piece, so each page yields 11 names: the bare
            // tips_desc_N background and ten language variants, 33 images in all.
            for (String lang : "|_cn|_id|_vn|_pt|_mx|_in|_ph|_ru|_it|_en".split("\\|", -1)) {
                try (InputStream in = app.getResources().openRawResource(res("tips_desc_" + page + lang))) {
                    // The string form of the bytes is the set key, so two files with the same
                    // content make add return false and the test fail.
                    assertTrue(images.add(Arrays.toString(in.readAllBytes())));
                }
            }
        }
    }

    // Next and prev turn pages with sound 27 and the slide, within pages 1..3
    @Test
    public void pages() throws Exception {
        TipsActivity t = tips();
        View prev = t.findViewById(R.id.btn_prev), next = t.findViewById(R.id.btn_next);
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(res("tips_desc_1_en"), image(t, R.id.image_tips_text));
        next.performClick();
        assertTrue(played(R.raw.sfx_27));
        Object slide = t.findViewById(R.id.image_tips_text).getAnimation();
        assertNotNull(slide);
        assertTrue(prev.getVisibility() == View.VISIBLE && next.getVisibility() == View.VISIBLE);
        next.performClick();
        assertEquals(View.GONE, next.getVisibility());
        // Page 3 is the last page: next hides, and the background and the text image both move to
        // page 3.
        assertEquals(res("tips_desc_3"), image(t, R.id.image_tips_bg));
        assertEquals(res("tips_desc_3_en"), image(t, R.id.image_tips_text));
        prev.performClick();
        assertNotSame(slide, t.findViewById(R.id.image_tips_text).getAnimation());
        prev.performClick();
        assertTrue(prev.getVisibility() == View.GONE && next.getVisibility() == View.VISIBLE);
        assertEquals(res("tips_desc_1"), image(t, R.id.image_tips_bg));
    }

    // rule: the text image follows the country
    @Test
    public void country() {
        TipsActivity t = tips();
        // Paired by index with langs: BR shares pt, ES shares mx, and an empty country falls back
        // to en.
        String[] countries = { "CN", "ID", "VN", "PT", "BR", "MX", "ES", "IN", "PH", "RU", "IT", "US", "" };
        String[] langs = { "cn", "id", "vn", "pt", "pt", "mx", "mx", "in", "ph", "ru", "it", "en", "en" };
        for (int i = 0; i < countries.length; i++) {
            // Changed after the activity exists, so the text image must be chosen from the locale
            // at each page turn, not once at creation.
            Locale.setDefault(new Locale("en", countries[i]));
            t.findViewById(R.id.btn_next).performClick();
            assertEquals(countries[i], res("tips_desc_2_" + langs[i]), image(t, R.id.image_tips_text));
            t.findViewById(R.id.btn_prev).performClick();
            assertEquals(countries[i], res("tips_desc_1_" + langs[i]), image(t, R.id.image_tips_text));
        }
    }

    // Classic stores mode 0, advanced mode 1, each with sound 1; the game opens and the tips go
    @Test
    public void starts() throws Exception {
        int[] buttons = { R.id.btn_classic, R.id.btn_advanced };
        for (int mode = 0; mode < 2; mode++) {
            TipsActivity t = tips();
            t.findViewById(buttons[mode]).performClick();
            assertTrue(played(R.raw.sfx_1) && t.isFinishing());
            // -1 comes back only if playMode was never written.
            assertEquals(mode, app.getSharedPreferences("com.ningo.game.action.stick", 0).getInt("playMode", -1));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // The interstitial loads and is shown
    @Test
    public void interstitial() {
        // shown becomes true only through the stub's show(), so this proves the activity called
        // show() once opened.
        assertTrue(tips().interstitialAd.shown);
    }

    // The scheduled timer task turns the page on the UI thread; a click drops the timer
    @Test
    public void timer() throws Exception {
        TipsActivity t = tips();
        // true means the task was still pending; cancelling it keeps the real timer from running
        // it, while the test runs it directly on its own thread.
        assertTrue(t.timerTask.cancel());
        Thread thread = new Thread(t.timerTask);
        thread.start();
        thread.join();
        View prev = t.findViewById(R.id.btn_prev);
        // Still hidden after the worker thread ends, because the task only posts the page turn to
        // the main looper.
        assertEquals(View.GONE, prev.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertTrue(played(R.raw.sfx_27));
        assertNull(t.timer);
    }
}
