/*
 * Lombok @Data bean pairing a nullable Integer status with a list of Hospital entries.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class RecommendResult  {

    private Integer status;
    /**
     * 医院列表
     */
    private List<Hospital> data;

}
