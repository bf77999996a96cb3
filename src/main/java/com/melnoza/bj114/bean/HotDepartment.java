/*
 * A plain bean with hand-written getters and setters for the department's id, name and image; the
 * id accessors are named getsId and setsId.
 */
package com.melnoza.bj114.bean;

/**
 * 热门科室
 */
public class HotDepartment {

    private String sId;
    private String name;
    private String img;

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
