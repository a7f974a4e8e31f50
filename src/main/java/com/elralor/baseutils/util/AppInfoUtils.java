/*
 * Returns the calling context's own package name, unchanged.
 */
package com.elralor.baseutils.util;

import android.content.Context;

public class AppInfoUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
