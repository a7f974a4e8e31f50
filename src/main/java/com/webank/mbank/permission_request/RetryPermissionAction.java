/*
 * The decision given after a permanent denial. onProceed opens the app's settings page with the
 * request code captured at construction. onCancel does nothing, so no further callback follows a
 * cancel.
 */
package com.webank.mbank.permission_request;

import android.app.Activity;

/**
 * Retry permission Action
 */
class RetryPermissionAction implements PermissionRequester.RationaleDecision {
    final PermissionRequester requester;
    final Activity activity;
    final int requestCode;

    RetryPermissionAction(PermissionRequester requester, Activity activity, int requestCode) {
        this.requester = requester;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onProceed() {
        requester.openAppSettings(activity, requestCode);
    }

}
