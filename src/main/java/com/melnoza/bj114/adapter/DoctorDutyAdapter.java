/*
 * Shows a doctor's schedule as a RecyclerView of days, each with a morning and an afternoon slot
 * whose text comes from DoctorDutyDTO. onBindViewHolder resets both slots to a grey, unclickable
 * look, then makes a slot blue and clickable when its text contains 剩余. A click goes through
 * nextActivity to the OnDutyItemClickListener the caller set, passing the day's dateline and the
 * half-day. The doctor details, yid, hospital name and cost are only stored and returned for the
 * caller.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.BigDoctorDetailsInfo;
import com.melnoza.bj114.bean.DoctorDutyDTO;

import java.util.List;

public class DoctorDutyAdapter extends RecyclerView.Adapter<DoctorDutyAdapter.DoctorDutyHolder> {
    private Context mContext;
    /**
     * Null until setOnDutyItemClickListener is called; until then clicks do nothing.
     */
    OnDutyItemClickListener itemClick;

    /**
     * Held by reference; getItemCount reads its current size.
     */
    private List<DoctorDutyDTO> data;
    private BigDoctorDetailsInfo doctorDetailsInfo;
    private String yid;
    private String hospitalName;
    private String cost;

    public DoctorDutyAdapter(Context context, List<DoctorDutyDTO> list) {
        super();
        this.mContext = context;
        this.data = list;
    }

    public BigDoctorDetailsInfo getDoctorDetailsInfo() {
        return doctorDetailsInfo;
    }

    public void setDoctorDetailsInfo(BigDoctorDetailsInfo doctorDetailsInfo) {
        this.doctorDetailsInfo = doctorDetailsInfo;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    @Override
    public DoctorDutyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout root's layout
        // parameters.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.duty_item, null);

        DoctorDutyHolder holder = new DoctorDutyHolder(itemView);

        holder.weekTV = (TextView) itemView.findViewById(R.id.weekTV);
        holder.dateTV = (TextView) itemView.findViewById(R.id.dateTV);
        holder.duty_am_tv = (TextView) itemView.findViewById(R.id.duty_am_tv);
        holder.duty_pm_tv = (TextView) itemView.findViewById(R.id.duty_pm_tv);

        return holder;
    }

    @Override
    public void onBindViewHolder(DoctorDutyHolder holder, int position) {
        final DoctorDutyDTO doctorDutyDTO = data.get(position);
        holder.dateTV.setText(doctorDutyDTO.getDate());
        holder.weekTV.setText(doctorDutyDTO.getWeek());
        holder.duty_am_tv.setText(doctorDutyDTO.getAm());
        holder.duty_pm_tv.setText(doctorDutyDTO.getPm());
        // Both slots start grey on the plain outline background, with no click, before the status
        // checks below may change them; a recycled row keeps nothing of its previous day.
        holder.duty_pm_tv.setBackground(mContext.getResources().getDrawable(R.drawable.wire_background));
        holder.duty_am_tv.setBackground(mContext.getResources().getDrawable(R.drawable.wire_background));
        holder.duty_am_tv.setTextColor(Color.parseColor("#999999"));
        holder.duty_pm_tv.setTextColor(Color.parseColor("#999999"));
        holder.duty_am_tv.setOnClickListener(null);
        holder.duty_pm_tv.setOnClickListener(null);

        // A slot whose text contains 停诊 or 满 keeps the grey outline set above.
        if(doctorDutyDTO.getAm().contains("停诊") || doctorDutyDTO.getAm().contains("满")){
            holder.duty_am_tv.setTextColor(Color.parseColor("#999999"));
            holder.duty_am_tv.setBackground(mContext.getResources().getDrawable(R.drawable.wire_background));
        }

        if(doctorDutyDTO.getPm().contains("停诊") || doctorDutyDTO.getPm().contains("满")){
            holder.duty_pm_tv.setTextColor(Color.parseColor("#999999"));
            // The white color does not last: the outline drawable set on the next line replaces
            // it.
            holder.duty_pm_tv.setBackgroundColor(Color.WHITE);
            holder.duty_pm_tv.setBackground(mContext.getResources().getDrawable(R.drawable.wire_background));

        }

        // 剩余 is checked last, so a slot whose text also contains 满 still ends blue and clickable.
        if (doctorDutyDTO.getAm().contains("剩余") ) {
            holder.duty_am_tv.setTextColor(Color.parseColor("#FF3897FD"));
            holder.duty_am_tv.setBackground(mContext.getResources().getDrawable(R.drawable.has_duty_background));

            // The listener captures this row's DTO, so a click reports the day the row showed when
            // it was bound.
            holder.duty_am_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextActivity(doctorDutyDTO, "上午");
                }
            });
        }
        // The afternoon slot follows the same rule and reports 下午.
        if (doctorDutyDTO.getPm().contains("剩余") ) {
            holder.duty_pm_tv.setTextColor(Color.parseColor("#FF3897FD"));
            holder.duty_pm_tv.setBackground(mContext.getResources().getDrawable(R.drawable.has_duty_background));

            holder.duty_pm_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextActivity(doctorDutyDTO, "下午");
                }
            });
        }

    }

    private void nextActivity(final DoctorDutyDTO doctorDutyDTO,String noon) {
        if (itemClick != null) {
            // Joins the day and half-day with a space: a dateline D and 下午 give "D 下午". Nothing
            // happens without a listener.
            itemClick.OnItemClick(doctorDutyDTO.getDateline() + " " +noon );
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class DoctorDutyHolder extends RecyclerView.ViewHolder {

        TextView dateTV, weekTV;
        TextView duty_am_tv, duty_pm_tv;

        public DoctorDutyHolder(View itemView) {
            super(itemView);

            // Lets code that holds only the item view reach its holder.
            itemView.setTag(this);

        }
    }


    public void setOnDutyItemClickListener(OnDutyItemClickListener click) {
        this.itemClick = click;
    }

    public interface OnDutyItemClickListener {
        /**
         * Receives the dateline and half-day joined by a space.
         */
        void OnItemClick(String info);
    }
}
