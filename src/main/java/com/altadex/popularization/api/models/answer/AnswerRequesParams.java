/*
 * Request fields sent with an answer: problem and doctor ids, the answer text, a follow flag, a
 * numeric type and a URL. There is no logic; every field is a plain get/set pair, so ints stay 0,
 * the flag false and strings null until set.
 */
package com.altadex.popularization.api.models.answer;

public class AnswerRequesParams {
    private int problemId;
    private int doctorId;
    private String answer;
    private boolean follow;
    private int type;
    private String url;

    public int getProblemId() {
        return problemId;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
