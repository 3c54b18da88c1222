/*
 * Runs one recording at a time as a state machine guarded by this object's lock. start spawns a
 * worker thread, pause and resume flip the state and wake the worker, and stop clears the thread
 * field so the worker leaves its loop. The worker reads 40 ms chunks and appends them to the file
 * only while RECORDING, then posts raw and spectrum data. On exit it finishes the file as PCM, WAV
 * or MP3 and posts the result. Every listener is reached through the main-thread Handler and read
 * when the post runs.
 */
package com.altadex.popularization.untils.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.altadex.popularization.untils.MP3Converter;
import com.altadex.popularization.untils.recorder.listener.RecordDataListener;
import com.altadex.popularization.untils.recorder.listener.RecordFftDataListener;
import com.altadex.popularization.untils.recorder.listener.RecordResultListener;
import com.altadex.popularization.untils.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 录音：在自己的线程里从 AudioRecord 读 PCM 写入文件，回调都转到主线程
 */
public class RecordHelper {
    private static final String TAG = RecordHelper.class.getSimpleName();

    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordState state = RecordState.IDLE;
    /**
     * The worker compares this field with itself to know it is still current. A new start after
     * stop replaces it, so an older worker still finishing up breaks out and writes nothing more.
     */
    private Thread thread; // 当前录音线程，stop 后为 null
    boolean showLog;
    RecordStateListener stateListener;
    RecordDataListener dataListener;
    RecordFftDataListener fftListener;
    RecordResultListener resultListener;

    public synchronized RecordState getState() {
        return state;
    }

    synchronized void start(RecordConfig config, File file) {
        // A second start while recording or paused is ignored. From IDLE, STOP or FINISH it begins
        // a new file on a new thread.
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            return;
        }
        thread = new Thread(() -> record(config, file), "RecordHelper");
        setState(RecordState.RECORDING);
        thread.start();
    }

    synchronized void pause() {
        if (state == RecordState.RECORDING) {
            setState(RecordState.PAUSE);
        }
    }

    synchronized void resume() {
        if (state == RecordState.PAUSE) {
            setState(RecordState.RECORDING);
            notifyAll();
        }
    }

    synchronized void stop() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            // Nulling thread tells the worker to leave its loop; notifyAll wakes it if it is
            // waiting in a pause.
            thread = null;
            setState(RecordState.STOP);
            notifyAll();
        }
    }

    private void setState(RecordState s) {
        state = s;
        if (showLog) Log.i(TAG, "state " + s);
        main.post(() -> {
            if (stateListener != null) stateListener.onStateChange(s);
        });
    }

    private void record(RecordConfig config, File file) {
        Thread me = Thread.currentThread();
        // Bytes per frame = channels × bits / 8, e.g. 1 × 16 / 8 = 2. At 16000 Hz that is 32000
        // bytes per second and a 16000 / 25 × 2 = 1280-byte buffer.
        int frame = config.getChannelCount() * config.getEncoding() / 8;
        long bytesPerSecond = (long) config.getSampleRate() * frame;
        byte[] buf = new byte[config.getSampleRate() / 25 * frame]; // 40 ms
        AudioRecord rec = null;
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                int min = AudioRecord.getMinBufferSize(config.getSampleRate(), config.getChannelConfig(), config.getEncodingConfig());
                rec = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(), config.getChannelConfig(),
                        config.getEncodingConfig(), Math.max(min, buf.length * 2));
                if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("录音设备初始化失败");
                }
                long started = 0, read = 0;
                while (true) {
                    // Checked under the lock on every pass. A cleared or replaced thread field
                    // ends the loop. PAUSE stops the hardware and waits, and after waking the loop
                    // re-checks from the top.
                    synchronized (this) {
                        if (thread != me) break;
                        if (state == RecordState.PAUSE) {
                            if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) rec.stop();
                            wait();
                            continue;
                        }
                    }
                    // Recording starts again on the first pass and after each pause. The pacing
                    // clock and byte count reset then, so paused time never counts.
                    if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        rec.startRecording();
                        started = System.nanoTime();
                        read = 0;
                    }
                    int n = rec.read(buf, 0, buf.length);
                    if (n < 0) throw new IOException("录音读取失败：" + n);
                    // The bytes are copied because buf is reused by the next read while chunk is
                    // still needed by the main-thread post.
                    byte[] chunk = Arrays.copyOf(buf, n);
                    synchronized (this) {
                        // 读的过程中暂停或结束了：这一段不写
                        if (thread != me || state != RecordState.RECORDING) continue;
                        out.write(chunk);
                    }
                    // Only chunks that were written reach this point, because the skip above
                    // continues past it.
                    byte[] fft = fft(chunk, config.getEncoding());
                    main.post(() -> {
                        if (dataListener != null) dataListener.onData(chunk);
                        if (fftListener != null) fftListener.onFftData(fft);
                    });
                    // 真机上 read 会阻塞到录满；立即返回的音源按实际时长放慢，文件长度与录音时长一致
                    read += n;
                    // How far the audio read so far runs ahead of wall time, in ms. Example: 64000
                    // bytes at 32000 bytes/s is 2000 ms; with 1500 ms elapsed the thread sleeps
                    // 500 ms.
                    long ahead = read * 1000 / bytesPerSecond - (System.nanoTime() - started) / 1000000;
                    if (ahead > 0) Thread.sleep(ahead);
                }
            }
            // Reached only after the loop breaks and try-with-resources has closed the stream, so
            // finish sees the whole file.
            File result = finish(config, file);
            synchronized (this) {
                // FINISH is set only while no newer start has replaced the thread and the state is
                // still STOP.
                if (thread == null && state == RecordState.STOP) setState(RecordState.FINISH);
            }
            // 主线程收到时再取监听器：stop() 之后才设置的监听器也能收到
            main.post(() -> {
                if (resultListener != null) resultListener.onResult(result);
            });
        } catch (Exception e) {
            Log.e(TAG, "record", e);
            synchronized (this) {
                // Only the current worker resets the state to IDLE. An outdated worker's failure
                // still sends onError but leaves a newer recording's state alone.
                if (thread == me) {
                    thread = null;
                    setState(RecordState.IDLE);
                }
            }
            String error = e.getMessage() == null ? e.toString() : e.getMessage();
            main.post(() -> {
                if (stateListener != null) stateListener.onError(error);
            });
        } finally {
            if (rec != null) {
                if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) rec.stop();
                rec.release();
            }
        }
    }

    /**
     * PCM 原样返回；WAV 在数据前写入文件头；MP3 再把 WAV 转成 MP3
     */
    private static File finish(RecordConfig config, File pcm) {
        if (config.getFormat() == RecordConfig.RecordFormat.PCM) return pcm;
        WavUtils.writeHeader(pcm, WavUtils.generateWavFileHeader((int) pcm.length(), config.getSampleRate(),
                config.getChannelCount(), config.getEncoding()));
        if (config.getFormat() == RecordConfig.RecordFormat.WAV) return pcm;
        // The WAV path is the same path with a trailing .mp3 changed to .wav. The converter then
        // writes the MP3 back to the original path, and the WAV is deleted.
        File wav = new File(pcm.getPath().replaceAll("\\.mp3$", ".wav"));
        pcm.renameTo(wav);
        new MP3Converter().convertmp3(wav.getAbsolutePath(), pcm.getAbsolutePath());
        wav.delete();
        return pcm;
    }

    /**
     * 第一声道的频谱幅度：取不超过本段长度的 2 的幂个采样做 FFT，前一半频点按 -60~0 dB 映射到 0~127
     */
    static byte[] fft(byte[] pcm, int bits) {
        // The sample count rounds down to a power of two. A 1280-byte 16-bit chunk has 640
        // samples, so n = 512 and 256 bins come out. An empty chunk gives n = 1 and an empty
        // result.
        int frame = bits / 8, count = pcm.length / frame, n = 1;
        while (n * 2 <= count) n *= 2;
        double[] re = new double[n], im = new double[n];
        for (int i = 0; i < n; i++) {
            int p = i * frame; // 单声道时即第 i 个采样
            re[i] = bits == 16 ? (short) ((pcm[p + 1] << 8) | (pcm[p] & 0xff)) / 32768.0 : ((pcm[p] & 0xff) - 128) / 128.0;
        }
        for (int i = 1, j = 0; i < n; i++) { // 位反转重排
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double a = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(a * k), wi = Math.sin(a * k);
                    int u = i + k, v = u + len / 2;
                    double xr = re[v] * wr - im[v] * wi, xi = re[v] * wi + im[v] * wr;
                    re[v] = re[u] - xr; im[v] = im[u] - xi;
                    re[u] += xr; im[u] += xi;
                }
            }
        }
        byte[] out = new byte[n / 2];
        for (int i = 0; i < out.length; i++) {
            // Magnitude × 2 / n gives the amplitude, and 1e-9 keeps log10 away from 0. -60..0 dB
            // maps linearly onto 0..127: -60 dB or below gives 0, 0 dB gives 127, and -30 dB gives
            // 63.5, which rounds to 64.
            double db = 20 * Math.log10(Math.hypot(re[i], im[i]) * 2 / n + 1e-9);
            out[i] = (byte) Math.max(0, Math.min(127, Math.round((db + 60) * 127 / 60)));
        }
        return out;
    }
}
