// Stand-in for Logger of the com.zlw.main.recorderlib audio recorder library (not served by any
// registry here): formats the message and writes it to the Android log.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public class Logger {

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
