/*
 * Cordova plugin whose "share" action takes a title, a description and a URL from the page. On
 * Android 6.0 and later it first checks write-external-storage permission, then opens a share
 * board limited to QQ, QZONE, WEIXIN and WEIXIN_CIRCLE. Picking a platform starts a second
 * ShareAction for that platform. One shared listener turns each outcome into a numeric platform
 * code or an error string on the CallbackContext stored by the latest execute call. That context
 * is also copied into MainActivity's static field, and onActivityResult forwards activity results
 * to UMShareAPI.
 */
package org.apache.cordova.share;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elralor.baseutils.util.LogUtil;
import com.elralor.baseutils.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.dratenia.MyApplication;
import com.dratenia.xclm.R;
import com.dratenia.xclm.activity.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Share extends CordovaPlugin {

    private String title;
    private String content;
    private String url;
    /**
     * Replaced on every execute call, so listener results always go to the most recent caller,
     * even if an earlier share is still pending.
     */
    private CallbackContext callbackContext;
    /**
     * Taken from the application singleton when the plugin is constructed; used for the permission
     * check and for toasts.
     */
    private Context mContext = MyApplication.getInstance().getApplicationContext();
    /**
     * Request code 12, passed with the storage permission request.
     */
    public static final int EXTERNAL_STORAGE_REQ_STORAGE_CODE = 0x0c;
    /**
     * Kept in a field so the board's click callback can share the same media object that was built
     * when the board opened.
     */
    private UMWeb mWeb;

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Maps the platform to a code for the page: WEIXIN 1, WEIXIN_CIRCLE 2, QQ 3, QZONE 4.
            // Any other platform reports 0.
            int platformCode = 0;
            Log.i("plat", "platform" + share_media);
            if (share_media == SHARE_MEDIA.QQ) {
                platformCode = 3;
            } else if (share_media == SHARE_MEDIA.QZONE) {
                platformCode = 4;
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                platformCode = 1;
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                platformCode = 2;
            }
            callbackContext.success(platformCode);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            callbackContext.error("分享失败");
            if (throwable != null) {
                LogUtil.i("throw", "throw:" + throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancelling shows a toast and then goes to the page as an error. Its message differs
            // from the failure message, so the page can tell the two apart.
            ToastUtil.show(mContext, "分享取消");
            callbackContext.error("分享取消");
        }
    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Both references are updated before the action is checked, so even an unrecognised action
        // replaces the stored context.
        this.callbackContext = callbackContext;
        MainActivity.callbackContext = callbackContext;
        LogUtil.i("Share", "execute参数：action=" + action + ", args=" + args);
        if (action.equals("share")) {
            // The arguments are title, description and URL, in that order. A missing entry makes
            // getString throw JSONException, and the fields read before it keep their new values.
            title = args.getString(0);
            content = args.getString(1);
            url = args.getString(2);
            // Returns at once; the share result arrives later through umShareListener.
            requestStoragePerm();
            return true;
        }
        return false;
    }

    private void requestStoragePerm() {
        //兼容android6.0权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permission is missing, this method only requests it and does not open the
            // board.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_STORAGE_CODE);
            } else {
                openShareBoard();
            }
        } else {
            // Before Android 6.0, permissions are granted at install time, so the board opens
            // directly.
            openShareBoard();
        }
    }

    private void openShareBoard() {
        //分享
        UMImage image = new UMImage(cordova.getActivity(), R.drawable.ic_launcher);
        mWeb = new UMWeb(url);
        mWeb.setTitle(title);
        mWeb.setDescription(content);
        mWeb.setThumb(image);
        if (mWeb == null) {
            return;
        }
        // The click callback replaces the board's default handling, so every share goes through
        // the ShareAction started inside onclick.
        new ShareAction(cordova.getActivity()).withMedia(mWeb)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                        // The static shareType is set only for WEIXIN (1) and WEIXIN_CIRCLE (2).
                        // QQ and QZONE leave the previous value unchanged.
                        if (platform == SHARE_MEDIA.WEIXIN) {
                            MainActivity.shareType = 1;
                        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            MainActivity.shareType = 2;
                        }
                        new ShareAction(cordova.getActivity()).setPlatform(platform).setCallback(umShareListener)
                                .withMedia(mWeb)
                                .share();
                    }
                })
                .open();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //友盟分享
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its requestCode.
        UMShareAPI.get(cordova.getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
