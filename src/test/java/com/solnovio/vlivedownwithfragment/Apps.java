package com.solnovio.vlivedownwithfragment;

import static org.junit.Assert.fail;

import org.robolectric.Robolectric;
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

    public static ActivityController<MainActivity> launch() throws Exception {
        SiteServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(20);
        }
    }
}
