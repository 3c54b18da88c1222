/*
 * Common response envelope: a string code, a message and an infos payload of type T. Subclasses
 * fix T to a concrete type, such as User, a List or a ListInfos.
 */
package com.altadex.popularization.api.models.response;

public class BaseResponse<T> {
    private String code;
    private String message;
    private T infos;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getInfos() {
        return infos;
    }

    public void setInfos(T infos) {
        this.infos = infos;
    }

    @Override
    public String toString() {
        // infos is printed through its own toString, so nested models show however their classes
        // render.
        return "BaseResponse{code='" + code + "', message='" + message + "', infos=" + infos + '}';
    }
}
