/*
 * Subclasses inherit the class hooks: StandInServer.start runs before a class's tests, and
 * resetData after them so the next class begins on the first data set.
 */
package com.eldarex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldarex.screens.ShelfActivity;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Shared by the issue-data tests: the stand-in servers, the shelf as the splash opens it, and a bounded wait. */
public abstract class StandInTestBase {

    @BeforeClass
    public static void servers() {
        StandInServer.start();
    }

    @AfterClass
    public static void firstState() {
        StandInServer.resetData();
    }

    protected static ShelfActivity shelf(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShelfActivity.class).putExtra("shelf_flag", flag);
        return Robolectric.buildActivity(ShelfActivity.class, intent).setup().get();
    }

    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 15 s, idling the main looper each round; it never fails by
        // itself, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
