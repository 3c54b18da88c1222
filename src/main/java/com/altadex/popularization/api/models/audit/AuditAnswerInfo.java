/*
 * Serializable record of an answer under audit: id, title, answer text, add time, remark, numeric
 * type and state codes, a URL, and the related Question in problemInfo. Because the object is
 * Serializable, every field type must be too. Question is, so a new field of a non-serializable
 * type would make serialization fail at runtime. The type and state codes are not interpreted
 * here.
 */
package com.altadex.popularization.api.models.audit;

import com.altadex.popularization.api.models.questions.Question;
import java.io.Serializable;

public class AuditAnswerInfo implements Serializable {
    private int id;
    private String answerTitle;
    private String answer;
    private String addTime;
    private String remark;
    private int type;
    private int state;
    private String url;
    private Question problemInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Question getProblemInfo() {
        return problemInfo;
    }

    public void setProblemInfo(Question problemInfo) {
        this.problemInfo = problemInfo;
    }
}
