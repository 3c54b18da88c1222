// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechError: an error with its code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
