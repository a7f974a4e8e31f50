/*
 * Takes the bank-card OCR network reply and hands it to OcrManager. A non-null reply goes to
 * handleBankCardResult. A null reply or a network failure writes an error code and message into
 * host.resultInfo and then calls handleFailure, and every path first stamps host.responseTime.
 */
package com.webank.mbank.ocr.callback;

import com.webank.mbank.ocr.net.GetBankCardResult;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * 银行卡回调
 */
class BankCardResultCallback implements WeReq.WeCallback {
    /**
     * The OcrManager whose result fields this callback fills in.
     */
    final OcrManager host;

    BankCardResultCallback(OcrManager host) {
        this.host = host;
    }

    @Override
    public void onStart(WeReq weReq) {

    }

    @Override
    public void onSuccess(WeReq weReq, Object baseResponse) {
        // The cast assumes the request was made for GetBankCardResult; any other response type
        // throws ClassCastException here.
        handleBankCardResponse(weReq, (GetBankCardResult.GetBankCardResultResponse)
                baseResponse);
    }

    public void handleBankCardResponse(WeReq weReq, GetBankCardResult.GetBankCardResultResponse baseResponse) {
        host.responseTime = System.currentTimeMillis();
        if (baseResponse != null) {
            OcrManager.handleBankCardResult(host, baseResponse, baseResponse.result);
        } else {
            host.resultInfo.setErrorCode("-30000");
            host.resultInfo.setErrorMsg("内部服务异常");
            WLogger.i(OcrManager.TAG, "内部服务异常");
            // The second argument tells handleFailure which path failed: "1" for an empty server
            // reply, "0" for the network error in onFailed.
            OcrManager.handleFailure(host, "1");
        }
    }

    @Override
    public void onFailed(WeReq weReq, int errorType, int errorCode, String errorDesc, IOException throwable) {
        host.responseTime = System.currentTimeMillis();
        host.resultInfo.setErrorCode("100101");
        host.resultInfo.setErrorMsg("网络出小差啦");
        WLogger.i(OcrManager.TAG, "user no net！" + errorDesc);
        OcrManager.handleFailure(host, "0");
    }

    @Override
    public void onFinish() {

    }

}
