/*
 * Static helpers for click throttling, string emptiness checks, parsing chronometer text, choosing
 * storage and cache paths, checking notification permission, reading audio duration and deleting
 * directories recursively. Only isFastClick keeps state, a static timestamp shared by every
 * caller; the other methods are independent of each other.
 */
package com.altadex.popularization.untils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Chronometer;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.IOException;

/**
 * 工具类
 */

public class Utils {
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;//两次点击按钮之间的点击间隔不能少于1000毫秒

    /**
     * Returns true when 1000 ms or more have passed since the previous call and false otherwise;
     * the first call returns true because lastClickTime starts at 0.
     */
    public static boolean isFastClick() {//是否快速点击
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Updated on every call, including rejected ones, so steady rapid taps keep returning
        // false until a full second passes between two of them.
        lastClickTime = curClickTime;
        return flag;
    }

    /**
     * 判断是否为空
     *
     * @param s
     * @return
     */
    public static boolean isEmpty(CharSequence s) {
        return (s == null || s.length() == 0);
    }

    /**
     * 判断去空可为空
     *
     * @param s
     * @return
     */
    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 获取chronometer当前计时秒数
     *
     * @param chronometer
     * @return
     */
    public static String getChronometerSeconds(Chronometer chronometer) {
        String recordTime = chronometer.getText().toString();
        int times = 0;
        // Length 7 means H:MM:SS, e.g. "1:02:03" gives 3600 + 120 + 3 = 3723; length 5 means
        // MM:SS, e.g. "02:30" gives 150. Any other length, such as "10:02:03", gives "0".
        if (recordTime.length() == 7) {
            String[] timess = recordTime.split(":");
            times = Integer.parseInt(timess[0]) * 60 * 60 + Integer.parseInt(timess[1]) * 60
                    + Integer.parseInt(timess[2]);
        } else if (recordTime.length() == 5) {
            String[] timess = recordTime.split(":");
            times = Integer.parseInt(timess[0]) * 60 + Integer.parseInt(timess[1]);
        } else {
            times = 0;
        }

        return String.valueOf(times);
    }

    /**
     * 获取文件保存路径
     */
    public static String getFileSavePath(Context mContext) {
        String filePath = null;
        // Uses the external storage root when it is mounted; otherwise uses the data directory
        // only if it has more than 10 MB free, and returns null when neither applies.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            if (Environment.getDataDirectory() != null) {
                File file = Environment.getDataDirectory();
                StatFs statFs = new StatFs(file.getPath());
                // Casting to long before multiplying keeps block size times block count from
                // overflowing int on large volumes.
                long size = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
                // Integer division truncates, so 10.9 MB free becomes 10, which fails the check
                // and leaves the path null.
                if (size / 1024 / 1024 > 10) {
                    filePath = file.getAbsolutePath();
                }
            }
        }
        return filePath;
    }

    /**
     * 检测通知设置
     *
     * @param context
     * @return true有权限，false无权限
     */
    public static boolean checkNotifySetting(Context context) {

        boolean isOpened = true;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        isOpened = manager.areNotificationsEnabled();

        return isOpened;
    }

    /**
     * 获取音频文件时长(毫秒)
     *
     * @param path
     * @return
     */
    public static long getAudioFileVoiceTime(String path) {
        long timeSec = 0;
        // Returns the duration in milliseconds, or 0 when the path is null or empty or the player
        // throws IOException while loading it.
        if (path != null && path.isEmpty() == false) {
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(path);
                mp.prepare();
                timeSec = mp.getDuration();
                mp.stop();
            } catch (IOException e) {
            }
            // The player is released whether or not prepare succeeded. Only a prepared player
            // may be stopped, so stop() stays inside the try.
            mp.reset();
            mp.release();
        }

        return timeSec;
    }

    /**
     * 删除目录下所有文件
     *
     * @param path
     */
    public static void deleteDirWihtFile(File path) {
        if (path == null || !path.exists())
            return;

        if (!path.isDirectory())
            return;

        // Recursing into subdirectories first empties them, so each one can then be removed by its
        // own final delete.
        for (File file : path.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        // The directory itself is removed last; this delete fails if any child could not be
        // deleted.
        path.delete();
    }

    /**
     * 获取缓存目录
     *
     * @param context
     * @return
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // Prefers the app's external cache directory when storage is mounted or built in, and
        // falls back to internal cache otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        // The trailing separator lets callers append a file name directly.
        return cachePath + File.separator ;
    }
}
