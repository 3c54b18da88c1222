/*
 * Registered through RecordManager.setRecordResultListener; the helper keeps one at a time.
 */
package com.altadex.popularization.untils.recorder.listener;

import java.io.File;

/**
 * 录音结束：stop() 返回之后，在主线程收到写好的录音文件
 */
public interface RecordResultListener {
    void onResult(File result);
}
