/*
 * One hospital with its county, level, rating, map point, portrait and departments; Lombok's @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class Hospital114 {
    private Integer id;
    private String name;
    private String countyName;
    private String fhTime;
    private String hospitalLevelName;
    private Float star;
    /**
     * "lng,lat"
     */
    private String center;
    private String portrait;
    private List<Department> departments;
}
