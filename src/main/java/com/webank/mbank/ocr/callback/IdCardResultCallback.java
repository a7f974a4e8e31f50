/*
 * Takes the ID-card OCR network reply and hands it to OcrManager. A non-null reply goes to
 * handleIdCardResult, and the time spent on it is logged. A null reply or a network failure writes
 * an error code and message into host.resultInfo and calls handleFailure.
 */
package com.webank.mbank.ocr.callback;

import com.webank.mbank.ocr.net.GetIDCardResultFirst;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

/**
 * Id Card Callback
 */
class IdCardResultCallback implements WeReq.WeCallback {

    final OcrManager host;

    IdCardResultCallback(OcrManager host) {
        this.host = host;
    }

    @Override
    public void onStart(WeReq weReq) {

    }

    @Override
    public void onSuccess(WeReq weReq, Object baseResponse) {
        handleIdCardResponse(weReq, (GetIDCardResultFirst.GetIDCardResultFirstResponse)
                baseResponse);
    }

    public void handleIdCardResponse(WeReq weReq, GetIDCardResultFirst.GetIDCardResultFirstResponse baseResponse) {
        // Stamped before processing, so the debug log below can report in milliseconds how long
        // handleIdCardResult took.
        host.responseTime = System.currentTimeMillis();
        if (baseResponse != null) {
            OcrManager.handleIdCardResult(host, baseResponse, baseResponse.result);
            WLogger.d(OcrManager.TAG,
                    "网络返回数据处理："
                            + (System.currentTimeMillis() - host.responseTime));
        } else {
            host.resultInfo.setErrorCode("-30000");
            host.resultInfo.setErrorMsg("内部服务异常");
            WLogger.i(OcrManager.TAG, "baseResponse is null！");
            // "1" marks an empty server reply; onFailed passes "0" for a network error.
            OcrManager.handleFailure(host, "1");
        }
    }

    @Override
    public void onFailed(WeReq weReq, int errorType, int errorCode, String errorDesc, IOException e) {
        host.responseTime = System.currentTimeMillis();
        host.resultInfo.setErrorCode("100101");
        host.resultInfo.setErrorMsg("网络出小差啦");
        OcrManager.handleFailure(host, "0");
    }

    @Override
    public void onFinish() {

    }


}
