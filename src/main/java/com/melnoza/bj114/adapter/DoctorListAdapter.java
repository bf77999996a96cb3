/*
 * Fills a doctor list row from DoctorListBean.DataBean. Text fields are set by chained setText
 * calls and the old price is struck through. The badges and the hospital line are set inside a try
 * block, and the avatar is loaded by Glide last.
 */
package com.melnoza.bj114.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.DoctorListBean;

import java.util.List;

public class DoctorListAdapter extends BaseQuickAdapter<DoctorListBean.DataBean,BaseViewHolder> {

    public DoctorListAdapter(int layoutResId, List<DoctorListBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DoctorListBean.DataBean item) {

        helper.setText(R.id.item_doctor_tv_name, item.getUsername())
                .setText(R.id.item_doctor_tv_num,"预约量 "+item.getNum()+"人")
                .setText(R.id.item_doctor_tv_title,item.getTitle())
                .setText(R.id.item_doctor_tv_star, ""+item.getStar())
                .setText(R.id.item_doctor_tv_skill, item.getAdept());
        helper.setText(R.id.tv_cost,"￥"+item.getCost());

        TextView oldCost = helper.getView(R.id.tv_cost2);
        oldCost.setText("￥"+item.getCost2());

        // Reapplied on every bind, so recycled rows keep the strike-through.
        oldCost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        try {
            if ("1".equals(item.getYibao())) {
                helper.setGone(R.id.tv_yibao,true);
            } else {
                helper.setGone(R.id.tv_yibao,false);
            }

            TextView hos_dept = helper.getView(R.id.tv_hos_dept);
            // The hospital line is filled only if the layout has tv_hos_dept; the hospital name
            // and department are joined by four spaces.
            if (hos_dept != null) {
                String hosName;
                if (TextUtils.isEmpty(item.getGl_hospital())) {
                    hosName = item.getHospital();
                } else {
                    hosName = item.getGl_hospital();
                }
                hos_dept.setText(hosName+"    "+item.getCatname());
            }

            TextView rec = helper.getView(R.id.tv_tuijian);
            // The tag text is set only when the tag is shown; a hidden tag keeps whatever text it
            // had.
            if (TextUtils.isEmpty(item.getDoctag())) {
                helper.setGone(R.id.tv_tuijian,false);
            } else {
                helper.setGone(R.id.tv_tuijian,true);
                rec.setText(item.getDoctag());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed after the catch, so the avatar still loads when something in the try block
        // throws.
        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.item_doctor_iv));



    }




}
