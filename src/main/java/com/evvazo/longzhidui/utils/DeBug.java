/*
 * Thin wrappers over android.util.Log at the info, debug, error and verbose levels, each with and
 * without a tag. The forms without a tag log under "debug". Every method writes only while isDeBug
 * is true, and nothing in this class changes it.
 */
package com.evvazo.longzhidui.utils;

import android.util.Log;

public class DeBug {

    /**
     * A hard-coded switch: setting it to false silences every method in this class.
     */
    private static boolean isDeBug = true;

    private static String TAG = "debug";

    public static void i(String msg) {
        if (isDeBug) {
            Log.i(TAG, msg);
        }
    }


    public static void d(String msg) {
        if (isDeBug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDeBug) {
            Log.e(TAG, msg);
        }

    }

    public static void v(String msg) {
        if (isDeBug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDeBug) {
            Log.i(tag, msg);
        }
    }


    public static void d(String tag, String msg) {
        if (isDeBug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDeBug) {
            Log.e(tag, msg);
        }

    }

    public static void v(String tag, String msg) {
        if (isDeBug) {
            Log.v(tag, msg);
        }

    }

}
