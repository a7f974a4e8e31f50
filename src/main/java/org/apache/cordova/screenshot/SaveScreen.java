/*
 * Cordova plugin whose "screenshot" action captures the current activity window through the decor
 * view's drawing cache. It writes the capture as a PNG named screenshot.png in the external
 * storage root and reports the outcome to the page. Every call writes to the same path, so each
 * screenshot overwrites the previous one.
 */
package org.apache.cordova.screenshot;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SaveScreen extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("screenshot".equals(action)) {
            View decorView = cordova.getActivity().getWindow().getDecorView();

            // The cache has to be enabled and built before getDrawingCache can return a bitmap. It
            // can still return null, and that case is handled below.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap cache = decorView.getDrawingCache();
            // Bitmap.createBitmap makes a separate bitmap, so the saved image does not depend on
            // the cache that the view owns.
            Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
            if (bitmap != null) {
                try {
                    String imgPath = Environment. getExternalStorageDirectory().getPath() + File. separator + "screenshot.png";
                    File   file = new File(imgPath);
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value of 100 is ignored by compress.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    }
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "保存成功！",   Toast.LENGTH_SHORT).show();
                    callbackContext.success();
                } catch (Exception e) {
                    // Failures are logged and reported to the page; no toast is shown.
                    Log.e("SaveScreen", e.getMessage() + "");
                    e.printStackTrace();
                    callbackContext.error("保存失败");
                }
            } else {
                // A missing capture reports the same "保存失败" message as a write failure, so the
                // page cannot tell the two apart.
                callbackContext.error("保存失败");
            }

            // True means the action was recognised, whatever the outcome; the result itself
            // reaches the page only through the callback.
            return true;
        }

        return false;
    }
}
