/*
 * Stand-in for the WeBank OCR SDK's recognition step (not served by any registry): posts the photo
 * to the recognition server and turns its reply, through IdCardResultCallback or
 * BankCardResultCallback, into the scan result.
 */
package com.webank.mbank.ocr.callback;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetBankCardResult;
import com.webank.mbank.ocr.net.GetIDCardResultFirst;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.File;

public class OcrManager {
    static final String TAG = "OcrManager";

    long responseTime;
    final ResultInfo resultInfo = new ResultInfo();
    private final WbCloudOcrSDK.WBOCRTYPEMODE mode;
    private final String photoPath;
    private final WbCloudOcrSDK.IDCardScanResultListener listener;
    private EXIDCardResult idCardResult;
    private EXBankCardResult bankCardResult;

    public OcrManager(WbCloudOcrSDK.WBOCRTYPEMODE mode, String photoPath,
                      WbCloudOcrSDK.IDCardScanResultListener listener) {
        this.mode = mode;
        this.photoPath = photoPath;
        this.listener = listener;
    }

    public void recognize(String url) {
        if (mode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide) {
            WeReq.post(url, new File(photoPath), GetBankCardResult.GetBankCardResultResponse.class,
                    new BankCardResultCallback(this));
        } else {
            WeReq.post(url, new File(photoPath), GetIDCardResultFirst.GetIDCardResultFirstResponse.class,
                    new IdCardResultCallback(this));
        }
    }

    public EXIDCardResult getIdCardResult() {
        return idCardResult;
    }

    public EXBankCardResult getBankCardResult() {
        return bankCardResult;
    }

    static void handleIdCardResult(OcrManager host, GetIDCardResultFirst.GetIDCardResultFirstResponse response,
                                   GetIDCardResultFirst.Result result) {
        if (!"0".equals(response.code) || result == null) {
            failWith(host, response.code, response.msg);
            return;
        }
        EXIDCardResult card = new EXIDCardResult();
        card.name = result.name;
        card.cardNum = result.idcard;
        card.address = result.address;
        if (host.mode == WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide) {
            card.backFullImageSrc = host.photoPath;
        } else {
            card.frontFullImageSrc = host.photoPath;
        }
        host.idCardResult = card;
        host.listener.onFinish("0", response.msg);
    }

    static void handleBankCardResult(OcrManager host, GetBankCardResult.GetBankCardResultResponse response,
                                     GetBankCardResult.Result result) {
        if (!"0".equals(response.code) || result == null) {
            failWith(host, response.code, response.msg);
            return;
        }
        EXBankCardResult card = new EXBankCardResult();
        card.bankcardNo = result.bankcardNo;
        card.bankcardFullPhoto = host.photoPath;
        host.bankCardResult = card;
        host.listener.onFinish("0", response.msg);
    }

    private static void failWith(OcrManager host, String code, String msg) {
        host.resultInfo.setErrorCode(code == null ? "-30000" : code);
        host.resultInfo.setErrorMsg(msg == null ? "识别失败" : msg);
        handleFailure(host, "1");
    }

    static void handleFailure(OcrManager host, String flag) {
        WLogger.i(TAG, "识别失败(" + flag + "): " + host.resultInfo.errorCode + " " + host.resultInfo.errorMsg);
        host.listener.onFinish(host.resultInfo.errorCode, host.resultInfo.errorMsg);
    }

    public static class ResultInfo {
        String errorCode;
        String errorMsg;

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
