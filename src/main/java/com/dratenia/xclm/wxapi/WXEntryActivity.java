/*
 * Receives WeChat share results: the SDK is created with the app's WeChat id and the launching
 * intent is handed to it, which calls back onReq or onResp. A successful share reports
 * MainActivity.shareType through the static MainActivity.callbackContext, and the activity closes
 * after any response.
 */
package com.dratenia.xclm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elralor.baseutils.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dratenia.MyApplication;
import com.dratenia.xclm.activity.MainActivity;

/**
 * 微信分享到好友事件回调
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, MyApplication.WE_APP_ID);
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        ToastUtil.show(this, "code = ");
    }

    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {//分享成功

            // Only ERR_OK reports back; a cancelled or failed share closes silently and leaves
            // callbackContext set.
            if(MainActivity.callbackContext!=null){
                //调用js中的成功回调，并传参
                MainActivity.callbackContext.success(MainActivity.shareType);
            }
        }
        finish();
    }
}
