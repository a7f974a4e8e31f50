/*
 * Checks a user's name and ID-card number, then runs a two-stage login of the face-verification
 * SDK and reports the result to a Cordova CallbackContext. execute stores the listener and
 * callback context in fields, validates its inputs and calls openCloudFaceService. That method
 * builds one Bundle and passes it to init twice before starting verification. Input errors and a
 * failed first login go to OnCloudFaceListener. The first successful login fires onPreJump, and
 * every outcome after that settles the callback context directly.
 */
package org.apache.cordova.cloudface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elralor.baseutils.util.LogUtil;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.IdentifyCardValidate;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.cordova.CallbackContext;

public class CloudFace {
    private static final String TAG = CloudFace.class.getName();
    CallbackContext callbackContext;
    private Context mContext;
    private SharedPreferences sp;
    /**
     * Set once per instance to the literal prefix "test" followed by the current time in
     * milliseconds, and sent as the order number in InputData, so a new instance per request gets
     * a new order id.
     */
    private String order_id = "test" + System.currentTimeMillis();
  /**
   * Passed as the last InputData argument, where the SDK expects its license content.
   */
  public final String license ="YOUR_FACE_SDK_LICENSE";

    public CloudFace(Context context) {
        mContext = context;
        sp = mContext.getSharedPreferences("FaceVerify", Context.MODE_PRIVATE);
    }

    /**
     * The arguments come in as name, ID number, appId, tid, merchantId, sign, but
     * openCloudFaceService takes appId, merchantId, tid, sign, so the call below reorders them.
     * Both fields are assigned before any check so that early failures can reach the listener.
     */
    public void execute(String username, String idcard,String appId,String tid,String merchantId,String sign,CallbackContext callbackContext, OnCloudFaceListener listener) {
        this.listener = listener;
        this.callbackContext=callbackContext;
        // A null or empty name or ID number stops here with a failure message and never reaches
        // the SDK.
        if(username == null || username.length() == 0){
            if(listener != null)  listener.onFailure("用户姓名不能为空");
            return;
        }
        if(idcard == null || idcard.length() == 0){
            if(listener != null) listener.onFailure("用户证件号不能为空");
            return;
        }
        // A lowercase check letter is upper-cased before validation, for example "...002x" becomes
        // "...002X", so the equality test below compares against the normalized form.
        if(idcard.contains("x")){
            idcard = idcard.replace('x','X');
        }
        IdentifyCardValidate icv = new IdentifyCardValidate();
        // The number is accepted only when validate_effective returns a string equal to it. Any
        // other return value is reported as a wrong ID number.
        if (icv.validate_effective(idcard).equals(idcard)) {
            openCloudFaceService(username, idcard,appId,merchantId,tid,sign);
        } else{
            if(listener != null)listener.onFailure("用户证件号错误");
        }
    }

    /**
     * Set on every execute call and read by onError, onSuccess and onPreJump, each of which does
     * nothing while it is null.
     */
    private OnCloudFaceListener listener;

    void onError(String msg) {
        if (listener != null) listener.onFailure(msg);
    }

    void onSuccess(String order_id, String msg) {
        if (listener != null) listener.onSuccess(order_id, msg);
    }

    void onPreJump() {
        if (listener != null) listener.onPreJump();
    }


    /**
     * init runs twice with the same Bundle. The first successful login triggers onPreJump and a
     * second init, and only the second login starts verification. A failed first login goes to
     * the listener; later outcomes settle callbackContext directly.
     */
    private void openCloudFaceService(String name, String id_card_number,String appId,String merchantId,String tid,String sign) {
        LogUtil.i(TAG,mContext.getPackageName());
        // Final so the nested login listener can pass this same Bundle to the second init.
        final Bundle data = new Bundle();

        // Positional SDK input built from the order id of this instance, the device's first
        // non-loopback IP, and the tid, merchantId, appId and sign received from execute.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                name,           //姓名
                "01",           //证件类型
                id_card_number, //身份证号码
                order_id,       //订单号
                getLocalIpAddress(), //ip地址
                "gps",          //gps信息
                sign,   //用户授权下的签名
                "1.0.0",        //活体检测SDK版本号
                tid,merchantId,
                appId,
                FaceVerifyStatus.Mode.REFLECTION,//刷脸方式
                license //授权文件内容
        );
        Log.i("inputdata",inputData.toString());
        // The input travels in the Bundle as a Serializable under "inputData", next to the display
        // options below.
        data.putSerializable("inputData", inputData);
        data.putBoolean("showSuccessPage", false);
        //设置颜色为黑色
        data.putString("colorMode", "black");

        WbCloudFaceVerifySdk.getInstance().init(mContext, data, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                // Lets the listener act before the SDK screen is brought up again. Face uses this
                // to dismiss its progress dialog.
                onPreJump();
                //登录成功后再次呼起刷脸SDK界面
                WbCloudFaceVerifySdk.getInstance().init(mContext, data, new WbCloudFaceVeirfyLoginListner() {
                    @Override
                    public void onLoginSuccess() {
                        Log.i(TAG, "onLoginSuccess");
                        //登录成功之后开始执行刷脸
                        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(mContext, new WbCloudFaceVeirfyResultListener() {
                            @Override
                            public void onFinish(WbFaceVerifyResult result) {
                                // A successful result resolves the Cordova call with "true". A
                                // non-null failed result rejects it with "false" before the error
                                // details are logged and toasted.
                                if (result != null) {
                                    if (result.isSuccess()) {
                                        Log.d(TAG, "刷脸成功! Sign=" + result.getSign() + "; liveRate="
                                                + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                        callbackContext.success("true");
                                        Toast.makeText(mContext,"刷脸成功",Toast.LENGTH_SHORT).show();
                                    } else {
                                        callbackContext.error("false");
                                        WbFaceError error = result.getError();
                                        if (error != null) {
                                            Log.d(TAG, "刷脸失败！" + "domain=" + error.getDomain() + " ;code= "
                                                    + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                                            // Only comparison-server errors get the extra log line
                                            // with liveRate and similarity.
                                            if(error.getDomain().equals("WBFaceErrorDomainCompareServer")){
                                                Log.d(TAG, "对比失败，" + "liveRate=" + result.getLiveRate()
                                                        + "; similarity=" + result.getSimilarity());
                                            }
                                            Toast.makeText(mContext, "刷脸失败!"+error.getDesc(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Log.e(TAG, "sdk返回error为空！");
                                        }
                                    }

                                } else {
                                    Log.e(TAG, "sdk返回结果为空！");
                                }
                            }
                        });
                    }

                    // Failure of the second login rejects the Cordova call. Failure of the first
                    // login, further below, goes to the listener, which also rejects it.
                    @Override
                    public void onLoginFailed(WbFaceError error) {
                        Log.i(TAG, "onLoginFailed!");
                        callbackContext.error("false");
                        if (error != null) {
                            Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= "
                                    + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                            // Parameter-domain errors get their own toast text, and every other
                            // domain gets the generic login-failure text.
                            if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                                Toast.makeText(mContext, "传入参数有误！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "登录刷脸sdk失败！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e(TAG, "sdk返回error为空！");
                        }
                    }
                });

            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i(TAG, "onLoginFailed!");
                if (error != null) {
                    Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= "
                            + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    // Uses the same domain split as the second login's failure, but the message
                    // goes to onError, which hands it to the listener.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        onError("传入参数有误！" + error.getDesc());
                    } else {
                        onError("登录刷脸sdk失败！" + error.getDesc());
                    }
                } else {
                    Log.e(TAG, "sdk返回error为空！");
                    // Even without an error object, the listener still receives a generic
                    // login-failure message.
                    onError("登录刷脸sdk失败！");
                }
            }
        });
    }

    /**
     * Walks the interfaces in the order NetworkInterface reports them and returns the first
     * non-loopback address, which may be IPv6. If none is found, or if enumeration throws
     * SocketException, the literal "ip" is returned.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "ip";
    }

    /**
     * Callbacks a caller supplies to execute. onFailure carries a display message for input errors
     * and first-login errors, and onPreJump fires after the first successful login.
     */
    public interface OnCloudFaceListener {
        void onSuccess(String order_id, String msg);

        void onFailure(String msg);

        void onPreJump();
    }

}
