/*
 * Result subclass carrying DutySource entries in a list created empty; addObj appends to whichever
 * list is current, including one passed to setObj.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

public class DutySourceResult extends Result{

	private List<DutySource> obj=new ArrayList<>();

    public List<DutySource> getObj() {
        return obj;
    }

    public void setObj(List<DutySource> obj) {
        this.obj = obj;
    }

    public void addObj(DutySource obj){
        this.obj.add(obj);
    }
}
