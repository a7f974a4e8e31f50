/*
 * The decision given to showRationale before a request. onProceed sends the stored permissions to
 * the system under the stored request code, and onCancel skips the request and reports them with
 * null grant results. It reads the requester's fields at call time, so it follows any newer
 * request made on the same requester.
 */
package com.webank.mbank.permission_request;

import android.app.Activity;
import android.util.Log;

class RationaleDecisionImpl implements PermissionRequester.RationaleDecision {
    final PermissionRequester requester;
    final Activity activity;

    RationaleDecisionImpl(PermissionRequester requester, Activity activity) {
        this.requester = requester;
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        Log.i("PermissionUtils", "cancel: 用户不同意去授权");
        requester.callback.onPermissionsResult(requester.permissions, null);
    }

    @Override
    public void onProceed() {
        Log.i("PermissionUtils", "proceed:用户同意去授权");
        requester.requestSystemPermissions(activity, requester.requestCode,
                requester.permissions);
    }
}
