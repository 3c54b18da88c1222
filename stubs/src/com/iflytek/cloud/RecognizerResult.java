// Stand-in for iFlytek MSC's com.iflytek.cloud.RecognizerResult: one result, as the recognizer's JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
