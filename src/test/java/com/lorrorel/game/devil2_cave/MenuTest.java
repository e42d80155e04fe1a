/*
 * Checks the menu flow on the Start host: splash timing, the menu's music, thunder and animations,
 * the options switches, high scores, share, more games, exit and the App helpers. Each test shows
 * MenuActivity through the host, clicks views by id name and runs the main looper with run, which
 * also lets the host start and finish the screens the app asked for. Sound state is read from the
 * shadow media players and from the SoundPool that ActionLogger keeps in a private static field.
 * tearDown closes all screens and undoes the system property and default locale that tests change.
 */
package com.lorrorel.game.devil2_cave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gamead.util.AdUtil;
import com.lorrorel.game.devil2_cave.logic.ActionLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
public class MenuTest {
    private final Start host = new Start();
    /**
     * Holds the default locale from construction so tearDown can restore it after app() changes
     * it.
     */
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the game reads; tests seed and inspect its keys directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.ningo.game.action.stick", 0);

    @Before
    public void setUp() {
        // The shadow media player needs registered info for a source before it can prepare it. The
        // rain and thunder resources are therefore registered as 60 s tracks before any screen
        // creates its players.
        for (int res : new int[] { R.raw.m_rain, R.raw.thunder }) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + res);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        host.close();
        System.clearProperty("gamead.moregames.url");
        Locale.setDefault(locale);
    }

    private MenuActivity showMenu() {
        // An empty intent is enough because show builds the activity from the class name; top is
        // then the new menu.
        host.show(MenuActivity.class.getName(), new Intent());
        return (MenuActivity) host.top();
    }

    private void run(long ms) {
        // Runs the main looper's clock by ms, then calls advance(0). Its loop does no slices, so
        // it only idles the looper once more and syncs the host's stack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.advance(0);
    }

    private static SoundPool pool() throws Exception {
        // Reads the static field by reflection; it is null once the sounds are freed.
        Field f = ActionLogger.class.getDeclaredField("pool");
        f.setAccessible(true);
        return (SoundPool) f.get(null);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    // The splash opens the menu with the fade after 2.5 s and goes
    @Test
    public void launch() {
        host.launch();
        Activity splash = host.top();
        // At 2300 ms the splash is still on top. 200 ms more, 2500 ms in all, brings the menu, and
        // a stack size of 1 shows the splash was finished and removed.
        run(2300);
        assertSame(splash, host.top());
        run(200);
        assertTrue(host.top() instanceof MenuActivity);
        assertEquals(1, host.stack.size());
        // The splash recorded alpha_in as the enter animation of its transition.
        assertEquals(R.anim.alpha_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    // Buttons slide in, rain music, thunder flashes with its sound, boss and rain animate, back is swallowed
    @Test
    public void menu() {
        MenuActivity m = showMenu();
        // The exit button still has its slide-in animation attached when the menu is first shown.
        assertNotNull(m.findViewById(R.id.btn_exit).getAnimation());
        assertTrue(m.musicPlayer.rainPlayer.isPlaying());
        // Waits up to 60 × 50 ms, 3 s, for the thunder view to appear, then expects the thunder
        // sound and both animations to be running.
        for (int i = 0; i < 60 && m.thunderView.getVisibility() != View.VISIBLE; i++) {
            run(50);
        }
        assertTrue(m.musicPlayer.thunderPlayer.isPlaying());
        assertTrue(m.bossAnim.isRunning() && m.rainAnim.isRunning());
        // 200 ms later the flash is over and the view is invisible again.
        run(200);
        assertEquals(View.INVISIBLE, m.thunderView.getVisibility());
        // Back reaches the menu, which must not finish.
        host.perform("back");
        assertFalse(m.isFinishing());
    }

    // Options store the switches; the menu then stops or restarts the rain, thunder, sounds, vibration
    @Test
    public void options() throws Exception {
        MenuActivity m = showMenu();
        host.click("btn_options");
        CheckBox vibrate = host.top().findViewById(R.id.options_vibrate_checkbox);
        CheckBox sound = host.top().findViewById(R.id.options_sounds_checkbox);
        // Both switches start checked while nothing is stored. Each click writes its key as false
        // at once, so the preferences can be read right after.
        assertTrue(vibrate.isChecked() && sound.isChecked());
        vibrate.performClick();
        sound.performClick();
        assertFalse(prefs.getBoolean("isVibrate", true) || prefs.getBoolean("isSound", true));
        host.click("btn_back");
        assertSame(m, host.top());
        // Back on the same menu, the rain player has been released and set to null, not just
        // paused.
        assertNull(m.musicPlayer.rainPlayer);
        // Played sounds are cleared first, so the check below sees only the call made with sounds
        // off.
        shadowOf(pool()).clearPlayed();
        ActionLogger.playSound(1);
        assertFalse(shadowOf(pool()).wasResourcePlayed(R.raw.sfx_1));
        ActionLogger.vibrate();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        run(2500);
        assertNull(m.musicPlayer.thunderPlayer);
        // Turning sounds back on, with vibration left off, must create and start a new rain
        // player.
        host.click("btn_options");
        host.click("options_sounds_checkbox");
        host.click("btn_back");
        assertTrue(m.musicPlayer.rainPlayer.isPlaying());
    }

    // High scores show the stored records; the rain pauses under them and resumes after
    @Test
    public void highScores() throws Exception {
        // Records are stored before the menu is shown; the score is expected with the M suffix.
        prefs.edit().putInt("highScore", 1234).putInt("bestCoin", 56).commit();
        MenuActivity m = showMenu();
        host.click("btn_highsocre");
        // The button click plays sfx_1 through the pool.
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.sfx_1));
        assertTrue(text(R.id.text_high_score).contains("1234M") && text(R.id.text_best_coin).contains("56"));
        // The rain is paused, not released, while the high-score screen is on top, and it plays
        // again after back.
        assertFalse(m.musicPlayer.rainPlayer.isPlaying());
        host.click("btn_back");
        assertTrue(m.musicPlayer.rainPlayer.isPlaying());
    }

    // Share opens the chooser with the text and the market address
    @Test
    public void share() {
        showMenu().findViewById(R.id.btn_share).performClick();
        // The menu starts a chooser wrapping an ACTION_SEND intent whose text ends with the market
        // details path of the package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorrorel.game.devil2_cave"));
    }

    // More games opens the market without an address, else the web page with ?p=
    @Test
    public void moreGames() {
        // With the property unset, the button opens AdUtil's market URL with ACTION_VIEW.
        showMenu().findViewById(R.id.btn_more).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(AdUtil.getMarketUrl(), market.getDataString());
        // Once the property is set, the click starts a screen whose content view's first child is
        // a WebView. It loads that URL with ?p= and the package name appended.
        System.setProperty("gamead.moregames.url", "http://example.com/more");
        host.click("btn_more");
        WebView web = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.com/more?p=com.lorrorel.game.devil2_cave", shadowOf(web).getLastLoadedUrl());
    }

    // Exit finishes the menu and frees the sounds; the exit screen closes by itself, or by its button
    @Test
    public void exit() throws Exception {
        MenuActivity m = showMenu();
        // The click finishes the menu and starts AdSplash. After the host's sync the menu is
        // removed, leaving one screen, and the pool field is null.
        host.click("btn_exit");
        assertTrue(m.isFinishing() && host.top() instanceof AdSplash && host.stack.size() == 1);
        assertNull(pool());
        // The exit screen must finish by itself within 6 s of clock.
        for (int i = 0; i < 60 && !host.stack.isEmpty(); i++) {
            host.advance(100);
        }
        assertTrue(host.stack.isEmpty());
        // A fresh AdSplash is shown to test its close button, which counts one more close in
        // AdUtil.splashCloses and finishes the screen.
        int closes = AdUtil.splashCloses;
        host.show(AdSplash.class.getName(), new Intent());
        host.click("btn_close");
        assertEquals(closes + 1, AdUtil.splashCloses);
        assertTrue(host.stack.isEmpty());
    }

    // App made the cache folder at start, gives the ad unit and the locale's country
    @Test
    public void app() {
        // The hidden cache folder exists under external storage without any screen being shown.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".lorrorel").isDirectory());
        assertFalse(App.getAdSetting().isEmpty());
        // The country comes from the default locale: pt-BR gives BR, and English, which has no
        // country, gives an empty string.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("BR", App.getCountry());
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("", App.getCountry());
    }
}
