/*
 * Tests HttpClientHelper against an in-process HttpServer that records each request's headers and
 * body and answers with the configurable status and reply. Recorder callbacks collect onCompleted,
 * onResponse and onError in arrival order. post waits for two events, completion and then either a
 * parsed result or an error. The tests cover form encoding, headers and token, typed parsing,
 * error mapping with and without toasts, and multipart upload progress for both the async and sync
 * calls.
 */
package com.dratenia.xclm;

import static com.dratenia.xclm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dratenia.bean.ResultVO;
import com.elralor.baseutils.config.Constants;
import com.elralor.baseutils.util.http.okhttp.HttpCallback;
import com.elralor.baseutils.util.http.okhttp.HttpClientHelper;
import com.elralor.baseutils.util.http.okhttp.HttpException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {
    private HttpServer server;
    /**
     * volatile because the test thread sets status and reply while the server thread reads them,
     * and the server thread writes body and headers for the test thread.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"retCode\":\"SUCCESS\",\"retData\":{\"a\":\"1\"}}";
    private volatile String body;
    private volatile Headers headers;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path is answered the same way; the body is read whole before replying, so body
        // always holds the latest complete request.
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // A cached pool lets requests be handled concurrently instead of on the server's own
        // dispatch thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Constants.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // TOKEN is static, so resetting it keeps a token set by one test out of the next test's
        // headers.
        HttpClientHelper.TOKEN = null;
    }

    /**
     * Created as anonymous subclasses so that the type argument, such as ResultVO, stays in the
     * class for the callback to parse into.
     */
    static class Recorder<T> extends HttpCallback<T> {
        /**
         * Synchronized because callbacks arrive on threads other than the test thread.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        Recorder(Context context) {
            super(context);
        }

        /**
         * Built without a context, so errors raise no toast, as the last check of the error test
         * shows.
         */
        Recorder() {
            super(false);
        }

        @Override
        public void onCompleted() {
            events.add("completed");
        }

        @Override
        public void onResponse(T t) {
            events.add(t);
        }

        @Override
        public void onError(Exception error) {
            events.add(error);
            // super.onError still runs, so the base class's toast behaviour is what gets tested.
            super.onError(error);
        }
    }

    /**
     * The form value has a space, &, = and %, to exercise every escape the encoder must apply.
     */
    private static <T> Object post(Recorder<T> callback) {
        HttpClientHelper.getInstance().postAsync(HttpClientHelper.getUrl("api/test"),
                Collections.singletonMap("type", "5 &=%"), callback);
        // Exactly two events are expected, and onCompleted must come first, before the response or
        // error.
        waitFor(() -> callback.events.size() == 2);
        assertEquals("completed", callback.events.get(0));
        return callback.events.get(1);
    }

    @Test
    public void formPostSendsItsHeadersAndParsesTheReplyToTheCallbacksType() {
        ResultVO result = (ResultVO) post(new Recorder<ResultVO>(RuntimeEnvironment.getApplication()) { });
        assertEquals("SUCCESS", result.retCode);
        assertEquals("1", ((java.util.Map<?, ?>) result.retData).get("a"));
        // "5 &=%" is sent as 5%20%26%3D%25, with a space as %20 rather than +, and every pair is
        // followed by &.
        assertEquals("type=5%20%26%3D%25&", body);
        assertEquals("HLT201807260003", headers.getFirst("companyCode"));
        assertNull(headers.getFirst("token"));

        HttpClientHelper.TOKEN = "tk";
        // A raw Recorder has no type argument, so the reply comes back as the unparsed string.
        assertEquals(reply, post(new Recorder() { }));
        assertEquals("tk", headers.getFirst("token"));
        // Query values are escaped the same way and end with &; a null map adds no query at all.
        assertEquals(Constants.BASE_URL + "api?k=v%26&", HttpClientHelper.getUrl("api", Collections.singletonMap("k", "v&")));
        assertEquals(Constants.BASE_URL + "api", HttpClientHelper.getUrl("api", null));
    }

    @Test
    public void badStatusBadJsonAndRefusedConnectionAreErrorsToastedOnlyWithAContext() {
        Context context = RuntimeEnvironment.getApplication();
        status = 500;
        // A non-2xx status becomes an HttpException whose message carries the code, and the
        // context makes it a toast too.
        assertEquals("请求异常,错误码:500", ((HttpException) post(new Recorder<ResultVO>(context) { })).getMessage());
        assertEquals("请求异常,错误码:500", ShadowToast.getTextOfLatestToast());
        status = 200;
        reply = "not json";
        assertEquals("数据异常", ((HttpException) post(new Recorder<ResultVO>(context) { })).getMessage());
        server.stop(0);
        // With the server stopped the connection fails, giving a plain exception rather than an
        // HttpException, with its own toast.
        assertFalse(post(new Recorder<ResultVO>(context) { }) instanceof HttpException);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(post(new Recorder<ResultVO>() { }) instanceof Exception);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void multipartUploadsTheWholeFileAndReportsProgress() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        // 20000 copies of ten digits make a 200000-byte body, large enough to be written in
        // several chunks.
        Files.write(file.toPath(), String.join("", Collections.nCopies(20000, "0123456789")).getBytes(StandardCharsets.UTF_8));
        List<long[]> progress = Collections.synchronizedList(new ArrayList<>());
        Recorder<String> callback = new Recorder<String>() { };
        HttpClientHelper.getInstance().postAsync(HttpClientHelper.getUrl("upload"), "photo.txt", file, callback,
                (written, total, done) -> progress.add(new long[]{written, total, done ? 1 : 0}));
        waitFor(() -> callback.events.size() == 2);
        assertTrue(body.contains("name=\"photo.txt\"") && body.contains(new String(Files.readAllBytes(file.toPath()))));
        long[] last = progress.get(progress.size() - 1);
        // The last report must cover the whole file and be the only one with done set; earlier
        // totals must strictly increase.
        assertEquals(last[1], last[0]);
        assertEquals(1, last[2]);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i)[0] > progress.get(i - 1)[0] && progress.get(i - 1)[2] == 0);
        }

        progress.clear();
        // postSync takes the file before the name, the reverse of postAsync, and returns the raw
        // OkHttp Response.
        Response response = HttpClientHelper.getInstance().postSync(HttpClientHelper.getUrl("upload"), file, "scan.txt",
                (written, total, done) -> progress.add(new long[]{written, total, done ? 1 : 0}));
        assertEquals(200, response.code());
        assertTrue(body.contains("name=\"scan.txt\""));
        assertEquals(1, progress.get(progress.size() - 1)[2]);
    }
}
