/*
 * Plain bean holding a standard department's numeric id and name, with hand-written accessors and
 * a toString for logging. The id is a primitive long, so an unset instance reads 0, while the name
 * stays null.
 */
package com.melnoza.bj114.bean;

/**
 * 标准科室
 */
public class StandardDepartment {

    private long standardDepartmentId;
    private String standardDepartmentName;

    public long getStandardDepartmentId() {
        return standardDepartmentId;
    }

    public void setStandardDepartmentId(long standardDepartmentId) {
        this.standardDepartmentId = standardDepartmentId;
    }

    public String getStandardDepartmentName() {
        return standardDepartmentName;
    }

    public void setStandardDepartmentName(String standardDepartmentName) {
        this.standardDepartmentName = standardDepartmentName;
    }

    /**
     * Prints the id bare and the name in single quotes, so id 12 with name Surgery gives
     * StandardDepartment{standardDepartmentId=12, standardDepartmentName='Surgery'}.
     */
    @Override
    public String toString() {
        return "StandardDepartment{" +
                "standardDepartmentId=" + standardDepartmentId +
                ", standardDepartmentName='" + standardDepartmentName + '\'' +
                '}';
    }
}
