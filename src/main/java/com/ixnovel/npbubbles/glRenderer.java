/*
 * Bridges GLSurfaceView's render thread to a native library: loading the class loads the openal
 * and wrap libraries, and the native methods carry surface setup, resizing, per-frame steps, input
 * and music control. A fair lock, _mutex, wraps each native call made here and MainActivity's
 * input calls, so the UI and render threads never run native code at once. The paused flag, set by
 * pause and resume and read by onDrawFrame, stops stepping while the activity is in the
 * background.
 */
package com.ixnovel.npbubbles;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class glRenderer implements GLSurfaceView.Renderer {
    /**
     * Fair, so a waiting UI-thread input call gets the lock ahead of the render thread's next
     * frame instead of being starved.
     */
    final Lock _mutex = new ReentrantLock(true);
    long prevTime;
    long elapsedTime;
    long adTimer;
    Resources res;
    boolean paused;

    static {
        System.loadLibrary("openal");
        System.loadLibrary("wrap");
    }

    public glRenderer(Resources resources) {
        res = resources;
        prevTime = System.currentTimeMillis();
        paused = false;
    }

    native void mouseMove(int x, int y);

    native void mouseLeftDown(int x, int y);

    native void mouseLeftUp(int x, int y);

    native void backClick();

    native void init(int gl_major, int gl_minor);

    native void resize(int width, int height);

    native void step(long elapsedTime);

    native void musicPause();

    native void musicResume();

    native int canShowAd();

    @Override
    public void onDrawFrame(GL10 gl) {
        this._mutex.lock();
        if (!paused) {
            // Milliseconds since the previous stepped frame. For example, 1000 then 1016 gives
            // step(16). prevTime is not updated while paused; resume restarts it from now.
            elapsedTime = System.currentTimeMillis() - this.prevTime;
            prevTime = System.currentTimeMillis();
            step(elapsedTime);
        }
        this._mutex.unlock();
    }

    public void pause() {
        // Once this returns, onDrawFrame sees paused under the same lock and skips step until
        // resume.
        this._mutex.lock();
        this.paused = true;
        musicPause();
        this._mutex.unlock();
    }

    public void resume() {
        this._mutex.lock();
        this.paused = false;
        prevTime = System.currentTimeMillis();
        musicResume();
        this._mutex.unlock();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this._mutex.lock();
        resize(width, height);
        this._mutex.unlock();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Initialise the native side with fixed parameters
        this._mutex.lock();
        init(256, 256);
        this._mutex.unlock();
    }
}
