/*
 * Robolectric tests of SplashActivity: a first launch starts RegistrationIntentService, plays
 * fadeInAnimation then fadeOutAnimation on the splash image, then opens ShelfActivity with
 * "splash_flag" and finishes. A launch after the service has stored its registration starts no
 * service, and destroying the splash early stops its animation thread from opening anything.
 * waitFor here is also used by ShelfActivityTest.
 */
package com.eldarex.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.eldarex.appmodel.AppConstants;
import com.eldarex.messaging.RegistrationIntentService;
import com.cyleren.ffy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Checks the condition before sleeping, so a condition already true returns at once; otherwise
     * it polls every 50 ms for up to 10 s, about 200 rounds, idling the main looper so callbacks
     * posted from other threads run, and the final assert fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void splashFadesInAndOutThenOpensShelfAndRegistersOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        ImageView image = (ImageView) splash.findViewById(R.id.iv_splash);
        // Animations are compared by identity with the activity's fields, and fade-in must be seen
        // before fade-out.
        waitFor(() -> image.getAnimation() == splash.fadeInAnimation);
        waitFor(() -> image.getAnimation() == splash.fadeOutAnimation);
        // peek leaves the intent queued so the next line can take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash_flag", next.getStringExtra("shelf_flag"));
        assertTrue(splash.isFinishing());

        // The service stores the registration, so the next launch does not start it again.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        assertNotNull(splash.getSharedPreferences("pref_time", Context.MODE_PRIVATE)
                .getString(AppConstants.StorageKeys.c2dmRegistrationIdKey, null));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first service intent was taken off the queue at the top, so any intent here would
        // come from the second launch.
        assertNull(shadowOf(splash).getNextStartedService());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The splash is torn down right after setup, before its animations finish.
        controller.pause().stop().destroy();
        // Waits up to 10 s for the animation thread to end, then idles so anything it posted runs
        // before the check.
        splash.animationThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
