package com.sk.weichat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds: okhttp and Glide answer on other threads. */
public class Wait {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s from now; the condition is checked at least once, after an idle.
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("condition not met within 10 s");
            }
            // Gives the okhttp and Glide threads time to post before the next idle.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
