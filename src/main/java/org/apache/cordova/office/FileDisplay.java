/*
 * Cordova plugin whose "fileDisplay" action opens OfficeFileDisplayActivity, passing the first
 * argument as its "path" extra, and reports success to the page as soon as the activity is
 * launched.
 */
package org.apache.cordova.office;

import android.content.Intent;

import com.elralor.baseutils.util.StringUtil;
import com.common.activity.OfficeFileDisplayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class FileDisplay extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("fileDisplay".equals(action)) {
            Intent intent = new Intent(cordova.getActivity(), OfficeFileDisplayActivity.class);
            // args.get(0) can be any JSON value, and StringUtil.removeNull turns it into the
            // string extra. An empty args array makes get throw JSONException out of execute, so
            // no activity is started.
            intent.putExtra("path", StringUtil.removeNull(args.get(0)));
            cordova.getActivity().startActivity(intent);
            // Success only means the viewer was launched, not that the file was found or shown.
            callbackContext.success();
            return true;
        }

        return false;
    }
}
