/*
 * One department group, with its id and name, holding its departments; the nested Department is
 * static, so it can be built without a group instance.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class DepartmentsVO implements Serializable {
    private Integer departmentGroupId;
    private String departmentGroupName;
    private List<Department> departments;


    @Data
    public static class Department implements Serializable {
        private Integer departmentId;
        private String departmentName;
    }
}
