/*
 * Runs one runtime-permission request at a time for an Activity and reports the outcome through a
 * PermissionCallback. requestPermissions checks its input and stores the callback, permissions and
 * request code in fields. It then reports success at once, or shows a rationale or asks the system
 * through showRationaleThenRequest. The Activity must pass its own permission result to
 * onRequestPermissionsResult, which matches the stored code and sorts the outcome into granted,
 * permanently denied or plain denied. RationaleDecisionImpl and RetryPermissionAction read these
 * fields, so a new request replaces the state of an earlier one.
 */
package com.webank.mbank.permission_request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;

public class PermissionRequester {

    /**
     * Set by requestPermissions and read by the result handler and both decision classes, so
     * requestPermissions must run before any result is delivered.
     */
    PermissionCallback callback;
    String[] permissions;
    int requestCode;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showRationaleThenRequest(Activity activity) {
        // If any permission should be explained, the callback gets a decision object. Its
        // onProceed makes the real request and its onCancel reports null grants; otherwise the
        // request goes straight to the system.
        if (anyShouldShowRationale(activity, permissions)) {
            Log.d("PermissionUtils", "need show permission tip");
            callback.showRationale(new RationaleDecisionImpl(this, activity));
        } else {
            Log.d("PermissionUtils", "don't need show permission tip");
            requestSystemPermissions(activity, requestCode, permissions);
        }
    }

    /**
     * Opens this app's system details page. The outcome returns to the Activity's onActivityResult
     * under the given code, not to this class.
     */
    void openAppSettings(Activity activity, int requestCode) {
        Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivityForResult(intent, requestCode);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    void requestSystemPermissions(Activity activity, int requestCode, String... permissions) {
        activity.requestPermissions(permissions, requestCode);
    }


    //检查参数
    private void checkArguments(Activity activity, PermissionCallback callback, String[] permissions) {
        if (activity == null) {
            throw new IllegalArgumentException("ctx cannot be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        // Null or empty permissions are rejected, so the later loops always have at least one
        // entry.
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("you must apply one permission at least");
        }
    }

    /**
     * 判断权限是否申请
     *
     * @return 申请了返回true，否则返回false
     */
    private boolean isPermissionGranted(Activity ctx, String permission) {
        return ctx.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断全部权限是否申请
     */
    private boolean allPermissionsGranted(Activity ctx, String[] permissions) {
        // Below Android 6.0 permissions are granted at install, so every one counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        if (permissions.length == 1) {
            return isPermissionGranted(ctx, permissions[0]);
        }

        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(ctx, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * When use struts to choose refuse and no tip again(for android 6.0 or higher),
     * this function return true.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isPermanentlyDenied(Activity ctx, String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        for (int i = 0; i < permissions.length; i++) {
            // A permission counts as permanently denied when the system no longer asks for a
            // rationale and it was denied, with a null grantResults treated as denied. The first
            // such permission makes the whole call true; for example, rationale false with DENIED
            // returns true.
            if (!ctx.shouldShowRequestPermissionRationale(permissions[i])
                    && (grantResults == null || grantResults[i] == PackageManager.PERMISSION_DENIED)) {
                Log.d("PermissionUtils", "this permission is set no tip again:" + permissions[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断全部grantResults结果是否同意
     *
     * @param grantResults 权限申请返回结果参数一
     * @return 如果都申请同意了返回true，否则false
     */
    private boolean allResultsGranted(int[] grantResults) {
        // An empty array, which Android delivers when a request is cancelled, counts as not
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean anyShouldShowRationale(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        for (int i = 0; i < permissions.length; i++) {
            if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发起权限申请
     */
    @SuppressLint("NewApi")
    public void requestPermissions(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        checkArguments(activity, callback, permissions);
        this.requestCode = requestCode;
        this.callback = callback;
        this.permissions = permissions;

        // When all are already granted, no system dialog appears and the callback runs
        // synchronously inside this call.
        if (allPermissionsGranted(activity, permissions)) {
            callback.onPermissionsGranted(permissions);
        } else {
            showRationaleThenRequest(activity);
        }
    }

    /**
     * 处理权限回调结果
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so requesters with distinct codes can share
        // one Activity.
        if (requestCode != this.requestCode)
            return;
        if (allResultsGranted(grantResults)) {
            callback.onPermissionsGranted(permissions);
        } else if (isPermanentlyDenied(activity, permissions, grantResults)) {
            Log.d("PermissionUtils", "user tell no tip again");
            // A false return means the callback did not handle the denial itself, so it is given a
            // RetryPermissionAction whose onProceed opens app settings.
            if (!callback.onPermanentlyDenied(permissions)) {
                //用户选择不再提示时，引导其打开应用设置页
                callback.showRationale(new RetryPermissionAction(this, activity, requestCode));
            }
        } else {
            //可能是第一次开始主动去申请权限，也可能是用户老老实实点的拒绝放弃了权限申请
            //最后调用此onPermissionsResult时，需要对grantResults的值进行判断，有可能获取不到值
            callback.onPermissionsResult(permissions, grantResults);
        }
    }

    //响应授权请求
    public interface RationaleDecision {
        //不同意
        void onCancel();

        //同意授权
        void onProceed();
    }


    //权限申请回调
    public interface PermissionCallback {
        /**
         * Called with a RationaleDecisionImpl before a request, or with a RetryPermissionAction
         * after a permanent denial. The implementation continues the flow by calling onProceed or
         * onCancel.
         */
        void showRationale(RationaleDecision decision);

        void onPermissionsGranted(String[] permissions);

        void onPermissionsResult(String[] permissions, int[] grantResults);

        /**
         * Return true if the denial was handled; false leads to a retry decision through
         * showRationale.
         */
        boolean onPermanentlyDenied(String[] permissions);

    }

}
