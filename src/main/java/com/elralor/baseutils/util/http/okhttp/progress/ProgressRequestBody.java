/*
 * Passes content type and length through to the wrapped body. In writeTo it places a counting sink
 * between the wrapped body and OkHttp's sink, so the listener gets a running byte total after
 * every chunk passes through.
 */
package com.elralor.baseutils.util.http.okhttp.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports to the listener as its bytes are written.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressRequestListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // total is the wrapped body's length; when that is -1 (unknown), done never becomes true.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Runs once per chunk. For example, chunks of 100 and 50 bytes for a 150-byte body
                // report (100,150,false) and then (150,150,true).
                listener.onRequestProgress(written, total, written == total);
            }
        });
        requestBody.writeTo(counting);
        // The counting sink is buffered, so this flush pushes the last bytes through write and
        // produces the final report before writeTo returns.
        counting.flush();
    }
}
