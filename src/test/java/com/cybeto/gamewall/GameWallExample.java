/*
 * Builds a real activity and shows a GameWall over it filled with six generated offers. It then
 * waits for the icons to load and saves a picture of the whole window as a PNG file. The
 * availability and reward callbacks only print what they receive.
 */
package com.cybeto.gamewall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The offer wall as a caller uses it: shown over an activity with offers from
 * GameWall.generateTestData; writes target/screens/gamewall.png. The icons come from the stand-in
 * file host (cdn.example).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameWallExample {
	@Test
	public void showWall() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameWall wall = new GameWall(activity, available -> System.out.println("available: " + available),
				reward -> System.out.println("reward: " + reward), "apiKey", "vendorId", true);
		wall.mPublisher.getAppOffersModel().setAppOffers(GameWall.generateTestData(6, false));
		wall.show();
		// Thirty rounds of idling plus a 100 ms sleep give the background loads about three
		// seconds to finish.
		for (int i = 0; i < 30; i++) {
			// icons load in the background; their results arrive on the main looper
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		// The decor view holds the whole window, so the bitmap is sized to it and drawn through a
		// canvas; native graphics mode makes this produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/gamewall.png");
		// The output folder is created if it is missing, and the path is relative to the working
		// directory.
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + png);
	}
}
