/*
 * Binds Doctor records to a recommended-doctor row with avatar, name, title, specialty, current
 * price and a struck-through second price, booking count, and two optional badges.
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
import com.melnoza.bj114.bean.Doctor;

import java.util.List;

public class RecommendDoctorAdapter extends BaseQuickAdapter<Doctor, BaseViewHolder> {
    public RecommendDoctorAdapter(int layoutResId, List<Doctor> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Doctor item) {
        Glide.with(mContext).
                load(item.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_doctor));
        helper.setText(R.id.tv_doctor_name, item.getUsername());
        helper.setText(R.id.tv_doctor_title, item.getTitle());
        helper.setText(R.id.adapt_tv,item.getAdept());
        helper.setText(R.id.tv_fee, "￥" + item.getCost());
        TextView textView = helper.getView(R.id.tv_fee2);
        textView.setText("￥" + item.getCost2());
        textView.getPaint().setAntiAlias(true);
        // setFlags replaces the whole flag set, so ANTI_ALIAS_FLAG is repeated here next to
        // STRIKE_THRU_TEXT_FLAG.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        helper.setText(R.id.tv_num, "已预约：" + item.getNum());
        // In BaseViewHolder.setGone the boolean means visible, so the recommend tag shows only
        // when doctag is non-empty; both branches set it, so a recycled row is reset.
        if (TextUtils.isEmpty(item.getDoctag())) {
            helper.setGone(R.id.tv_recommend, false);
        } else {
            helper.setGone(R.id.tv_recommend, true);
        }
        // The iv_yibao icon shows only when getYibao is exactly "1"; null or any other value hides
        // it.
        if ("1".equals(item.getYibao())) {
            helper.setGone(R.id.iv_yibao, true);
        }else {
            helper.setGone(R.id.iv_yibao, false);
        }
    }
}
