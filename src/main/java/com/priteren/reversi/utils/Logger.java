package com.priteren.reversi.utils;

import android.util.Log;

/**
 * Writes the app's debugging output to the Android log.
 */
public class Logger {

	public static void logException(String tag, Exception e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void logErrorMessage(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void logData(String tag, String data) {
		Log.d(tag, String.valueOf(data));
	}
}
