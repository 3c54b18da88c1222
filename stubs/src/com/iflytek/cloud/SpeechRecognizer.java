// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer. No recognizer can run here: it
// takes the audio written to it, reports its volume, keeps its listening state, and ends each
// session with a result in the recognizer's JSON shape that carries no words.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.main.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public synchronized int startListening(RecognizerListener l) {
        listener = l;
        listening = true;
        return ErrorCode.SUCCESS;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        RecognizerListener l;
        synchronized (this) {
            // Audio is taken only while listening, and only when the app feeds it (audio_source -1).
            if (!listening || !"-1".equals(params.get(SpeechConstant.AUDIO_SOURCE))) {
                return -1;
            }
            l = listener;
        }
        // Volume 0..30 from the RMS of the 16-bit little-endian PCM.
        long sum = 0;
        int n = length / 2;
        for (int i = 0; i < n; i++) {
            int s = (short) ((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8));
            sum += (long) s * s;
        }
        double rms = n == 0 ? 0 : Math.sqrt((double) sum / n);
        int volume = (int) Math.min(30, Math.round(rms * 30 / 32768));
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        main.post(() -> l.onVolumeChanged(volume, copy));
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        RecognizerListener l = listener;
        main.post(() -> l.onResult(new RecognizerResult(EMPTY_RESULT), true));
    }

    public synchronized boolean isListening() {
        return listening;
    }

    public synchronized boolean destroy() {
        listening = false;
        listener = null;
        return true;
    }
}
