// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): logging to logcat; "{0}" style arguments
// are filled in with MessageFormat.
package com.cybeto.sdk.common.util;

import android.util.Log;

import java.text.MessageFormat;

public class Logger {
	public static void debug(String tag, String msg, Object... args) {
		Log.d(tag, format(msg, args));
	}

	public static void debug(String tag, Throwable e, String msg, Object... args) {
		Log.d(tag, format(msg, args), e);
	}

	public static void warn(String tag, String msg, Object... args) {
		Log.w(tag, format(msg, args));
	}

	public static void error(String tag, String msg, Object... args) {
		Log.e(tag, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		return args.length == 0 ? String.valueOf(msg) : MessageFormat.format(msg, args);
	}
}
