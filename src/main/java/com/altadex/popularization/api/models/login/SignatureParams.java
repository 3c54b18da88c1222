/*
 * Request body for ApiService.signature; Gson writes both fields as JSON keys named doctorId and
 * signature.
 */
package com.altadex.popularization.api.models.login;

public class SignatureParams {
    private int doctorId;
    private String signature;

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
