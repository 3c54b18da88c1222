/*
 * Keeps one shared recording configuration and output directory, and passes every recording
 * command and listener to a single RecordHelper, which does the recording. init or changeRecordDir
 * must set the directory before start. start builds each file name from that directory and the
 * current format. The configuration is read again at each start, so changes apply to the next
 * recording.
 */
package com.altadex.popularization.untils.recorder;

import android.app.Application;

import com.altadex.popularization.untils.recorder.listener.RecordDataListener;
import com.altadex.popularization.untils.recorder.listener.RecordFftDataListener;
import com.altadex.popularization.untils.recorder.listener.RecordResultListener;
import com.altadex.popularization.untils.recorder.listener.RecordStateListener;

import java.io.File;

/**
 * 录音管理（单例）：保存配置与录音目录，交给 RecordHelper 录音
 */
public class RecordManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final RecordManager instance = new RecordManager();
    private final RecordHelper helper = new RecordHelper();
    private RecordConfig config = new RecordConfig();
    private String recordDir;

    public static RecordManager getInstance() {
        return instance;
    }

    /**
     * 未设置录音目录时录到应用缓存目录的 Record/ 下；showLog 打开状态日志
     */
    public void init(Application application, boolean showLog) {
        // Only fills in a default, so a directory set earlier by changeRecordDir survives init,
        // and a second init keeps the first path.
        if (recordDir == null) {
            recordDir = new File(application.getCacheDir(), "Record").getAbsolutePath();
        }
        // showLog is a field of the helper itself, so it applies to every later recording.
        helper.showLog = showLog;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        // Edits the current config object in place, so a config handed over by changeRecordConfig
        // is changed too.
        config.setFormat(format);
    }

    public void changeRecordConfig(RecordConfig config) {
        // Replaces the whole config, so a format chosen earlier with changeFormat is dropped
        // unless the new config carries it.
        this.config = config;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    /**
     * 开始录音，文件名 record_时间戳.格式；正在录音或暂停中时不处理
     */
    public void start() {
        RecordConfig.RecordFormat format = config.getFormat();
        // The name joins the current time in milliseconds and the format's extension.
        helper.start(config, new File(recordDir, "record_" + System.currentTimeMillis() + format.extension));
    }

    public void pause() {
        helper.pause();
    }

    public void resume() {
        helper.resume();
    }

    public void stop() {
        helper.stop();
    }

    public RecordHelper.RecordState getState() {
        return helper.getState();
    }

    public void setRecordDataListener(RecordDataListener listener) {
        // The helper holds one listener of each kind, so each setter replaces the previous one.
        helper.dataListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        helper.fftListener = listener;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        helper.stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        helper.resultListener = listener;
    }
}
