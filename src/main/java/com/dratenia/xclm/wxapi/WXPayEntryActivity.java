/*
 * Receives WeChat payment results: the SDK parses the launching intent and calls onResp, which for
 * payment responses reports success ("true") or failure or cancellation ("false") through the
 * static MainActivity.callbackContext. It then clears that callback and closes. Responses of any
 * other type leave the callback and the activity as they are.
 */
package com.dratenia.xclm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elralor.baseutils.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dratenia.MyApplication;
import com.dratenia.xclm.activity.MainActivity;

/**
 * 微信支付回调
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
    public void onResp(BaseResp resp) {
        //errCode == 0表示成功，-1表示失败，-2表示取消


        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){//支付

            // Any code other than success or user cancel counts as failure, so a code such as -1
            // reports "false" and shows the failure toast.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK && resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {//支付失败
                ToastUtil.show(this, "支付失败");
                if(MainActivity.callbackContext!=null){
                    MainActivity.callbackContext.error("false");
                }
            }

            // Success reports "true" before the toast; the three checks do not overlap, so each
            // response reaches exactly one of them.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {//支付成功

                if(MainActivity.callbackContext!=null){
                    //调用js中的成功回调，并传参
                    MainActivity.callbackContext.success("true");
                }

                ToastUtil.show(this, "支付完成");
            }

            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//支付取消
                ToastUtil.show(this, "取消支付");
                if(MainActivity.callbackContext!=null){
                    MainActivity.callbackContext.error("false");
                }
            }

            // Clearing the shared callback after one payment result means a later response finds
            // it null and reports nothing.
            MainActivity.callbackContext = null;
            finish();
        }




    }
}
