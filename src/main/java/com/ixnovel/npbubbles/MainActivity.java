/*
 * Runs a portrait, full-screen activity that copies the app's bundled assets into its files
 * directory, stacks an ad banner above an OpenGL surface drawn by glRenderer, and forwards
 * touches, back presses and lifecycle changes to that renderer. Every input call into the renderer
 * holds the renderer's _mutex, the lock its frame, resize and setup calls also take, so input
 * handlers never overlap a frame step. onPause and onResume mirror each other, stopping and
 * restarting the renderer, the GL view and the wake lock.
 */
package com.ixnovel.npbubbles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
    GLSurfaceView glSurfaceView;
    glRenderer Rend;
    PowerManager.WakeLock wl;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before glRenderer is loaded and built below, so the copied files and the user.dir
        // property are already in place when its native libraries are loaded.
        copyAssets();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView at the end of this method, since window features can't
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while the activity is in front: onPause releases it, onResume takes
        // it again. Not reference counted, so onResume's acquire and onDestroy's release don't pile up.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Bubbles");
        wl.setReferenceCounted(false);
        wl.acquire();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        glSurfaceView = new GLSurfaceView(this);
        Rend = new glRenderer(this.getResources());
        glSurfaceView.setRenderer(Rend);

        adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");

        // The ad is added first so it sits above the GL view. That is why every touch Y is shifted
        // by the surface's top.
        layout.addView(adView);
        layout.addView(glSurfaceView);

        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);

        setContentView(layout);
    }

    /**
     * Copies each top-level asset entry into the files directory, replacing any earlier copy; an
     * entry that fails to open or copy is skipped without error. Afterwards user.dir points at
     * that directory.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
        }

        for (String filename : files) {
            try {
                InputStream in = assetManager.open(filename);

                File outFile = new File(getFilesDir().getPath(), filename);
                outFile.delete();

                OutputStream out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {

            }
        }

        System.setProperty("user.dir", getFilesDir().getPath());
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the count actually read, so a
     * final partial chunk isn't padded. The caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    @SuppressLint("Wakelock")
    public void onDestroy() {
        //Clean-up
        adView.destroy();
        wl.release();
        Rend.pause();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed isn't called, so the back key never finishes the activity by itself;
        // only the native backClick reacts.
        Rend._mutex.lock();
        Rend.backClick();
        Rend._mutex.unlock();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rend._mutex.lock();
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        //If pointer down or if single touch down
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
            // Example: with a 50 px banner above, a touch at Y 300 reaches the renderer as 250.
            Rend.mouseLeftDown((int) event.getX(index), (int) event.getY(index) - this.glSurfaceView.getTop());
        }

        // If pointer up or if single finger up or if touch outside
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
            Rend.mouseLeftUp((int) event.getX(index), (int) event.getY(index) - this.glSurfaceView.getTop());
        }

        // If touch move event
        if (action == MotionEvent.ACTION_MOVE) {
            // Move events report only the first pointer, through getX() and getY() without an
            // index.
            Rend.mouseMove((int) event.getX(), (int) event.getY() - this.glSurfaceView.getTop());
        }
        Rend._mutex.unlock();
        // Returning true consumes the gesture, so the later move and up events keep arriving here.
        return true;
    }
    
    @Override
    public void onPause() {
        Rend.pause();
        glSurfaceView.onPause();
        wl.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        Rend.resume();
        glSurfaceView.onResume();
        wl.acquire();
        super.onResume();
    }
}
