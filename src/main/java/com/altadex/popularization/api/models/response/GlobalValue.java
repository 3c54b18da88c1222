/*
 * Response model for a named setting: a name, a value, a remark, and separate Android and iOS
 * version strings. All five are strings with plain get/set pairs. A version string compared with
 * AppUtils.compareVersion must be dot-separated integers, or Integer.parseInt throws there.
 */
package com.altadex.popularization.api.models.response;

public class GlobalValue {
    private String globalName;
    private String globalValue;
    private String remark;
    private String androidVersionNumber;
    private String iosVersionNumber;

    public String getGlobalName() {
        return globalName;
    }

    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    public String getGlobalValue() {
        return globalValue;
    }

    public void setGlobalValue(String globalValue) {
        this.globalValue = globalValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAndroidVersionNumber() {
        return androidVersionNumber;
    }

    public void setAndroidVersionNumber(String androidVersionNumber) {
        this.androidVersionNumber = androidVersionNumber;
    }

    public String getIosVersionNumber() {
        return iosVersionNumber;
    }

    public void setIosVersionNumber(String iosVersionNumber) {
        this.iosVersionNumber = iosVersionNumber;
    }
}
