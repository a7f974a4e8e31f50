/*
 * JudgeUpdate reads the installed versionName of the given package and compares it with the
 * offered version. Only when the offer is newer does it show a dialog; cancel does nothing.
 * Confirm downloads the apk through HttpClientHelper into external files, or the cache, and passes
 * it to the installer.
 */
package com.common.appupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elralor.baseutils.util.ToastUtil;
import com.elralor.baseutils.util.http.okhttp.HttpClientHelper;
import com.dratenia.xclm.R;

import java.io.File;
import java.io.IOException;

/**
 * Offers a newer app version: download of the apk, then the system installer.
 */
public class AppVersionUtils {

    /**
     * Opens the update dialog when versionNow is newer than the installed versionName of
     * packageName, compared part by part as numbers.
     */
    public static void JudgeUpdate(final Context context, String[] versionNow, String describe, final String url,
                                   final String fileName, String packageName) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package ends the check silently, with no dialog.
            return;
        }
        // Both versions must consist of dot-separated integers; any non-numeric part makes isNewer
        // throw NumberFormatException.
        if (!isNewer(versionNow, installed.split("\\."))) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(describe)
                .setNegativeButton(R.string.update_cancel, null)
                .setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, url, fileName);
                    }
                })
                .show();
    }

    /**
     * Parts missing on the shorter side count as 0. For example {"1","2"} against "1.2.0" is equal
     * and gives false, while {"1","10"} against "1.9.3" returns true at the second part because 10
     * > 9.
     */
    private static boolean isNewer(String[] versionNow, String[] installed) {
        for (int i = 0; i < Math.max(versionNow.length, installed.length); i++) {
            int now = i < versionNow.length ? Integer.parseInt(versionNow[i].trim()) : 0;
            int old = i < installed.length ? Integer.parseInt(installed[i].trim()) : 0;
            if (now != old) {
                return now > old;
            }
        }
        // Equal versions are not treated as newer, so no dialog appears.
        return false;
    }

    private static void download(final Context context, String url, String fileName) {
        // getExternalFilesDir returns null when external storage is unavailable; the cache
        // directory is used instead.
        File dir = context.getExternalFilesDir(null);
        File apk = new File(dir != null ? dir : context.getCacheDir(), fileName);
        HttpClientHelper.getInstance().downloadAsync(url, apk, new HttpClientHelper.DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK is required because context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(IOException e) {
                ToastUtil.show(context, "下载失败");
            }
        });
    }
}
