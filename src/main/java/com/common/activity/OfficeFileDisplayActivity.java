/*
 * Opens the file named by the path extra in another app. Local paths go straight to display. Http
 * or https URLs, matched case-insensitively, are first downloaded asynchronously into the cache
 * directory and then shown from onDownloaded. While that runs, tvStatus holds the file name, and
 * it holds the error message if the download fails.
 */
package com.common.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.elralor.baseutils.config.BaseActivity;
import com.elralor.baseutils.util.ToastUtil;
import com.elralor.baseutils.util.http.okhttp.HttpClientHelper;
import com.dratenia.xclm.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows the file of the "path" extra: a URL is first downloaded into the cache under its last path
 * segment, then the file goes to the device's viewer for its type.
 */
public class OfficeFileDisplayActivity extends BaseActivity {
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_file_display_activity);
        tvStatus = (TextView) findViewById(R.id.tv_file_status);
        String path = getIntent().getStringExtra("path");
        if (path == null || !path.matches("(?i)https?://.*")) {
            display(new File(String.valueOf(path)));
            return;
        }
        File file = new File(getCacheDir(), Uri.parse(path).getLastPathSegment());
        tvStatus.setText(file.getName());
        HttpClientHelper.getInstance().downloadAsync(path, file, new HttpClientHelper.DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                display(file);
            }

            @Override
            public void onFailure(IOException e) {
                tvStatus.setText(e.getMessage());
                ToastUtil.show(OfficeFileDisplayActivity.this, "文件下载失败");
            }
        });
    }

    private void display(File file) {
        tvStatus.setText(file.getName());
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // ActivityNotFoundException means no installed app handles the type; it becomes a
            // toast instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, "没有可以打开此文件的应用");
        }
    }
}
