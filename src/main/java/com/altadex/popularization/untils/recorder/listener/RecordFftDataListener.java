/*
 * Registered through RecordManager.setRecordFftDataListener, which stores it as the helper's
 * fftListener.
 */
package com.altadex.popularization.untils.recorder.listener;

/**
 * 每段录音数据的频谱幅度（0~127，低频在前，主线程）
 */
public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
