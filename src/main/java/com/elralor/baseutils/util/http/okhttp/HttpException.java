/*
 * Checked exception that HttpCallback passes to onError for non-200 codes and parse failures, and
 * onError shows its message as a toast.
 */
package com.elralor.baseutils.util.http.okhttp;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
