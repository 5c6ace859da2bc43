package com.taptap.sdk.themis.lite;

import android.content.Context;
import android.util.Log;

/**
 * The type Log util.
 */
public class LogUtil {
    /**
     * Log tag.
     */
    public static final String TAG = "ThemisLite";

    /**
     * Is debug.
     */
    private static boolean isDebug = false;

    /**
     * Init.
     *
     * @param context context
     */
    public static void init(Context context) {
    }

    /**
     * Info.
     *
     * @param msg msg
     */
    public static void info(String msg) {
        // Every method here logs only while isDebug is true; otherwise the message is dropped.
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Err.
     *
     * @param msg msg
     */
    public static void err(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Debug.
     *
     * @param msg msg
     */
    public static void debug(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Warn.
     *
     * @param msg msg
     */
    public static void warn(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Verbose.
     *
     * @param msg msg
     */
    public static void verbose(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Err.
     *
     * @param msg   msg
     * @param error error
     */
    public static void err(String msg, Throwable error) {
        if (isDebug) {
            Log.e(TAG, msg, error);
        }
    }

    /**
     * Info.
     *
     * @param fmt     fmt
     * @param objects objects
     */
    public static void info(String fmt, Object... objects) {
        // The flag is checked before String.format, so formatting cost, and any
        // IllegalFormatException from a bad pattern, only occur when logging is on.
        if (isDebug) {
            Log.i(TAG, String.format(fmt, objects));
        }
    }

    /**
     * Debug.
     *
     * @param fmt     fmt
     * @param objects objects
     */
    public static void debug(String fmt, Object... objects) {
        if (isDebug) {
            Log.d(TAG, String.format(fmt, objects));
        }
    }

    /**
     * Warn.
     *
     * @param fmt     fmt
     * @param objects objects
     */
    public static void warn(String fmt, Object... objects) {
        if (isDebug) {
            Log.w(TAG, String.format(fmt, objects));
        }
    }

    /**
     * Verbose.
     *
     * @param fmt     fmt
     * @param objects objects
     */
    public static void verbose(String fmt, Object... objects) {
        if (isDebug) {
            Log.v(TAG, String.format(fmt, objects));
        }
    }

    /**
     * Err.
     *
     * @param fmt     fmt
     * @param objects objects
     */
    public static void err(String fmt, Object... objects) {
        // A call with exactly one Throwable argument binds to err(String, Throwable) instead,
        // logging its stack trace. A call with only a message binds to err(String), so no
        // formatting happens.
        if (isDebug) {
            Log.e(TAG, String.format(fmt, objects));
        }
    }
}
