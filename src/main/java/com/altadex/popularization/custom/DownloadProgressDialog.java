/*
 * Adds nothing to ProgressDialog beyond its constructor, so style and progress are set by callers.
 */
package com.altadex.popularization.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框：横向进度条显示新版安装包的下载进度。
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
    }
}
