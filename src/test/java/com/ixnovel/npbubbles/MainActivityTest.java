/*
 * Robolectric tests that launch MainActivity and check its window, wake lock, layout, asset
 * copying, input handling and lifecycle. Most tests swap in RecordingRenderer after launch, so
 * only the calls made from that point are captured. Each entry in `calls` notes whether the
 * renderer's lock was held, which lets a test check both the order and the locking of what reaches
 * the game.
 */
package com.ixnovel.npbubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Records what reaches the native side, marking calls made without the renderer's lock. */
    static class RecordingRenderer extends glRenderer {
        final List<String> calls = new ArrayList<>();

        RecordingRenderer() {
            super(null);
        }

        /**
         * Appends " unlocked" when the current thread does not hold `_mutex`. An expected entry
         * without that suffix therefore also proves the call was made under the lock.
         */
        void record(String call) {
            calls.add(call + (((ReentrantLock) _mutex).isHeldByCurrentThread() ? "" : " unlocked"));
        }

        @Override void mouseMove(int x, int y) { record("mouseMove " + x + "," + y); }
        @Override void mouseLeftDown(int x, int y) { record("mouseLeftDown " + x + "," + y); }
        @Override void mouseLeftUp(int x, int y) { record("mouseLeftUp " + x + "," + y); }
        @Override void backClick() { record("backClick"); }
        /**
         * init and resize skip `record`, so their entries never carry a lock mark.
         */
        @Override void init(int major, int minor) { calls.add("init " + major + "," + minor); }
        @Override void resize(int width, int height) { calls.add("resize " + width + "," + height); }
        @Override void step(long elapsedTime) { record("step " + elapsedTime); }
        @Override void musicPause() { record("musicPause"); }
        @Override void musicResume() { record("musicResume"); }
    }

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh controller and an empty
     * call list.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    final RecordingRenderer rend = new RecordingRenderer();

    MainActivity launch() {
        MainActivity activity = controller.setup().get();
        // Runs tasks posted to the main looper so that layout has happened before any view
        // positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    MainActivity launchRecording() {
        MainActivity activity = launch();
        // Set after setup, so the real renderer receives the launch-time calls and `rend` sees
        // only later ones.
        activity.Rend = rend;
        return activity;
    }

    @Test
    public void launchSetsUpTheScreenAndResumesTheRenderer() {
        MainActivity activity = launch();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("Bubbles", shadowOf(lock).getTag());

        LinearLayout layout = (LinearLayout) activity.adView.getParent();
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertSame(activity.adView, layout.getChildAt(0));
        assertSame(activity.glSurfaceView, layout.getChildAt(1));
        // A positive top shows the ad strip above takes real height, which is the offset the touch
        // test subtracts.
        assertTrue(activity.glSurfaceView.getTop() > 0);
        assertSame(activity.Rend, ReflectionHelpers.getField(activity.glSurfaceView, "mRenderer"));
        assertTrue(activity.adView.getBackground() instanceof ColorDrawable);
        assertFalse(activity.Rend.paused);
    }

    @Test
    public void launchReplacesEarlierAssetCopiesAndPointsUserDirAtThem() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File copy = new File(dir, "level.txt");
        // The earlier copy is longer than the asset, so an exact match after launch shows the file
        // is replaced, not overwritten in place.
        Files.writeString(copy.toPath(), "an earlier and longer copy of the level");

        launch();

        assertEquals("bubble level\n", Files.readString(copy.toPath()));
        assertEquals(dir.getPath(), System.getProperty("user.dir"));
    }

    @Test
    public void touchesHandTheGameOnePointInTheSurface() {
        MainActivity activity = launchRecording();
        int top = activity.glSurfaceView.getTop();

        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_CANCEL}) {
            // Each touch is at (30, top + 40), so the game should receive y = 40 once the
            // surface's top offset is removed.
            assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, action, 30, top + 40, 0)));
        }

        // Five events yield four calls, so of ACTION_OUTSIDE and ACTION_CANCEL one becomes a
        // second mouseLeftUp and the other reaches nothing.
        assertEquals(List.of("mouseLeftDown 30,40", "mouseMove 30,40", "mouseLeftUp 30,40",
                "mouseLeftUp 30,40"), rend.calls);
    }

    @Test
    public void backHandsTheGameBackClickAndKeepsTheActivity() {
        MainActivity activity = launchRecording();

        activity.onBackPressed();

        assertEquals(List.of("backClick"), rend.calls);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void framesInitResizeAndStepTheTimeSinceTheLastStep() {
        rend.onSurfaceCreated(null, null);
        rend.onSurfaceChanged(null, 480, 800);
        // Backdating `prevTime` by 1000 ms makes the first step's argument at least 1000; the
        // bound of 1500 leaves slack for slow runs.
        rend.prevTime = System.currentTimeMillis() - 1000;
        rend.onDrawFrame(null);

        assertEquals(List.of("init 256,256", "resize 480,800"), rend.calls.subList(0, 2));
        // `substring(5)` drops "step ". The parse would fail on an " unlocked" suffix, so this
        // also checks that onDrawFrame holds the lock.
        long stepped = Long.parseLong(rend.calls.get(2).substring(5));
        assertTrue(stepped >= 1000 && stepped < 1500);
    }

    @Test
    public void pauseStopsStepsAndResumeRestartsThem() {
        MainActivity activity = launchRecording();
        // Surface pause and resume go into the same list, so their order relative to the music
        // calls is checked.
        activity.glSurfaceView = new GLSurfaceView(activity) {
            @Override public void onPause() { rend.calls.add("surface onPause"); }
            @Override public void onResume() { rend.calls.add("surface onResume"); }
        };
        // Captured before pausing: seeing this same object held again after resume shows the lock
        // is re-acquired, not replaced.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        controller.pause();
        // A frame drawn while paused must add no step entry.
        rend.onDrawFrame(null);
        assertEquals(List.of("musicPause", "surface onPause"), rend.calls);
        assertFalse(lock.isHeld());
        controller.resume();
        rend.onDrawFrame(null);

        assertEquals(List.of("musicResume", "surface onResume"), rend.calls.subList(2, 4));
        assertTrue(rend.calls.get(4).startsWith("step "));
        assertTrue(lock.isHeld());
    }

    @Test
    public void closeDestroysTheAdReleasesTheWakeLockAndPausesTheRenderer() {
        MainActivity activity = launchRecording();

        controller.destroy();

        // `destroy` on the ad view clears the background that loading set, so a null background
        // shows it was destroyed.
        assertNull(activity.adView.getBackground());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(List.of("musicPause"), rend.calls);
        assertTrue(rend.paused);
    }
}
