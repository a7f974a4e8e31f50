/*
 * Stand-in for the WeBank face SDK (not served by any registry). Login checks the input data;
 * there is no camera or face server here, so verification of a logged-in user reports success.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static WbCloudFaceVerifySdk instance;
    private InputData inputData;

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) instance = new WbCloudFaceVerifySdk();
        return instance;
    }

    public void init(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        String missing = input == null ? "inputData" : input.missingField();
        if (missing != null) {
            inputData = null;
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000",
                    missing + "为空", "传入参数" + missing + "为空"));
            return;
        }
        inputData = input;
        listener.onLoginSuccess();
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        if (inputData == null) {
            listener.onFinish(new WbFaceVerifyResult(false, null, null, null, null,
                    new WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "未登录", "请先登录")));
            return;
        }
        Log.i("WbCloudFaceVerifySdk", "verify " + inputData.orderNo);
        // The scores are fixed at "99" and the user image is empty, whereas the real SDK reports
        // what its face check measured.
        listener.onFinish(new WbFaceVerifyResult(true, inputData.sign, "99", "99", "", null));
    }

    public static class InputData implements Serializable {
        final String name;
        final String idType;
        final String idNo;
        final String orderNo;
        final String clientIp;
        final String gps;
        final String sign;
        final String version;
        final String nonce;
        final String userId;
        final String appId;
        final FaceVerifyStatus.Mode mode;
        final String licence;

        public InputData(String name, String idType, String idNo, String orderNo, String clientIp, String gps,
                         String sign, String version, String nonce, String userId, String appId,
                         FaceVerifyStatus.Mode mode, String licence) {
            this.name = name;
            this.idType = idType;
            this.idNo = idNo;
            this.orderNo = orderNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.sign = sign;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.appId = appId;
            this.mode = mode;
            this.licence = licence;
        }

        String missingField() {
            String[][] fields = {{"name", name}, {"idType", idType}, {"idNo", idNo}, {"orderNo", orderNo},
                    {"sign", sign}, {"version", version}, {"nonce", nonce}, {"userId", userId},
                    {"appId", appId}, {"licence", licence}};
            for (String[] field : fields) {
                if (field[1] == null || field[1].isEmpty()) return field[0];
            }
            return mode == null ? "mode" : null;
        }

        @Override
        public String toString() {
            return "InputData{orderNo=" + orderNo + ", appId=" + appId + "}";
        }
    }
}
