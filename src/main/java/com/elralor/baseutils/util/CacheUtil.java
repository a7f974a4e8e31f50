/*
 * Reads and writes booleans in one private preferences file, which is looked up afresh on every
 * call.
 */
package com.elralor.baseutils.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts in the app's SharedPreferences.
 */
public class CacheUtil {
    private static final String NAME = "cache";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a getBoolean that follows already sees the
        // new value.
        sp(context).edit().putBoolean(key, value).apply();
    }
}
