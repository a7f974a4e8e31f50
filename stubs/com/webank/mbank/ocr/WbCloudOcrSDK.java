/*
 * Stand-in for the WeBank OCR SDK (not served by any registry). Login checks the input data; the
 * capture step asks for the camera through PermissionRequester and, with no camera here, takes a
 * plain placeholder photo; OcrManager sends it to the recognition server of the backend.
 */
package com.webank.mbank.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.elralor.baseutils.config.Constants;
import com.webank.mbank.ocr.callback.OcrManager;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.permission_request.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class WbCloudOcrSDK {
    private static final int CAMERA_REQUEST_CODE = 1024;
    private static WbCloudOcrSDK instance;

    private WBOCRTYPEMODE modeType = WBOCRTYPEMODE.WBOCRSDKTypeNormal;
    private OcrManager manager;
    private final PermissionRequester permissionRequester = new PermissionRequester();

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal, WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    public static synchronized WbCloudOcrSDK getInstance() {
        if (instance == null) instance = new WbCloudOcrSDK();
        return instance;
    }

    /**
     * Only checks that the first six input fields are present and non-empty, then reports success
     * at once. This differs from the WeBank SDK, whose init logs in to its server with these
     * values.
     */
    public void init(Context context, Bundle data, OcrLoginListener listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        String missing = input == null ? "inputData" : input.missingField();
        if (missing != null) {
            listener.onLoginFailed("-20000", missing + "为空");
            return;
        }
        listener.onLoginSuccess();
    }

    /**
     * Starts no activity, unlike the WeBank SDK, which opens its own card-scanning screen. Here
     * the listener hears back only after the camera permission step and the recognition request.
     */
    public void startActivityForOcr(final Context context, final IDCardScanResultListener listener,
                                    final WBOCRTYPEMODE type) {
        modeType = type;
        permissionRequester.requestPermissions((Activity) context, CAMERA_REQUEST_CODE,
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void showRationale(PermissionRequester.RationaleDecision decision) {
                        decision.onProceed();
                    }

                    @Override
                    public void onPermissionsGranted(String[] permissions) {
                        capture(context, listener, type);
                    }

                    @Override
                    public void onPermissionsResult(String[] permissions, int[] grantResults) {
                        listener.onFinish("-10000", "相机权限未授予");
                    }

                    @Override
                    public boolean onPermanentlyDenied(String[] permissions) {
                        return false;
                    }
                }, Manifest.permission.CAMERA);
    }

    private void capture(Context context, IDCardScanResultListener listener, WBOCRTYPEMODE type) {
        File photo = new File(context.getCacheDir(), "ocr_" + type.name() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x90, 0xA4, 0xAE));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            listener.onFinish("-10001", "拍照失败");
            return;
        }
        manager = new OcrManager(type, photo.getPath(), listener);
        manager.recognize(Constants.BASE_URL + "ocr/recognize?type=" + type.name());
    }

    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    public EXIDCardResult getResultReturn() {
        return manager == null ? null : manager.getIdCardResult();
    }

    public EXBankCardResult getBankCardResult() {
        return manager == null ? null : manager.getBankCardResult();
    }

    public static class InputData implements Serializable {
        final String[] fields;

        public InputData(String orderNo, String appId, String openApiAppVersion, String nonce, String userId,
                         String sign, String ip, String gps) {
            fields = new String[]{orderNo, appId, openApiAppVersion, nonce, userId, sign, ip, gps};
        }

        String missingField() {
            String[] names = {"orderNo", "appId", "openApiAppVersion", "nonce", "userId", "sign"};
            for (int i = 0; i < names.length; i++) {
                if (fields[i] == null || fields[i].isEmpty()) return names[i];
            }
            return null;
        }
    }
}
