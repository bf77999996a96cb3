/*
 * Holds the fields of an order request as a mutable Lombok @Data bean; every field is a String and
 * stays null until its setter is called.
 */
package com.melnoza.bj114.datamodel;

import lombok.Data;

@Data
public class OrderForm {
    private String cardNo;
    private String cardType;
    private String dutyTime;
    private String firstDeptCode;
    private String hosCode;
    private String hospitalCardId;
    private String phone;
    private String secondDeptCode;
    private String smsCode;
    private String treatmentDay;
    private String uniqProductKey;
    private String orderFrom;
    private String jytCardId;
}
