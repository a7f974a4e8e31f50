/*
 * One helper that turns any object into text and never returns null.
 */
package com.elralor.baseutils.util;

public class StringUtil {
    /** "" for null, else the value as text. */
    public static String removeNull(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
