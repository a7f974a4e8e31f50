/*
 * Holds one OkHttpClient behind a singleton and turns a URL plus a form map or file map into POST
 * requests, or a GET for downloads. Requests either run synchronously on the calling thread or are
 * enqueued with an HttpCallback. Form requests carry the static TOKEN header when it is set and a
 * fixed companyCode header, while multipart requests carry only the token. async gives the
 * callback the shared main-looper handler before enqueueing. downloadAsync runs the blocking
 * download on a new thread and posts the outcome through the same handler.
 */
package com.elralor.baseutils.util.http.okhttp;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elralor.baseutils.config.Constants;
import com.elralor.baseutils.util.LogUtil;
import com.elralor.baseutils.util.http.okhttp.progress.ProgressRequestBody;
import com.elralor.baseutils.util.http.okhttp.progress.ProgressRequestListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientHelper {
    /**
     * Both request builders read this when a request is built, so a change affects only requests
     * built afterwards, and null omits the header.
     */
    public static String TOKEN;
    private static final String TAG=HttpClientHelper.class.getName();
    private static HttpClientHelper mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler handler;
    private Gson mGson;
    private HttpClientHelper() {
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)//不允许失败重试
                .connectTimeout(10, TimeUnit.SECONDS)//设置10秒连接超时
                .writeTimeout(10, TimeUnit.SECONDS)//设置写操作超时
                .readTimeout(60, TimeUnit.SECONDS).build();//设置读操作超时
        // Shared with every async callback so that their results run on the main thread.
        this.handler=new Handler(Looper.getMainLooper());
        mGson=new Gson();
    }

    /**
     * 获取实例
     */
    public static HttpClientHelper  getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from creating two clients.
        if (mInstance == null) {
            synchronized (HttpClientHelper.class) {
                if (mInstance == null) {
                    mInstance =new HttpClientHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * get同步请求
     */
    public Response getSync(String url) throws IOException {
        // Goes through buildRequest, so this and getAsync send a POST with an empty form body.
        return sync(buildRequest(url, null));
    }

    /**
     * get同步请求返回字符串
     */
    public String getSyncString(String url) throws IOException {
        // The Response is not closed separately, because ResponseBody.string() reads the whole
        // body and closes it.
        return getSync(url).body().string();
    }

    /**
     * get异步请求
     */
    public Call getAsync(String url, HttpCallback httpCallback) {
        return async(buildRequest(url, null), httpCallback);
    }

    /**
     * post同步请求
     */
    public Response postSync(String url, Map<String, String> values) throws IOException {

        return sync(buildRequest(url, values));
    }

    /**
     * post同步请求返回字符串
     */
    public String postSyncString(String url, Map<String, String> values) throws IOException {
        return postSync(url, values).body().string();
    }

    /**
     * post异步请求
     */
    public Call postAsync(String url, Map<String, String> values,
                          final HttpCallback httpCallback) {

        // A null values map gives an empty form body.
        return async(buildRequest(url, values), httpCallback);
    }

    /**
     * post同步请求上传文件
     */
    public Response postSync(String url, Map<String, File> files, Map<String, String> fields, final ProgressRequestListener listener) throws IOException {
        return sync(buildMultipartFormRequest(url, files, fields, listener));
    }
    public Response postSync(String url, File file, String fileKey, final ProgressRequestListener listener) throws IOException {
        Map<String, File> map = new HashMap<>();
        map.put(fileKey, file);
        // Delegates with a one-entry file map and no text fields.
        return postSync(url, map, null, listener);
    }
    /**
     * post异步请求上传文件
     */
    public Call postAsync(String url, Map<String, File> files, Map<String, String> fields,
                          final HttpCallback httpCallback, final ProgressRequestListener listener) {

        return async(buildMultipartFormRequest(url, files, fields, listener), httpCallback);
    }

    public Call postAsync(String url, String fileKey, File file,
                          final HttpCallback httpCallback, final ProgressRequestListener listener) {
        Map<String, File> map = new HashMap<>();
        map.put(fileKey, file);
        return postAsync(url, map, null, httpCallback, listener);
    }

    /**
     * 异步
     */
    private Call async(Request request, HttpCallback httpCallback) {
        // The handler is set and onStart runs on the calling thread before enqueueing, so onStart
        // always comes before the posted onCompleted.
        httpCallback.setHandler(handler);
        httpCallback.onStart();
        Call call = mOkHttpClient.newCall(request);
        // Lets subclasses reach the Call through the protected field, for example to cancel it.
        httpCallback.setCall(call);
        call.enqueue(httpCallback);
        return call;
    }

    /**
     * GET下载文件到本地
     */
    public void download(String url, File file) throws IOException {
        // Blocks the calling thread and sends neither the token nor the companyCode header.
        Response response = mOkHttpClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("请求异常,错误码:" + response.code());
            }
            // try-with-resources closes the sink, and writeAll copies the whole body stream into
            // the file, replacing earlier contents.
            try (okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            response.close();
        }
    }

    /**
     * GET下载文件到本地，在工作线程下载，结果回到主线程
     */
    public void downloadAsync(final String url, final File file, final DownloadCallback callback) {
        // Starts a fresh thread for each call, with no pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloaded(file);
                        }
                    });
                } catch (final IOException e) {
                    // Only an IOException is delivered, so a runtime exception from download ends
                    // the worker thread without any callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * downloadAsync的结果，在主线程回调
     */
    public interface DownloadCallback {
        void onDownloaded(File file);

        void onFailure(IOException e);
    }

    /**
     * 同步
     */
    private Response sync(Request request) throws IOException {
        return mOkHttpClient.newCall(request).execute();
    }

    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * 构建表单请求
     */
    private Request buildRequest(String url, Map<String, String> values) {
        // Each entry becomes key=value& in HashMap order, both URL-encoded, e.g. {type=5} gives
        // "type=5&". A null or empty map gives an empty body.
        StringBuffer stringBuffer = new StringBuffer();
        if (values != null) {
            for (String key : values.keySet()) {
				stringBuffer.append(Uri.encode(key)+"=" + Uri.encode(values.get(key))+"&");
            }
        }
        // The String is encoded with the charset named in FORM_CONTENT_TYPE, UTF-8.
        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, stringBuffer.toString());
        Request.Builder builder = new Request.Builder()
                .url(url).post(body);
        if(TOKEN!=null)
            builder.addHeader("token", TOKEN);
        // Sent on every form request, unlike multipart requests.
        builder.addHeader("companyCode","HLT201807260003");
        return builder.build();
    }

    /**
     * 构建multipart请求，可选上传进度监听
     */
    private Request buildMultipartFormRequest(String url, Map<String, File> files, Map<String, String> body,
                                              ProgressRequestListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (files != null) {
            RequestBody fileBody = null;
            for (String key : files.keySet()) {
                File file = files.get(key);
                // The part filename is the File's name, and the MIME type is guessed from its
                // extension.
                String fileName = file.getName();
                //根据文件的后缀名，获得文件类型
                fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(fileName)), file);
                // The part name is the map key, and files are added in HashMap order before any
                // text fields.
                builder.addFormDataPart(key, fileName, fileBody);
            }
        }
        if (body != null) {
            for (String key : body.keySet()) {
                // Text fields follow all file parts.
                builder.addFormDataPart(key, body.get(key));
            }
        }
        RequestBody requestBody = builder.build();

        // Wraps the complete multipart body, files and fields together, only when a listener is
        // given.
        if (listener != null)
            requestBody = new ProgressRequestBody(requestBody, listener);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);
        if(TOKEN!=null)
            requestBuilder.addHeader("token", TOKEN);

        return requestBuilder.build();
    }

    /**
     * 根据文件的后缀名获得对应的MIME类型。
     */
    private String guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
        if (contentTypeFor == null) {
            // A name the platform map does not know, such as one without an extension, gets the
            // generic binary type.
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    public static String getUrl(String api) {
        // Plain concatenation with no separator inserted, so getUrl("version/getVersion") is
        // BASE_URL immediately followed by that path.
        return new StringBuffer(Constants.BASE_URL).append(api).toString();
    }

    public static String getUrl(String api, Map<String, String> params) {
        StringBuffer sb = new StringBuffer(getUrl(api));
        // Every URL-encoded pair is followed by &, e.g. {a=1} gives "?a=1&". Null or empty params
        // leave the URL unchanged.
        if (params != null && !params.isEmpty()) {
            sb.append("?");
            for (String key : params.keySet())
                sb.append(Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&");
        }
        // Logs the full URL, query included.
        LogUtil.i(TAG, sb.toString());
        return sb.toString();
    }

    private static final int UPDATE_REQUEST=1;

}
