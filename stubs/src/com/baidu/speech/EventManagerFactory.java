// Stands in for com.baidu.speech.EventManagerFactory of Baidu's speech SDK (not served by any
// registry here): makes the stand-in EventManager for the "asr" (recognizer) service.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        if (!name.equals("asr")) {
            throw new IllegalArgumentException("unknown event manager: " + name);
        }
        return new EventManager();
    }
}
