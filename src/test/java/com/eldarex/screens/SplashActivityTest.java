package com.eldarex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldarex.appmodel.PreferenceStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServer.start();
    }

    @Test
    public void splashOpensShelfAfterTheFades() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent service = shadowOf(splash.get()).getNextStartedService();
        assertEquals(com.eldarex.messaging.RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash_flag", next.getStringExtra("shelf_flag"));
        assertTrue(splash.get().isFinishing());
        ActivityController<ShelfActivity> shelf = Robolectric.buildActivity(ShelfActivity.class, next).setup();
        end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("TIME " + new PreferenceStore(shelf.get()).getTime());
    }
}
