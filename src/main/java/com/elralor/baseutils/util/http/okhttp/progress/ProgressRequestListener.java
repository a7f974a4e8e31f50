/*
 * Called by ProgressRequestBody after each chunk it writes, possibly on OkHttp's thread.
 */
package com.elralor.baseutils.util.http.okhttp.progress;

/**
 * Upload progress: bytes written so far, the total, and whether the body is written whole.
 */
public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
