/*
 * Shows an ad link in a WebView, with JavaScript, DOM storage and zoom turned on and caching
 * turned off. The link arrives as the "adUrl" intent extra, and links clicked inside the page load
 * in the same view. The title-bar back image and the hardware back key both leave through
 * nextActivity, which routes to the guide or main screen the same way the splash screen does.
 */
package com.dratenia.xclm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elralor.baseutils.config.BaseActivity;
import com.elralor.baseutils.util.CacheUtil;
import com.elralor.baseutils.util.StringUtil;
import com.elralor.baseutils.widget.MyWebView;
import com.dratenia.MyApplication;
import com.dratenia.xclm.R;

public class WebActivity extends BaseActivity {

    MyWebView myWebView;
    ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        imgBack = (ImageView) findViewById(R.id.title_back_img);
        myWebView = (MyWebView) findViewById(R.id.s_webview);
        // 返回首页
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });
        // May be null when the extra was not set; it goes through StringUtil.removeNull before
        // being loaded.
        String url = getIntent().getStringExtra("adUrl");
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE loads from the network each time, though the app-cache path and flag below
        // are still set.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        settings.setBuiltInZoomControls(true);//启用内置缩放控件
        settings.setSupportZoom(true);//可以缩放，设置这个的时候可以使页面缩放
        // 设置可在大视野范围内上下左右拖动，并且可以任意比例缩放
        settings.setUseWideViewPort(true);
        // 设置默认加载的可视范围是大视野范围
        settings.setLoadWithOverviewMode(true);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this view rather
                // than handing it to another app.
                view.loadUrl(url);// 根据传入的参数再去加载新的网页
                return true; // 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }
        });
        myWebView.loadUrl(StringUtil.removeNull(url));
    }

    /**
     * Uses FIRST_START with a default of true: the guide without a transition on first start,
     * otherwise the main screen with a slide.
     */
    private void nextActivity() {
        if (CacheUtil.getBoolean(this, MyApplication.FIRST_START, true)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回到首页
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so back never returns to the splash screen, which
            // has already finished.
            nextActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
