/*
 * Registered through RecordManager.setRecordStateListener; onStateChange receives
 * RecordHelper.RecordState values, and onError receives a message string.
 */
package com.altadex.popularization.untils.recorder.listener;

import com.altadex.popularization.untils.recorder.RecordHelper;

/**
 * 录音状态变化与错误（主线程）
 */
public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
