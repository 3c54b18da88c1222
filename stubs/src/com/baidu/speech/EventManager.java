// Stands in for com.baidu.speech.EventManager of Baidu's speech SDK (not served by any registry
// here). No recognizer can run here: asr.start, asr.stop and asr.cancel are answered with the
// SDK's session events on the main thread, and no words are ever recognized.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private static final String NO_MATCH = "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}";
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean listening;

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.start") && !listening) {
            listening = true;
            emit("asr.ready", "{}");
            emit("asr.begin", "{}");
        } else if (name.equals("asr.stop") && listening) {
            listening = false;
            emit("asr.end", "{}");
            emit("asr.finish", NO_MATCH);
            emit("asr.exit", "{}");
        } else if (name.equals("asr.cancel") && listening) {
            listening = false;
            emit("asr.exit", "{}");
        }
    }

    private void emit(final String name, final String params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : new ArrayList<>(listeners)) {
                    l.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
