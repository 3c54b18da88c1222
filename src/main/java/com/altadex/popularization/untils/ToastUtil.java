/*
 * Shows toast messages through one shared Toast, so a new message replaces the text of the current
 * toast instead of queueing another.
 */
package com.altadex.popularization.untils;

import android.content.Context;
import android.widget.Toast;

/**
 * toast显示工具
 */
public class ToastUtil {
    private static Toast toast;

    public static void shortToast(Context mContext, String msg) {
        showToast(mContext, msg, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context mContext, int msgRes) {

        String msg = mContext.getResources().getString(msgRes);

        showToast(mContext, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context mContext, String msg, int time) {
        if (toast == null) {
            // The application context is used because the static field outlives any single
            // Activity that calls this.
            toast = Toast.makeText(mContext.getApplicationContext(), msg, time);
        }
        toast.setText(msg);
        toast.setDuration(time);
        toast.show();
    }

}
