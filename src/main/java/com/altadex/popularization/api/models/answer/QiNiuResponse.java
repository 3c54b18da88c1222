/*
 * Holds a token and a domain string for Qiniu storage, read and written through plain getters and
 * setters. Both stay null until set.
 */
package com.altadex.popularization.api.models.answer;

public class QiNiuResponse {
    private String token;
    private String domain;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
