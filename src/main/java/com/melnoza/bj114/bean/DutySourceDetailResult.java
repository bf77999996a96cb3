/*
 * Extends Result with a list of DutySourceDetail entries that starts empty, so addObj works at
 * once; setObj replaces the list reference.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

public class DutySourceDetailResult extends Result{
	private List<DutySourceDetail> obj=new ArrayList<>();

    public List<DutySourceDetail> getObj() {
        return obj;
    }

    public void setObj(List<DutySourceDetail> obj) {
        this.obj = obj;
    }

    public void addObj(DutySourceDetail obj){
        this.obj.add(obj);
    }
}
