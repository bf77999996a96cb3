/*
 * Fills one BaseQuickAdapter row per Doctor2 in the same way as DoctorListAdapter3, but it always
 * writes the hospital/department text into item_doctor_tv_2 and adds a recommendation tag. The
 * booking count is just the number with a suffix, and the second price is struck through. The
 * insurance badge and the tag are shown or hidden per item inside a try block that only logs
 * failures.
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

public class DoctorListAdapter4 extends BaseQuickAdapter<Doctor2,BaseViewHolder> {
    public DoctorListAdapter4(int layoutResId, @Nullable List<Doctor2> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Doctor2 item) {
        helper.setText(R.id.item_doctor_tv_name,item.getUsername())
                .setText(R.id.item_doctor_tv_num,item.getNum()+"人")
                .setText(R.id.item_doctor_tv_title,item.getTitle())
                .setText(R.id.item_doctor_tv_star,item.getStar()+"")
                .setText(R.id.item_doctor_tv_skill,item.getAdept());

        helper.setText(R.id.tv_cost,"￥"+item.getCost());
        TextView cost2=helper.getView(R.id.tv_cost2);
        cost2.setText("￥"+item.getCost2());
        // Flags are replaced as a set, so anti-aliasing is listed again alongside the
        // strike-through.
        cost2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        // Uses gl_hospital when it is non-empty and hospital otherwise, then four spaces and the
        // department name.
        helper.setText(R.id.item_doctor_tv_2,(TextUtils.isEmpty(item.getGl_hospital())?item.getHospital():item.getGl_hospital())+"    "+item.getCatname());

        try {
            if ("1".equals(item.getYibao())){
                helper.setGone(R.id.tv_yibao,true);
            }else {
                helper.setGone(R.id.tv_yibao,false);
            }

            // An empty or null doctag hides the tag view; any other value becomes the tag's text.
            if (TextUtils.isEmpty(item.getDoctag())){
                helper.setGone(R.id.tv_tuijian,false);
            }else {
                helper.setGone(R.id.tv_tuijian,true);
                helper.setText(R.id.tv_tuijian,item.getDoctag());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // The avatar is loaded with the adapter's context into the row's image view each time the
        // row is bound.
        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.item_doctor_iv));
    }
}
