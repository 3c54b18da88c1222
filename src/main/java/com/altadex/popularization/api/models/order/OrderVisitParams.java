/*
 * Parameters for ordering a visit: a doctor id, plus day, hours and local as strings. The strings
 * are stored as given with no parsing, so their format is whatever the caller supplies.
 */
package com.altadex.popularization.api.models.order;

public class OrderVisitParams {
    private int doctorId;
    private String day;
    private String hours;
    private String local;

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }
}
