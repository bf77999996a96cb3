/*
 * Response bean whose data is a list of patient entries, beside a message and a long result code;
 * Lombok @Data gives both classes accessors, equals, hashCode and toString.
 */
package com.melnoza.bj114.datamodel;

import java.util.List;

import lombok.Data;

@Data
public class PatientResult {
    private List<Patient114> data;
    private Object msg;
    /**
     * Primitive long, so it reads 0 rather than null when never set.
     */
    private long resCode;

    @Data
    public static class Patient114 {
        private String patientId;
        private String patientIdNo;
        private String patientIdNoText;
        private String patientIdType;
        private String patientIdTypeText;
        private String patientName;
        private String patientStatus;
        private String status;
        private String hintType;
        private String contactUsername;
        private String contactIdCardNo;
        private String contactIdCardType;
        private String contactPhone;
        private String phone;
        /**
         * Typed Object, like msg, so it can hold any kind of value.
         */
        private Object unbindReasonMsg;
    }
}
