/*
 * Envelope with a code, a message and a list of department groups.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class DepartmentsResult {
    private Integer code;
    private String msg;

    private List<DepartmentsVO> data;
}
