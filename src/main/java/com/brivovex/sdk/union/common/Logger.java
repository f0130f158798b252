/*
 * Forwards SDK messages to android.util.Log under one tag, but only after enable(). The switch is
 * a single static flag shared by every caller.
 */
package com.brivovex.sdk.union.common;

import android.util.Log;

/**
 * SDK log output under one tag. Silent while disabled.
 */
public class Logger {
    private static final String TAG = "UnionSDK";
    /**
     * Starts off, so nothing is logged until enable is called.
     */
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null" rather than passing null to Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
