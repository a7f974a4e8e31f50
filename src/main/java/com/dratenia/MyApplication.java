/*
 * Sets up app-wide services once per process before any activity runs. It stores itself in a
 * static for getInstance, sets the Umeng analytics and share keys for WeChat and QQ, and registers
 * a WeChat API handle kept in the static api field. It then starts JPush and begins X5 web core
 * setup in the background. attachBaseContext installs MultiDex before onCreate runs, so this setup
 * code can load classes from secondary dex files.
 */
package com.dratenia;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.elralor.baseutils.config.Constants;
import com.elralor.baseutils.util.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class MyApplication extends Application{
    /**
     * Shared WeChat API handle; it stays null until onCreate has run, so callers must not read it
     * earlier.
     */
    public static IWXAPI api;
    public static String WE_APP_ID="YOUR_WECHAT_APP_ID";                 //APP ID
    /**
     * Cache key for the first-launch flag; GuideActivity writes false under it when the user
     * leaves the guide.
     */
    public static String FIRST_START = "fist_start";
    private static MyApplication mApp;
    /**
     * Returns null if called before onCreate assigns mApp.
     */
    public static MyApplication getInstance() {
        return mApp;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        LogUtil.setLogOpen(true);
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","umeng",UMConfigure.DEVICE_TYPE_PHONE,"");
        //微信 appid appsecret
        PlatformConfig.setWeixin(WE_APP_ID, "YOUR_WECHAT_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        // registerApp must follow with the same app ID before the handle is used for any WeChat
        // call.
        api = WXAPIFactory.createWXAPI(this, WE_APP_ID, true);
        api.registerApp(WE_APP_ID);

        // JPush logs only when Constants.isPublic is false.
        JPushInterface.setDebugMode(!Constants.isPublic); 	//非发布版本开启日志
        JPushInterface.init(this);     		// 初始化 JPush


        // Lets the X5 core be downloaded over mobile data as well as over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                LogUtil.e("onViewInitFinished"," onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtil.e("onViewInitFinished"," onViewInitFinished is ");
            }
        };
        // Initialization is asynchronous; the callback only logs, so nothing here waits for the
        // core or reacts to its result.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate; MultiDex has to be installed this early so later class loading can
        // reach secondary dex files.
        MultiDex.install(this);
    }
}
