/*
 * Gson-filled holder for the answer statistics returned by the "doctor/answer/count" endpoint.
 * With the default Gson from GsonConverterFactory, each JSON key is matched to the field of the
 * same name, so renaming a field breaks decoding of that value. Any key missing from the response
 * leaves its field at 0. The counts are split by answer kind (text, voice, video) and by audit
 * state, and toString prints every field.
 */
package com.altadex.popularization.api.models.answer;

public class AnswerCount {
    private int totalCount;
    private int textCount;
    private int voiceCount;
    private int videoCount;
    private int auditErrorCount;
    private int auditedCount;
    private int unauditedCount;
    /**
     * This is an int here, whereas SignatureParams sends signature as a String.
     */
    private int signature;

    public int getAuditErrorCount() {
        return auditErrorCount;
    }

    public void setAuditErrorCount(int auditErrorCount) {
        this.auditErrorCount = auditErrorCount;
    }

    public int getAuditedCount() {
        return auditedCount;
    }

    public void setAuditedCount(int auditedCount) {
        this.auditedCount = auditedCount;
    }

    public int getUnauditedCount() {
        return unauditedCount;
    }

    public void setUnauditedCount(int unauditedCount) {
        this.unauditedCount = unauditedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTextCount() {
        return textCount;
    }

    public void setTextCount(int textCount) {
        this.textCount = textCount;
    }

    public int getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(int voiceCount) {
        this.voiceCount = voiceCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getSignature() {
        return signature;
    }

    public void setSignature(int signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "AnswerCount{" +
                "totalCount=" + totalCount +
                ", textCount=" + textCount +
                ", voiceCount=" + voiceCount +
                ", videoCount=" + videoCount +
                ", auditErrorCount=" + auditErrorCount +
                ", auditedCount=" + auditedCount +
                ", unauditedCount=" + unauditedCount +
                ", signature=" + signature +
                '}';
    }
}
