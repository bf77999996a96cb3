package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 医生排班: one day, with the morning and afternoon slot texts.
 */
@Data
public class DoctorDutyDTO {
    private String date;
    private String week;
    private String am;
    private String pm;
    private String dateline;
}
