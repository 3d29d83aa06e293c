package com.solnovio.vlivedownwithfragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnovio.vlivedownwithfragment.downlist.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/**
 * Starts the app as its launcher does, with the site stand-in serving, and waits on it the way a
 * person would: the main thread runs while the clock goes on.
 */
public final class Apps {

    /** A fresh start of the app's process: nothing picked yet. */
    public static ActivityController<MainActivity> launch() throws Exception {
        // Work posted during create and start runs only on later idle calls.
        return begin().postCreate(null).resume().visible();
    }

    /** Created and started, with nothing that the worker threads posted run yet. */
    public static ActivityController<MainActivity> begin() throws Exception {
        SiteServer.start();
        // Data.sampleUrls is static and outlives each test, so it is emptied for a fresh start.
        Data.sampleUrls.clear();
        return Robolectric.buildActivity(MainActivity.class).create().start();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the tab's fragment by tag, after the switch has had time to commit.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T show(MainActivity activity, int tab, String tag) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        idle(100);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void idle(long millis) throws InterruptedException {
        // In 20 ms steps, the looper clock and real time both advance 20 ms, so posted tasks and
        // worker threads both move on. For example, 100 ms is five steps.
        for (long waited = 0; waited < millis; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails with the description after 20 seconds of real time.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(20);
        }
    }
}
