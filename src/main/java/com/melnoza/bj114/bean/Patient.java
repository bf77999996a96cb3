package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 就诊人
 */
@Data
public class Patient {
    private Long patientId;
    private String patientName;
    private String patientIdNo;
    private String patientMobileNo;
    /**
     * 1 is male, anything else female.
     */
    private int patientGender;
    private Integer patientAge;
    /**
     * 1 marks a patient bound on the 114 side, which cannot be deleted here.
     */
    private Integer is114;
}
