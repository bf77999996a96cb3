/*
 * Binds a list of Patient records to rows of the jzr_item layout, one row per patient showing
 * name, gender with age, ID number and mobile number. Rows are recycled: the first inflation
 * caches the four TextViews in a ViewHolder kept in the view's tag, and later calls reuse it.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Patient;

import java.util.List;

public class JzrAdapter extends BaseAdapter {
    private Context mContext;
    private List<Patient> mList;

    /**
     * The list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public JzrAdapter(Context mContext, List<Patient> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jzr_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.genderTv = (TextView) convertView.findViewById(R.id.genderTv);
            holder.idTv = (TextView) convertView.findViewById(R.id.idTv);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
            // Storing the holder in the tag lets the else branch find the views again without
            // another findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Patient patient = mList.get(position);
        holder.nameTv.setText(patient.getPatientName());
        holder.idTv.setText("有效证件号 " + patient.getPatientIdNo());
        // Gender code 1 shows "男", any other value "女", each followed by the age and "岁".
        holder.genderTv.setText((patient.getPatientGender() == 1 ? "男" : "女") + "  " + patient.getPatientAge() + "岁");
        holder.phoneTv.setText("手机号 " + patient.getPatientMobileNo());
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView genderTv;
        TextView idTv;
        TextView phoneTv;
    }
}
