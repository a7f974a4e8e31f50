/*
 * One static flag gates info and error logging. The flag is shared by every caller, and null
 * messages are logged as "null".
 */
package com.elralor.baseutils.util;

import android.util.Log;

/**
 * Log switch: nothing is logged until setLogOpen(true).
 */
public class LogUtil {
    private static boolean logOpen = false;

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    public static void i(String tag, String msg) {
        if (logOpen) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (logOpen) Log.e(tag, String.valueOf(msg));
    }
}
