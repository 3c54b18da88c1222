/*
 * Implemented by callers and registered through RecordManager.setRecordDataListener.
 */
package com.altadex.popularization.untils.recorder.listener;

/**
 * 录音数据：每读到一段 PCM 就回调一次（主线程）
 */
public interface RecordDataListener {
    void onData(byte[] data);
}
