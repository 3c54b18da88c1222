/*
 * Serializable question record: an id, a title, numeric state and problemType codes, and hasAnswer
 * and sfAnswer as strings. AuditAnswerInfo holds one in problemInfo, so this class must stay
 * Serializable for that object to serialize. All fields are plain get/set pairs.
 */
package com.altadex.popularization.api.models.questions;

import java.io.Serializable;

public class Question implements Serializable {
    private int id;
    private String title;
    private int state;
    private String hasAnswer;
    private String sfAnswer;
    private int problemType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getHasAnswer() {
        return hasAnswer;
    }

    public void setHasAnswer(String hasAnswer) {
        this.hasAnswer = hasAnswer;
    }

    public String getSfAnswer() {
        return sfAnswer;
    }

    public void setSfAnswer(String sfAnswer) {
        this.sfAnswer = sfAnswer;
    }

    public int getProblemType() {
        return problemType;
    }

    public void setProblemType(int problemType) {
        this.problemType = problemType;
    }
}
