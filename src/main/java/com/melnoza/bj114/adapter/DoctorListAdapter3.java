/*
 * Binds each Doctor2 to one row of a BaseQuickAdapter layout, filling name, booking count, title,
 * star rating, skills, current price, a struck-through second price and a Glide-loaded avatar. The
 * gl flag is fixed at construction and picks one of two shapes for the row: with gl set, a
 * separate hospital/department view is shown; without it, that view is hidden and the department
 * name is appended to the title instead.
 */
package com.melnoza.bj114.adapter;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Doctor2;

import java.util.List;

public class DoctorListAdapter3 extends BaseQuickAdapter<Doctor2,BaseViewHolder> {

    private boolean gl=true;//是否关联 是则显示医院 科室 不关联显示职称 科室
    public DoctorListAdapter3(int layoutResId, @Nullable List<Doctor2> data) {
        super(layoutResId,data);
    }

    public DoctorListAdapter3(int layoutResId, @Nullable List<Doctor2> data,boolean gl) {
        super(layoutResId,data);
        this.gl=gl;
    }

    @Override
    protected void convert(BaseViewHolder helper, Doctor2 item) {
        helper.setText(R.id.item_doctor_tv_name,item.getUsername())
                .setText(R.id.item_doctor_tv_num,"预约量 "+item.getNum()+"人")
                .setText(R.id.item_doctor_tv_title,item.getTitle())
                .setText(R.id.item_doctor_tv_star,item.getStar()+"")
                .setText(R.id.item_doctor_tv_skill,item.getAdept());

        helper.setText(R.id.tv_cost,"￥"+item.getCost());
        TextView cost2=helper.getView(R.id.tv_cost2);
        cost2.setText("￥"+item.getCost2());
        // setFlags replaces the paint's whole flag set, so anti-aliasing is passed in again beside
        // the strike-through to keep the text smooth.
        cost2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

        try {
            // Comparing against the literal first means a null yibao simply hides the badge; only
            // exactly "1" shows it.
            if ("1".equals(item.getYibao())){
                helper.setGone(R.id.tv_yibao,true);
            }else {
                helper.setGone(R.id.tv_yibao,false);
            }

            if(!gl){
                helper.setGone(R.id.tv_hos_dept,false);
                // Overwrites the title set in the chain above, so title A and catname B become "A
                // B".
                helper.setText(R.id.item_doctor_tv_title,item.getTitle()+"   "+item.getCatname());
            }else {
                helper.setGone(R.id.tv_hos_dept,true);
                // A non-empty gl_hospital takes precedence over hospital, and the department name
                // follows after four spaces.
                helper.setText(R.id.tv_hos_dept,(TextUtils.isEmpty(item.getGl_hospital())?item.getHospital():item.getGl_hospital())+"    "+item.getCatname());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.item_doctor_iv));
    }
}
