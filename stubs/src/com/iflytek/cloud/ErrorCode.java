// Stand-in for iFlytek MSC's com.iflytek.cloud.ErrorCode (the SDK is not served here): the code that means success.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
