/*
 * Logged-in user: a token wrapper plus the doctor profile. SharePreferencesUntil stores and reads
 * it as Gson JSON.
 */
package com.altadex.popularization.api.models.user;

public class User {
    private Token token;
    private DoctorInfo doctorInfo;

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    /**
     * The token sits inside its own object, so the JSON nests it as token.token.
     */
    public static class Token {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
