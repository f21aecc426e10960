// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): the helpers the offer wall calls.
package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {
	public static boolean hasText(String text) {
		return text != null && text.trim().length() > 0;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Deletes the app's files, databases, preferences and caches; the native libraries stay. */
	public static void clearApplicationData(Context context) {
		File[] files = new File(context.getApplicationInfo().dataDir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().equals("lib")) {
					delete(file);
				}
			}
		}
	}

	/** Starts clazz as the only activity of a new task. */
	public static void restartApp(Context context, Class clazz) {
		Intent intent = new Intent(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
