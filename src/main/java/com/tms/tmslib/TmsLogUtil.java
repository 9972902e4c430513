/*
 * Logs the H5 part under a fixed tag. The static debug flag mutes info and debug output, errors
 * always print, and the tagged overloads just put the tag in front of the message text.
 */
package com.tms.tmslib;

import android.util.Log;

/** H5 日志，setIsdebug(false) 时不输出 i、d 级日志 */
public class TmsLogUtil {
    private static final String TAG = "TmsH5";
    private static boolean isdebug = true;

    public static void setIsdebug(boolean debug) {
        isdebug = debug;
    }

    public static void i(String msg) {
        if (isdebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        // Delegates so that the debug check also covers tagged calls.
        i(tag + msg);
    }

    public static void d(String msg) {
        if (isdebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG, tag + msg, tr);
    }
}
