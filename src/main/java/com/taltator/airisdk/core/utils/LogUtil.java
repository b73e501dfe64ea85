/*
 * Thin static wrappers that write to Android's log at four levels, all under one fixed tag so the
 * SDK's output can be filtered together.
 */
package com.taltator.airisdk.core.utils;

import android.util.Log;

/**
 * The SDK's logger: android.util.Log under the tag "AiriSDK".
 */
public class LogUtil {
    private static final String TAG = "AiriSDK";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
