/*
 * Keeps a list of ActivityControllers as the back stack and moves it only from the test thread.
 * show hides the game surface and pauses and stops the old top before building the new screen;
 * remove and close end screens from the top down. advance runs the main looper in 33 ms slices,
 * each followed by sync. sync turns intents the app started into shown screens, drops screens that
 * are finishing and, once the top GameView is laid out, hands it a Surface. Surface keeps two
 * bitmaps: the render thread draws into back, and each post copies it into front under a lock on
 * front that every reader takes too.
 */
package com.lorrorel.game.devil2_cave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game in Robolectric and does the host's part: it launches the launcher activity, runs
 * the clock, starts and finishes the activities the app asks for, gives a GameView its surface and
 * takes it away when that screen goes. Steps come from -Dsteps, separated by ';': a view id name to
 * click (in the dialog on top, else in the screen), "x,y" to tap, "x,y:ms" to hold, "back" and
 * "wait:ms". After each step it saves target/start-N.png and prints the activity shown.
 * Run: mvn -B test -Dtest=Start [-Dsteps="btn_play;wait:1000;btn_classic;wait:3000"]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Activities shown, the top one last. */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The surface of the GameView on screen, if any. */
    Surface surface;
    /**
     * Counts shot calls to number the saved files; it grows even when no file is written.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        launch();
        shot("launch");
        // Without -Dsteps the run just waits 3 s. Empty pieces, such as one from a trailing ';',
        // are skipped.
        for (String step : System.getProperty("steps", "wait:3000").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                shot(step.trim());
            }
        }
        // close ends every screen, which also takes the surface away from the game screen, before
        // the test ends.
        close();
    }

    /** A surface holder whose canvas draws into a bitmap that the host can read. */
    static final class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        final GameView view;
        /**
         * back takes each frame as it is drawn; front holds the last posted frame and is also the
         * lock that readers use.
         */
        final Bitmap back, front;

        Surface(GameView view, int width, int height) {
            this.view = view;
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rect is ignored: every frame gets a new canvas over the whole back bitmap.
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (front) {
                // Copying under the lock means a reader holding front never sees a half-copied
                // frame.
                new Canvas(front).drawBitmap(back, 0, 0, null);
            }
        }
    }

    Activity top() {
        // Fails with an IndexOutOfBoundsException when no screen is left.
        return stack.get(stack.size() - 1).get();
    }

    void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves this package's launcher activity from the manifest; advance(100) then runs its
        // first frames.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        show(info.activityInfo.name, main);
        advance(100);
    }

    void show(String className, Intent intent) {
        try {
            // A class that is not an Activity throws ClassCastException, which is not caught here.
            Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
            // The old top loses its surface first, so drawing stops before its activity pauses and
            // stops.
            if (!stack.isEmpty()) {
                hideSurface();
                stack.get(stack.size() - 1).pause().stop();
            }
            // setup takes the new screen through create, start and resume and makes it visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            // An intent naming a class that cannot be loaded is only printed.
            System.out.println("  (not shown: " + intent + ")");
        }
    }

    /** Runs the clock for ms, in frames of 33 ms, so the render thread keeps pace with it. */
    void advance(long ms) {
        // Slices are 33 ms, with the last one shorter: advance(100) idles 33, 33, 33 and 1 ms. The
        // sleep gives the real render thread wall time to match the looper's clock. With ms 0 the
        // loop does nothing.
        for (long t = 0; t < ms; t += 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(33, ms - t)));
            sync();
            try {
                Thread.sleep(Math.min(33, ms - t));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs what is due at the end, and sync takes up its effects.
        shadowOf(Looper.getMainLooper()).idle();
        sync();
    }

    /** Starts what the app started, finishes what it finished and gives a game screen its surface. */
    private void sync() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        // Every started intent is drained. Inserting each at index 0 reverses the order in which
        // they were taken, so the last one shown ends on top.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next); // newest comes first
        }
        for (Intent next : started) {
            // Intents without a component, such as a chooser or a market link, are printed instead
            // of shown.
            if (next.getComponent() != null) {
                show(next.getComponent().getClassName(), next);
            } else {
                System.out.println("  (not shown: " + next + ")");
            }
        }
        // Walks from the top down so that removing entry i leaves the lower indices valid. When
        // the removed entry was on top, the one under it is restarted and resumed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                remove(i);
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        // A surface is attached only when none exists and the top screen has a GameView that has
        // been laid out, with a width above 0. surfaceChanged is then how the view gets its
        // drawing target.
        if (surface == null && !stack.isEmpty()) {
            GameView view = find(top().getWindow().getDecorView());
            if (view != null && view.getWidth() > 0) {
                surface = new Surface(view, view.getWidth(), view.getHeight());
                view.surfaceChanged(surface, 0, view.getWidth(), view.getHeight());
            }
        }
    }

    /** Stops the drawing of the game screen that goes, as its surface does. */
    private void hideSurface() {
        if (surface != null) {
            surface.view.surfaceDestroyed(surface);
            // Cleared so that sync attaches a new surface to the next game screen.
            surface = null;
        }
    }

    /**
     * Depth-first search of the view tree that returns the first GameView found, or null.
     */
    private static GameView find(View view) {
        if (view instanceof GameView) {
            return (GameView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GameView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so one dismissed earlier is not targeted.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    void perform(String step) {
        Dialog dialog = dialog();
        if (step.equals("back")) {
            // Back sends both a down and an up event, to the showing dialog if any, else to the
            // top screen, and then runs 300 ms.
            for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    top().dispatchKeyEvent(key);
                }
            }
            advance(300);
        } else if (step.startsWith("wait:")) {
            advance(Long.parseLong(step.substring(5)));
        } else if (step.matches("\\d+,\\d+(:\\d+)?")) {
            String[] parts = step.split("[,:]");
            float x = Float.parseFloat(parts[0]);
            float y = Float.parseFloat(parts[1]);
            touch(MotionEvent.ACTION_DOWN, x, y);
            advance(parts.length > 2 ? Long.parseLong(parts[2]) : 50);
            touch(MotionEvent.ACTION_UP, x, y);
            advance(300);
        } else {
            click(step);
        }
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, with no meta state; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        top().dispatchTouchEvent(event);
        event.recycle();
    }

    void click(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name, so the platform's own ids, such as those
        // under android.R.id, are tried next.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = dialog();
        // The showing dialog is searched first, with the top screen as the fallback.
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top());
        }
        view.performClick();
        advance(300);
    }

    /** Saves the screen, with the game surface and the dialog on top, and prints what it shows. */
    void shot(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("step " + (++shots) + " [" + step + "]: no activity left");
            return;
        }
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        // The decor draw does not include the SurfaceView's content, so the last posted frame is
        // drawn over it at the view's position in the window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (surface != null) {
            int[] at = new int[2];
            surface.view.getLocationInWindow(at);
            synchronized (surface.front) {
                canvas.drawBitmap(surface.front, at[0], at[1], null);
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // The dialog's decor is centred: with a 569 × 320 screen and a 300 × 200 dialog, the
            // canvas moves by 134.5, 60.
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // Files are numbered from 1 in the order of shots; PNG ignores the quality of 100.
        File file = new File("target/start-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("step " + shots + " [" + step + "]: " + activity.getClass().getSimpleName()
                + (dialog != null ? " + dialog" : "") + " -> " + file);
    }

    /** Ends activity i; only the top one is still resumed, the others are stopped already. */
    private void remove(int i) {
        // The surface goes before the pause, so drawing into a screen that is going stops first.
        // Lower screens skip this and are destroyed directly.
        if (i == stack.size() - 1) {
            hideSurface();
            stack.get(i).pause().stop();
        }
        stack.remove(i).destroy();
    }

    void close() {
        // Removes from the top, so each screen ends the way a finishing top does, without
        // restarting the ones below.
        while (!stack.isEmpty()) {
            remove(stack.size() - 1);
        }
    }
}
