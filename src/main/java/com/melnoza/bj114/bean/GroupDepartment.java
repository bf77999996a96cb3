/*
 * Groups StandardDepartment entries under one group id and name; the list begins empty, so
 * addStandardDepartments can append right away.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按科室分组的科室信息实体
 */
public class GroupDepartment {
    /**
     * 科室分组编号
     */
    private long standardDepartmentGroupId;
    /**
     * 科室分组名称
     */
    private String standardDepartmentGroupName;
    /**
     * 科室信息
     */
    private List<StandardDepartment> standardDepartments = new ArrayList<>();

    public long getStandardDepartmentGroupId() {
        return standardDepartmentGroupId;
    }

    public void setStandardDepartmentGroupId(long standardDepartmentGroupId) {
        this.standardDepartmentGroupId = standardDepartmentGroupId;
    }

    public String getStandardDepartmentGroupName() {
        return standardDepartmentGroupName;
    }

    public void setStandardDepartmentGroupName(String standardDepartmentGroupName) {
        this.standardDepartmentGroupName = standardDepartmentGroupName;
    }

    /**
     * Returns the live list, so changes made through it show up in this group.
     */
    public List<StandardDepartment> getStandardDepartments() {
        return standardDepartments;
    }

    /**
     * Replaces the list reference: after passing null, addStandardDepartments throws
     * NullPointerException, and after passing an unmodifiable list it throws
     * UnsupportedOperationException.
     */
    public void setStandardDepartments(List<StandardDepartment> standardDepartments) {
        this.standardDepartments = standardDepartments;
    }

    public void addStandardDepartments(StandardDepartment standardDepartment) {
        standardDepartments.add(standardDepartment);
    }
}
