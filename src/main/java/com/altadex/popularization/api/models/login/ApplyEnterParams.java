/*
 * Parameter object with five strings: name, phone, hospital, department and clinical level names.
 * It does no validation; each field is a plain get/set pair that stays null until set. DoctorInfo
 * carries the same five names plus a doctor id and an image URL.
 */
package com.altadex.popularization.api.models.login;

public class ApplyEnterParams {
    private String name;
    private String phone;
    private String hospitalName;
    private String departmentName;
    private String clinicalLevelName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getClinicalLevelName() {
        return clinicalLevelName;
    }

    public void setClinicalLevelName(String clinicalLevelName) {
        this.clinicalLevelName = clinicalLevelName;
    }
}
