/*
 * Holds one hospital or department entry for a list that can mix layouts. Lombok generates the
 * accessors, equals, hashCode and toString. The itemType field tells a
 * BaseRecyclerViewAdapterHelper adapter whether to render the entry as a TITLE row or an ITEM row.
 */
package com.melnoza.bj114.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class Hospital implements Serializable,MultiItemEntity {

    public static final int TITLE=1;
    public static final int ITEM=2;
    //医院id
    Integer hospitalId;
    //医院科室id
    String  departmentId;
    //医院名字
    String name;
    //科室名字
    String departName;
    //科室名字
    String departmentName;
    //放号时间
    String fhTime;
    //医院图片
    String pic;
    //所在城区
    String countyName;
    //医院等级
    String levelName;
    //距离
    String distance;
    //是否医保定点
    String yibao;
    //经度
    String lng;
    //纬度
    String lat;
    //是否可以挂号
    Integer isGuaHao;
    //成功率
    String gl;
    //好评率
    Float star;
    //使用MultiItemEntity 支持多样化布局
    private int itemType;

    /**
     * Creates a row with only its layout type set. For example, new Hospital(Hospital.TITLE)
     * leaves every data field null.
     */
    public Hospital(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Here itemType stays 0, which differs from both TITLE (1) and ITEM (2).
     */
    public Hospital() {}
}
