/*
 * Process-wide cache of icon bytes keyed by URL. On a miss, getBitmap downloads the bytes over
 * HTTP, writes them to a file in the cache folder and returns them; later calls read that file.
 * makeBitmap turns the bytes into a bitmap at a chosen source density. runIconTask starts an
 * AssetsManagerSetBitmapTask that chains both calls off the UI thread.
 */
package com.cybeto.gamewall.assets;

import android.content.Context;
import android.graphics.Bitmap;

import com.cybeto.sdk.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Icons are fetched once and kept as files in the app's cache folder; later loads read the kept
 * copy.
 */
public class AssetsManager {

	private static final String TAG = AssetsManager.class.getSimpleName();
	/**
	 * Created lazily by getInstance; the synchronized getter keeps two threads from making two
	 * instances.
	 */
	private static AssetsManager instance;

	public static synchronized AssetsManager getInstance() {
		if (instance == null) {
			instance = new AssetsManager();
		}
		return instance;
	}

	/**
	 * The kept bytes of the icon, or null when it has not been fetched.
	 */
	public byte[] getCachedBitmap(Context context, URL url) {
		File file = cacheFile(context, url);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return read(new FileInputStream(file));
		} catch (IOException e) {
			Logger.warn(TAG, "Cannot read {0}: {1}", file, e);
			return null;
		}
	}

	/**
	 * Blocking: the kept bytes, else fetched and kept; null when the icon can't be had.
	 */
	synchronized byte[] getBitmap(Context context, URL url) {
		// Because this method is synchronized, one fetch runs at a time on the instance. A second
		// task for the same URL waits and then finds the file the first one wrote instead of
		// downloading again.
		byte[] data = getCachedBitmap(context, url);
		if (data == null && url != null) {
			try {
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Any status other than 200 becomes an IOException, so the catch logs it and data
				// stays null.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				data = read(connection.getInputStream());
				// If the download succeeds but the file write fails, data already holds the bytes
				// and is still returned; it is just not kept for next time.
				OutputStream out = new FileOutputStream(cacheFile(context, url));
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Logger.warn(TAG, "Cannot fetch {0}: {1}", url, e);
			}
		}
		return data;
	}

	/**
	 * Decodes at the given source density; null data gives null.
	 */
	public Bitmap makeBitmap(byte[] data, Context context, int density) {
		return data == null ? null : UnscaledBitmapLoader.loadFromBytes(data, density);
	}

	public void runIconTask(AssetsManagerSetBitmapTask task) {
		task.execute();
	}

	private static File cacheFile(Context context, URL url) {
		if (url == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), "gamewall_icons");
		// mkdirs creates the folder on first use and does nothing once it exists.
		dir.mkdirs();
		// The file name is the URL string's hashCode in hex, so the same URL always maps to the
		// same file; for example, a hash of -1 gives "ffffffff".
		return new File(dir, Integer.toHexString(url.toString().hashCode()));
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
