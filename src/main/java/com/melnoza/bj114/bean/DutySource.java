/*
 * Serializable holder of one department's appointment date; Lombok's @Data generates accessors,
 * equals, hashCode and toString from these fields.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class DutySource implements Serializable{
	// 预约日期
	private String dutyDate;
	private String yueman;
	// 科室名称
	private String departmentName;
	// 科室编码
	private String departmentId;
	// 科室大类
	private String firstDeptCode;
	private String hospitalId;
    //是否有排班
    private long hasDuty;
}
