/*
 * Each method passes straight to the android.util.Log call of its level. log is a second name for
 * info and writes at the same level.
 */
package com.zalvitra.message.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every class logs with a tag made the same way.
 */
public class LoggerUtils {

    /**
     * Tags are simple class names, so two classes with the same simple name in different packages
     * share a tag.
     */
    public static String makeTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
