// Stand-in for iFlytek MSC's com.iflytek.cloud.InitListener: told the recognizer's init code.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
