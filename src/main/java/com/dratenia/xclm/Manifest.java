/*
 * Holds constant strings that name the app's custom JPush and MiPush permissions, so code can use
 * them instead of literals.
 */
package com.dratenia.xclm;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.bankfinance.jinyunfu.permission.JPUSH_MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.bankfinance.jinyunfu.permission.MIPUSH_RECEIVE";
    }
}
