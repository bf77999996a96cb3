/*
 * A ListView adapter over two caller-owned lists. getItemViewType turns a position into one of
 * three row kinds, and getItem, isEnabled and getView all branch on that kind. Each kind has its
 * own layout; the ListView hands back only a recycled view of the same type, so a view's tag
 * always holds the right holder class. Index arithmetic reads the current list sizes on every
 * call, so refilled lists take effect at the next notifyDataSetChanged.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Doctor;
import com.melnoza.bj114.bean.DutySourceDetail;

import java.util.List;

/**
 * ListView adapter of one day's duty sources: the slots first, then one title row that opens
 * nothing, then the department's doctors. So with n slots, row n is the title and row p > n is
 * doctor p - n - 1. It keeps the caller's two lists, which the caller refills before calling
 * notifyDataSetChanged.
 */
public class DutySourceDetailAdapter extends BaseAdapter {

    /**
     * The values are also the view-type ids, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int SLOT = 0;
    private static final int TITLE = 1;
    private static final int DOCTOR = 2;

    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's refills show here directly.
     */
    private List<DutySourceDetail> slotList;
    private List<Doctor> doctorList;

    public DutySourceDetailAdapter(Context context, List<DutySourceDetail> slotList, List<Doctor> doctorList) {
        mContext = context;
        this.slotList = slotList;
        this.doctorList = doctorList;
    }

    @Override
    public int getCount() {
        // The +1 is the title row, present even when both lists are empty; e.g. 2 slots and 3
        // doctors give 6 rows.
        return slotList.size() + 1 + doctorList.size();
    }

    @Override
    public Object getItem(int position) {
        // The title row has no item; e.g. with 2 slots, position 4 is doctor 1 (4 - 2 - 1).
        switch (getItemViewType(position)) {
            case SLOT:
                return slotList.get(position);
            case DOCTOR:
                return doctorList.get(position - slotList.size() - 1);
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever the lists change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < slotList.size()) {
            return SLOT;
        }
        // E.g. with 3 slots, position 3 is the title and positions 4 and up are doctors.
        return position == slotList.size() ? TITLE : DOCTOR;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the title row is disabled, so the ListView ignores clicks on it.
        return getItemViewType(position) != TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case SLOT:
                return slotView(slotList.get(position), convertView, parent);
            case TITLE:
                // The text is set only on inflation; a recycled view here is always a title view
                // that already has it.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.title_item, parent, false);
                    ((TextView) convertView.findViewById(R.id.titleTV)).setText("科室医生");
                }
                return convertView;
            default:
                return doctorView(doctorList.get(position - slotList.size() - 1), convertView, parent);
        }
    }

    /**
     * Holder pattern: findViewById runs once per inflated row, and a recycled row reuses the
     * SlotHolder stored in its tag.
     */
    private View slotView(DutySourceDetail slot, View convertView, ViewGroup parent) {
        SlotHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.duty_source_detail_item, parent, false);
            holder = new SlotHolder();
            holder.doctorTv = (TextView) convertView.findViewById(R.id.dsd_doctor_tv);
            holder.skillTv = (TextView) convertView.findViewById(R.id.dsd_skill_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.dsd_time_tv);
            holder.feeTv = (TextView) convertView.findViewById(R.id.dsd_fee_tv);
            holder.yuyueTv = (TextView) convertView.findViewById(R.id.dsd_yuyue_tv);
            convertView.setTag(holder);
        } else {
            holder = (SlotHolder) convertView.getTag();
        }
        holder.doctorTv.setText(slot.getDoctorName());
        holder.skillTv.setText(slot.getDoctorSkill());
        holder.timeTv.setText(slot.getDutyDate() + "    " + slot.getWeek() + "    " + slot.getAmpm());
        holder.feeTv.setText("￥" + slot.getFee());
        // An empty yuyue falls back to 预约.
        holder.yuyueTv.setText(TextUtils.isEmpty(slot.getYuyue()) ? "预约" : slot.getYuyue());
        return convertView;
    }

    private View doctorView(Doctor doctor, View convertView, ViewGroup parent) {
        DoctorHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.doctor_item, parent, false);
            holder = new DoctorHolder();
            holder.doctorIv = (ImageView) convertView.findViewById(R.id.iv_doctor);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_doctor_title);
            holder.adeptTv = (TextView) convertView.findViewById(R.id.adapt_tv);
            holder.feeTv = (TextView) convertView.findViewById(R.id.tv_fee);
            holder.fee2Tv = (TextView) convertView.findViewById(R.id.tv_fee2);
            holder.numTv = (TextView) convertView.findViewById(R.id.tv_num);
            holder.recommendView = convertView.findViewById(R.id.tv_recommend);
            holder.yibaoView = convertView.findViewById(R.id.iv_yibao);
            // Set once at inflation because the paint stays with the recycled view; setFlags
            // replaces all flags, so anti-aliasing is set again with the strike-through.
            holder.fee2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (DoctorHolder) convertView.getTag();
        }
        // Loading into the same ImageView replaces Glide's earlier request for it, so a recycled
        // row does not end up with another doctor's avatar.
        Glide.with(mContext).load(doctor.getAvatar()).into(holder.doctorIv);
        holder.nameTv.setText(doctor.getUsername());
        holder.titleTv.setText(doctor.getTitle());
        holder.adeptTv.setText(doctor.getAdept());
        holder.feeTv.setText("￥" + doctor.getCost());
        holder.fee2Tv.setText("￥" + doctor.getCost2());
        holder.numTv.setText("已预约：" + doctor.getNum());
        // The recommend mark shows for any non-empty doctag; the yibao mark shows only when the
        // value is exactly "1".
        holder.recommendView.setVisibility(TextUtils.isEmpty(doctor.getDoctag()) ? View.GONE : View.VISIBLE);
        holder.yibaoView.setVisibility("1".equals(doctor.getYibao()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Hold only the view references found once at inflation.
     */
    class SlotHolder {
        TextView doctorTv, skillTv, timeTv, feeTv, yuyueTv;
    }

    class DoctorHolder {
        ImageView doctorIv;
        TextView nameTv, titleTv, adeptTv, feeTv, fee2Tv, numTv;
        View recommendView, yibaoView;
    }
}
