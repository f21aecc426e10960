/*
 * Launches the app under Robolectric with native graphics and steps it in real time. One clock
 * field, last, is shared between the launch and run(), which advances the main looper by exactly
 * the wall time elapsed since. The test waits for the splash to start its successor and builds
 * that activity from the captured intent. It then waits for the sync to finish and the cover tasks
 * to go quiet. shoot renders the window's decor view into a PNG for each screen.
 */
package com.eldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.eldarex.appmodel.PreferenceStore;
import com.eldarex.screens.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import standin.StandInServer;

/**
 * The app's start, with Robolectric as its host: starts the stand-in servers, launches
 * SplashActivity and lets the app go on by itself, real time passing and frames being drawn;
 * the activity it starts is built with the intent it started. Writes target/screens/NAME.png of
 * each screen it reaches: the splash once its image has faded in, the shelf once the issue list
 * is synced and the covers are loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Wall-clock time up to which the main looper has been advanced; run() moves it forward.
	 */
	private static long last;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		ShadowView.setUseRealDrawTraversals(true); // the host draws frames: the splash's fades run
		Robolectric.buildActivity(Activity.class).setup(); // the host is up before the app starts
		// the native graphics' NIO lookups are made once here, not raced by the cover threads
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// Set just before the splash is built, so its first 3 s are counted from its launch.
		last = System.currentTimeMillis();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		run(3000); // its image fades in over 0-2 s and out over 4-6 s
		shoot(activity);
		Intent next = null;
		// Checks every 100 ms, for at most 100 checks (about 10 s), whether the splash has started
		// another activity.
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Ends after ten 100 ms steps in a row (1 s) with a sync time stored and no AsyncTask pool
		// thread busy, or after 300 steps (30 s); any busy or unsynced step resets the count to
		// zero.
		for (int i = 0, quiet = 0; i < 300 && quiet < 10; i++) {
			run(100);
			// A stored time of "0" means no issue list has been synced yet.
			boolean synced = !"0".equals(new PreferenceStore(activity).getTime());
			quiet = synced && tasks.getActiveCount() == 0 ? quiet + 1 : 0;
		}
		shoot(activity);
	}

	/** Lets real time pass, the main looper's clock keeping step with it. */
	private static void run(long millis) throws InterruptedException {
		// Each pass sleeps 20 ms and then idles the looper by the time that really elapsed, so
		// delayed posts and animations fire as they would live; the last pass can overshoot end by
		// part of a step.
		for (long end = last + millis; last < end; ) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	private static void shoot(Activity activity) throws Exception {
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		View root = activity.getWindow().getDecorView();
		// The view is measured and laid out at the full display size, so the drawn bitmap covers
		// the whole screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, display.widthPixels, display.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named by the activity's simple name, so a second shot of the same class
		// overwrites the first.
		File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + activity.getClass().getSimpleName() + ": " + png);
	}
}
