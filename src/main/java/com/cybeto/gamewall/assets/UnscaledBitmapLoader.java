/*
 * Decodes image bytes at their own pixel size and tags the bitmap with a source density from the
 * ScreenDPI table, so drawing scales it for the screen rather than the decoder.
 */
package com.cybeto.gamewall.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Decodes images without scaling their pixels. The bitmap keeps the density its source was made
 * for, so a view draws it at the size meant for that density.
 */
public class UnscaledBitmapLoader {

	public enum ScreenDPI {
		LDPI(DisplayMetrics.DENSITY_LOW), MDPI(DisplayMetrics.DENSITY_MEDIUM), TVDPI(DisplayMetrics.DENSITY_TV),
		HDPI(DisplayMetrics.DENSITY_HIGH), XHDPI(DisplayMetrics.DENSITY_XHIGH), XXHDPI(DisplayMetrics.DENSITY_XXHIGH),
		XXXHDPI(DisplayMetrics.DENSITY_XXXHIGH);

		private final int density;

		ScreenDPI(int density) {
			this.density = density;
		}

		public int getDensity() {
			return density;
		}

		/**
		 * Takes a resource qualifier name such as "hdpi", in any case.
		 */
		public static ScreenDPI parseDensity(String name) {
			// The name is trimmed and upper-cased with a fixed locale, so " xhdpi" becomes XHDPI;
			// a name matching no constant throws IllegalArgumentException from valueOf.
			return valueOf(name.trim().toUpperCase(Locale.US));
		}
	}

	public static Bitmap loadFromBytes(byte[] data, int sourceDensity) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the decoded pixels as they are in the data, while inDensity only
		// records the source density on the resulting bitmap.
		options.inScaled = false;
		options.inDensity = sourceDensity;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
