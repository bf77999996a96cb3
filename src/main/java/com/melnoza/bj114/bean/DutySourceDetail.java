/*
 * Serializable holder of eleven String fields; Lombok's @Data generates accessors, equals,
 * hashCode and toString, so adding a field changes equality.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class DutySourceDetail implements Serializable{
	private String dutyDate;
	private String yuyue;
	private String ampm;
	private String week;
	private String doctorSkill;
	private String doctorName;
	private String fee;
	private String dutySourceId;
	private String doctorId;
	private String uniProductKey;
	private String firstDeptCode;

}
