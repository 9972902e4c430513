/*
 * Logs everything under one fixed tag. The static debug flag silences only the info call, while
 * both error forms always print. The two-argument error form joins tag and message with no
 * separator.
 */
package com.pp.sdk;

import android.util.Log;

/** SDK 日志，setIsdebug(false) 时不输出 i 级日志 */
public class PPLogUtil {
	private static final String TAG = "PPSDK";
	private static boolean isdebug = true;

	public static void setIsdebug(boolean debug) {
		isdebug = debug;
	}

	public static void i(String msg) {
		if (isdebug) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + msg);
	}
}
