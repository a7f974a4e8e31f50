/*
 * Stand-in for the WeBank SDKs' HTTP request (not served by any registry): posts a photo with
 * OkHttp, parses the JSON reply to the given type and reports on the main thread.
 */
package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeReq {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_PARSE = 3;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface WeCallback {
        void onStart(WeReq weReq);

        void onSuccess(WeReq weReq, Object response);

        void onFailed(WeReq weReq, int errorType, int errorCode, String errorDesc, IOException e);

        void onFinish();
    }

    public static WeReq post(String url, File photo, final Class<?> type, final WeCallback callback) {
        final WeReq req = new WeReq();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", photo.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photo))
                .build();
        callback.onStart(req);
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                req.deliver(callback, ERROR_NETWORK, -1, String.valueOf(e.getMessage()), e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (response.code() != 200) {
                    req.deliver(callback, ERROR_SERVER, response.code(), text, null, null);
                    return;
                }
                try {
                    req.deliver(callback, 0, 0, null, null, new Gson().fromJson(text, type));
                } catch (RuntimeException e) {
                    req.deliver(callback, ERROR_PARSE, 0, String.valueOf(e.getMessage()), null, null);
                }
            }
        });
        return req;
    }

    private void deliver(final WeCallback callback, final int errorType, final int errorCode, final String desc,
                         final IOException e, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorType == 0) {
                    callback.onSuccess(WeReq.this, data);
                } else {
                    callback.onFailed(WeReq.this, errorType, errorCode, desc, e);
                }
                callback.onFinish();
            }
        });
    }
}
