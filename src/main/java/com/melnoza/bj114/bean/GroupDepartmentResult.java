/*
 * Result subclass holding GroupDepartment entries; the list starts empty, addObj appends one
 * entry, and getObj hands back that same list.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupDepartmentResult extends Result{
    private List<GroupDepartment> obj=new ArrayList<>();

    public List<GroupDepartment> getObj() {
        return obj;
    }

    public void setObj(List<GroupDepartment> obj) {
        this.obj = obj;
    }
    public void addObj(GroupDepartment obj){
        this.obj.add(obj);
    }
}
