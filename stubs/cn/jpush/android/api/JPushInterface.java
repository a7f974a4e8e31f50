/*
 * Stand-in for the JPush SDK (not served by any registry): push is a remote service, it only logs.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Does nothing unless setDebugMode(true) was called first; the real SDK's init starts its push
 * service.
 */
public class JPushInterface {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.i("JPushInterface", "init " + context.getPackageName());
    }
}
