package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

/**
 * 医生列表, with the hospital they belong to.
 */
@Data
public class DoctorResult {
    private long status;
    private List<Doctor> data;
    private HospitalDTO hospital;
}
