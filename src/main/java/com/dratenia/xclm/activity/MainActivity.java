/*
 * Hosts the Cordova web view that loads the app's web page, and asks the server whether a newer
 * app version exists. On Android 6.0 and above it first asks for a set of runtime permissions if
 * any is missing. It loads the page only after the permission result arrives, whatever the user
 * chose; below 6.0 it loads at once. A web loading error replaces this screen with
 * NonetworkActivity, and activity results are passed to Umeng so WeChat and QQ flows can complete.
 */
package com.dratenia.xclm.activity;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_LOGS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SET_DEBUG_APP;
import static android.Manifest.permission.SYSTEM_ALERT_WINDOW;
import static android.Manifest.permission.WRITE_APN_SETTINGS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Window;

import com.elralor.baseutils.config.Constants;
import com.elralor.baseutils.util.AppInfoUtils;
import com.elralor.baseutils.util.http.HttpRequest;
import com.elralor.baseutils.util.http.okhttp.HttpCallback;
import com.common.activity.NonetworkActivity;
import com.common.appupdate.AppVersionUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.umeng.socialize.UMShareAPI;
import com.dratenia.bean.ResultVO;
import com.dratenia.xclm.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity {
    /**
     * Public and static so other classes can store and read a Cordova callback and a share type;
     * this class assigns neither.
     */
    public static CallbackContext callbackContext;
    public static int shareType = 0;
    private Context mContext;
    /**
     * Ties the permission request to its result in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_CODE = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mContext = this ;
        // The check is "greater than LOLLIPOP_MR1" (22), so API 23 and up goes through
        // manualAddPermission. On those versions the page loads there or after the permission
        // result.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
            manualAddPermission();
        }else {
            loadingWeb();
        }
    }
    @Override
    protected CordovaWebView makeWebView() {
        // Cordova builds its web view from the SystemWebView in activity_main, so setContentView
        // must have run before this is called.
        return new CordovaWebViewImpl(new SystemWebViewEngine((SystemWebView) findViewById(R.id.tutorialView)));
    }

    private void loadingWeb(){
        // The version check is sent right after the page load starts, without waiting for the page
        // to finish.
        super.loadUrl(Constants.WEB_URL);
        //检查更新 -----------------------------------------------------
        HttpRequest.getVersionDes(new HttpCallback<ResultVO>(mContext) {
            @Override
            public void onResponse(ResultVO resultVO) {
                if(resultVO != null){
                    // Only a SUCCESS retCode with data goes further; any other response is dropped
                    // without notice.
                    if ("SUCCESS".equals(resultVO.retCode)&&resultVO.retData!=null) {
                        //获取当前app的包名
                        String packageName = AppInfoUtils.getPackageName(mContext);
                        try{
                            // Gson gives an untyped retData as a LinkedTreeMap, so fields are read
                            // by key. A missing key or a wrong type throws, and the catch below
                            // only prints the error and skips the update check.
                            LinkedTreeMap<String, Object> obj = (LinkedTreeMap<String, Object> ) resultVO.retData;
                            String url = (String) obj.get("appUrl");
                            //得到文件名称
                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                            if (obj == null) {
                                return;
                            }

                            //拿到当前的版本名称，与更新核对版本时用到
                            String versionName = (String) obj.get("versionName");                       //版本号
                            // Splits on literal dots, and the update is judged only when there are
                            // at least three parts; for example, "1.2.3" goes on while "1.2" is
                            // skipped.
                            String[] versionNow = versionName.split("\\.");
                            if(versionNow.length > 2){
                                //处理更新逻辑
                                AppVersionUtils.JudgeUpdate(mContext , versionNow,(String) obj.get("newDescribe"),url,fileName,packageName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

    }

    /***
     * android 6.0以上权限手动添加
     */
    private void manualAddPermission() {
        // If any one of the eight permissions is not granted, all eight are requested again. Only
        // when every one is already granted does the page load right away.
        if (!(ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,READ_LOGS) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,SET_DEBUG_APP) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED
                        &&ActivityCompat.checkSelfPermission(this,WRITE_APN_SETTINGS) == PackageManager.PERMISSION_GRANTED)
        ){
            ActivityCompat.requestPermissions(this, new String[]{
                            WRITE_EXTERNAL_STORAGE,
                            CALL_PHONE,
                            READ_LOGS,
                            READ_PHONE_STATE,
                            READ_EXTERNAL_STORAGE,
                            SET_DEBUG_APP,
                            SYSTEM_ALERT_WINDOW,
                            WRITE_APN_SETTINGS},
                    PERMISSIONS_REQUEST_CODE);
        } else {
            loadingWeb();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads the page whatever was granted or denied, so a refusal does not block the app.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            loadingWeb();

        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Any loading error leaves this activity for the offline screen. finish drops it from the
        // back stack, and the zero transition makes the switch instant.
        Intent intent = new Intent(MainActivity.this, NonetworkActivity.class);
        startActivity(intent);
        finish();
        MainActivity.this.overridePendingTransition(0, 0);
    }

    /**
     * 微信 QQ onActivityResult回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs this forward to complete WeChat and QQ share or login results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void createViews() {

    }

}
