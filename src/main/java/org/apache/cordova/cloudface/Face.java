/*
 * Exposes the face check as a Cordova plugin action named "Face". execute reads the SDK parameters
 * and the user's name and ID number from the JavaScript arguments. launchCloudFace then shows a
 * blocking progress dialog and hands off to a new CloudFace instance. The Cordova callback is
 * settled later, either by the listener here or by CloudFace directly.
 */
package org.apache.cordova.cloudface;

import android.app.ProgressDialog;
import android.content.Context;

import com.elralor.baseutils.util.LogUtil;
import com.elralor.baseutils.util.ToastUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Face extends CordovaPlugin {

    private Context mContext;
    public static final String TAG = "Face";

    @Override
    protected void pluginInitialize() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Refreshed on every call so that the dialog and toasts use the current activity.
        mContext = this.cordova.getActivity();
        if (action.equals("Face")) {
            String appId = args.getString(0);
            String tid=args.getString(1);
            String merchantId=args.getString(2);
            // Argument index 3 is not read. A missing index makes getString throw JSONException,
            // which propagates to Cordova.
            String sign = args.getString(4);
            String username = args.getString(5);
            String idcard=args.getString(6);
            LogUtil.i(TAG,appId+"-"+tid+"-"+merchantId);
            launchCloudFace(username,idcard,appId,tid,merchantId,sign,callbackContext);
            // Returning true only acknowledges the action, and the result arrives later through
            // callbackContext.
            return true;
        }
        return false;
    }

    private void launchCloudFace(String username,String idCard,String appId,String tid,String merchantId,String sign,CallbackContext callbackContext) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("请稍后");
        // Non-cancelable, so it stays up until onFailure or onPreJump dismisses it.
        pd.setCancelable(false);
        pd.show();
        new CloudFace(mContext).execute(username,idCard,appId,tid,merchantId,sign,callbackContext,new CloudFace.OnCloudFaceListener() {
            @Override
            public void onSuccess(String order_id, String msg) {
                ToastUtil.show(mContext, msg);
                callbackContext.success("true");
            }

            @Override
            public void onFailure(String msg) {
                if (pd != null && pd.isShowing()) pd.dismiss();
                ToastUtil.show(mContext, msg);
                callbackContext.error("false");
            }

            @Override
            public void onPreJump() {
                if (pd != null && pd.isShowing()) pd.dismiss();
            }
        });
    }
}
