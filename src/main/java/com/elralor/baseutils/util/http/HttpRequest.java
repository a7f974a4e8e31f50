/*
 * Posts two fixed form requests through the shared HttpClientHelper, building each URL from the
 * configured base plus an API path and passing the caller's HttpCallback through, so results reach
 * it on the main thread.
 */
package com.elralor.baseutils.util.http;

import com.elralor.baseutils.util.http.okhttp.HttpCallback;
import com.elralor.baseutils.util.http.okhttp.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * http 请求
 */
public class HttpRequest {

    /**
     * 获取版本描述
     */
    public static void getVersionDes(HttpCallback httpCallback) {
        HttpClientHelper.getInstance()
                .postAsync(HttpClientHelper.getUrl("version/getVersion"), null, httpCallback);
    }

    /**
     * 获取当前广告
     */
    public static void getAdvertising(HttpCallback httpCallback) {
        // Both entries go into the form body, and the helper also sends the same companyCode as a
        // header.
        Map<String, String> map = new HashMap<>();
        map.put("type", "5");
        map.put("companyCode", "HLT201807260003");
        HttpClientHelper.getInstance()
                .postAsync(HttpClientHelper.getUrl("login/getStartImg"), map, httpCallback);
    }
}
