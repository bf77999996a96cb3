/*
 * Binds filtered doctors into BaseQuickAdapter rows: the avatar via Glide, then name, title,
 * hospital, skills, fee, department, star and booking count. Two badges are shown or hidden
 * according to the doctor's fields.
 */
package com.melnoza.bj114.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Doctor;

import java.util.List;

public class DoctorFilterAdapter extends BaseQuickAdapter<Doctor, BaseViewHolder> {
    public DoctorFilterAdapter(int layoutResId, List<Doctor> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, Doctor doctor) {
        Glide.with(mContext).load(doctor.getAvatar()).into((ImageView) helper.getView(R.id.iv_doctor));

        helper.setText(R.id.tv_doctor_name,doctor.getUsername());
        helper.setText(R.id.tv_doctor_title,doctor.getTitle());
        String hosName;
        // The gl_hospital value is shown when set; otherwise the hospital value is shown.
        if (TextUtils.isEmpty(doctor.getGl_hospital())) {
            hosName = doctor.getHospital();
        } else {
            hosName = doctor.getGl_hospital();
        }
        helper.setText(R.id.tv_hos_name, hosName);
        helper.setText(R.id.adapt_tv, doctor.getAdept());
        String fee = "￥"+doctor.getCost();
        helper.setText(R.id.tv_fee, fee);
        String departName= doctor.getCatname();
        helper.setText(R.id.tv_dept_name, departName);
        String star = doctor.getStar();
        helper.setText(R.id.tv_star,star);

        String num = doctor.getNum();
        // The count is joined as it is, so a null num shows as the text null.
        helper.setText(R.id.tv_num,"已预约："+num);

        if (TextUtils.isEmpty(doctor.getDoctag())) {
            // setGone with false hides the view and true shows it, so the recommend badge appears
            // only when doctag is non-empty.
            helper.setGone(R.id.tv_recommend,false);
        } else {
            helper.setGone(R.id.tv_recommend,true);

        }

        // Only the exact string "1" shows the yibao icon; null or any other value hides it.
        if("1".equals(doctor.getYibao())){
            helper.setGone(R.id.iv_yibao,true);
        }else {
            helper.setGone(R.id.iv_yibao,false);
        }

    }
}
