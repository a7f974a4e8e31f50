/*
 * Cordova plugin whose "cloudOCR" action runs card recognition through WbCloudOcrSDK. execute
 * stores the signing values and the scan mode from the page. requestCameraPerm makes sure camera,
 * storage and phone-state permissions are held. startOcrActivity then logs in to the SDK and, once
 * login succeeds, opens its scanning screen. The scan listener reads the result for the mode the
 * SDK reports, base64-encodes the captured image and returns a JSON object, or an error string,
 * through the CallbackContext saved by the latest execute call. randomAlphabetic and
 * getLocalIpAddress supply the default nonce and the client address passed in InputData.
 */
package org.apache.cordova.tencentocr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elralor.baseutils.util.ImageUtil;
import com.elralor.baseutils.util.LogUtil;
import com.elralor.baseutils.util.ToastUtil;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.normal.tools.WLogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudOCR extends CordovaPlugin {

    /**
     * Replaced on each execute call; the SDK listeners report to whichever context was stored
     * last.
     */
    private CallbackContext callbackContext;
    /**
     * Set to the activity on each execute call; used for permission checks, SDK init and scanning,
     * and for the toasts after a failed login.
     */
    private Context mContext;
    private EXBankCardResult resultBank;
    private EXIDCardResult resultIDCard;

    public final String TAG = "CloudOCR";
    /**
     * Request code for the combined camera, storage and phone-state permission request.
     */
    public final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

    private String sign;
    private String nonce;
    private String userId;
    public String app_id;
    /**
     * Generated once in the constructor and never replaced by execute, so every scan on the same
     * plugin instance sends the same order number.
     */
    private String orderNo;
    private String openApiAppVersion;

    private WbCloudOcrSDK.WBOCRTYPEMODE type;

    /**
     * userId and nonce get defaults here, but execute overwrites both from the page. orderNo,
     * openApiAppVersion and the default Normal mode come only from this constructor.
     */
    public CloudOCR() {
        this.userId = "ocr" + System.currentTimeMillis();
        this.nonce = randomAlphabetic(32);
        this.orderNo = "test" + System.currentTimeMillis();
        this.openApiAppVersion = "1.0.0";
        this.type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        mContext = cordova.getActivity();

        LogUtil.i(TAG, "execute参数：action=" + action + ", args=" + args);
        if (action.equals("cloudOCR")) {
            // Expected argument order is sign, nonce, userId, mode and app id. A missing entry
            // makes getString throw JSONException before the permission check runs.
            sign = args.getString(0);
            nonce = args.getString(1);
            userId = args.getString(2);
            String argsType = args.getString(3);
            app_id = args.getString(4);
            // Mode "0" selects the front of the ID card, "1" the back and "2" a bank card. Any
            // other value falls back to Normal, which the scan listener reports as "OCR异常".
            if ("0".equals(argsType)) {
                type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;
            } else if ("1".equals(argsType)) {
                type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
            } else if ("2".equals(argsType)) {
                type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide;
            } else {
                type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal;
            }
            LogUtil.i(TAG, userId + "-" + orderNo + "-" + nonce + "-" + sign);
            requestCameraPerm();
            return true;
        }

        return false;
    }

    /**
     * 每次请求拍摄时进行相机权限的判断
     */
    private void requestCameraPerm() {
        //兼容android6.0权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any one of the three permissions is missing, all three are requested together,
            // and this path does not start the OCR.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(cordova.getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE},
                        EXTERNAL_STORAGE_REQ_CAMERA_CODE);
            } else {
                startOcrActivity();
            }
        } else {
            startOcrActivity();
        }
    }

    /**
     * 此方法是启动sdk的核心方法
     */
    public void startOcrActivity() {
        // The bundle carries InputData plus the title bar, watermark and timeout settings that
        // init reads.
        Bundle bundle = new Bundle();
        // 设置输入参数
        WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo, app_id, openApiAppVersion,
                nonce, userId, sign, getLocalIpAddress(), "gps");
        bundle.putSerializable("inputData", inputData);
        // 页面风格参数
        bundle.putString("title_bar_color", "#ffffff"); // 16进制颜色值
        bundle.putString("title_bar_content", "OCR识别"); // 标题
        bundle.putString("water_mask_text", "仅供本次业务使用");    // 水印文字。
        bundle.putLong("scan_time", 20000);    // 识别超时时间。
        // 启动OCR服务
        WbCloudOcrSDK.getInstance().init(mContext, bundle, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                WbCloudOcrSDK.getInstance().startActivityForOcr(mContext, new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String requestNo, String result) {
                        // A requestNo of "0" marks success. Any other value goes to the page as
                        // "识别失败".
                        if ("0".equals(requestNo)) {
                            WLogger.d(TAG, "识别成功");
                            try {
                                // The branch follows the mode the SDK reports, not the field.
                                // Front side returns name, idcard, address and image; back side
                                // returns only image; bank card returns bankcardNo and image. Any
                                // other mode is reported as "OCR异常".
                                WbCloudOcrSDK.WBOCRTYPEMODE modeType = WbCloudOcrSDK.getInstance().getModeType();
                                if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                                    resultIDCard = WbCloudOcrSDK.getInstance().getResultReturn();
                                    // encodeBase64File reads the image from the path the SDK
                                    // returns. Exceptions from it or from JSONObject.put land in
                                    // the catch below and are reported as "OCR异常".
                                    String encodeBase64File = ImageUtil.encodeBase64File(resultIDCard.frontFullImageSrc);
                                    LogUtil.i(TAG, "识别成功，resIDCard图片为：" + resultIDCard.frontFullImageSrc);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("name", resultIDCard.name);
                                    jsonObject.put("idcard", resultIDCard.cardNum);
                                    jsonObject.put("address", resultIDCard.address);
                                    jsonObject.put("image", encodeBase64File);
                                    LogUtil.i(TAG, "识别成功，resIDCard结果为：" + jsonObject.names());
                                    callbackContext.success(jsonObject);
                                } else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                                    resultIDCard = WbCloudOcrSDK.getInstance().getResultReturn();
                                    String encodeBase64File = ImageUtil.encodeBase64File(resultIDCard.backFullImageSrc);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("image", encodeBase64File);
                                    LogUtil.i(TAG, "识别成功，resIDCard结果为：" + jsonObject.names());
                                    callbackContext.success(jsonObject);
                                } else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
                                    resultBank = WbCloudOcrSDK.getInstance().getBankCardResult();
                                    String encodeBase64File = ImageUtil.encodeBase64File(resultBank.bankcardFullPhoto);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("bankcardNo", resultBank.bankcardNo);
                                    jsonObject.put("image", encodeBase64File);
                                    LogUtil.i(TAG, "识别成功，resBank结果为：" + jsonObject.names());
                                    callbackContext.success(jsonObject);
                                } else {
                                    callbackContext.error("OCR异常");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callbackContext.error("OCR异常");
                            }
                        } else {
                            callbackContext.error("识别失败");
                            WLogger.d(TAG, "识别失败");
                        }
                    }
                }, type);
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMessage) {
                // The page gets the failure; without a context no toast can be shown.
                callbackContext.error("识别失败");
                if (mContext == null) {
                    return;
                }
                // 参数配置有误，请仔细比对SDK提供的设置项和说明文档
                if (errorCode.equals("-20000")) {
                    ToastUtil.show(mContext, "传入参数有误！" + errorMessage);
                } else {
                    ToastUtil.show(mContext, "登录OCR sdk失败！errorCode= " + errorCode + " ;errorMsg=" + errorMessage);
                }
            }
        });
    }

    /**
     * Builds a string of length ASCII letters, each drawn from SecureRandom's SHA1PRNG algorithm.
     */
    public static String randomAlphabetic(int length) {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++) {
                // nextInt() % 52 keeps the sign, giving -51..51, and abs folds this to 0..51.
                // Values 0..25 map to 'A'+n and 26..51 to 'a'+(n-26). For example, -30 becomes 30,
                // then 4, giving 'e', while 3 gives 'D'.
                int number = random.nextInt() % 52;
                number = Math.abs(number);
                if (number >= 26) {
                    number -= 26;
                    sb.append((char) (number + 97));
                } else {
                    sb.append((char) (number + 65));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when creating the generator or building the string throws.
        return "";
    }

    /**
     * 返回第一个非loopback地址，获取失败时返回"ip"
     */
    private String getLocalIpAddress() {
        try {
            // 遍历网络接口
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // Scans interfaces and their addresses in the order the system lists them. The first
            // non-loopback address wins, whether it is IPv4 or IPv6.
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // 不是loopback地址
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Also returned when every address found is a loopback address.
        return "ip";
    }
}
