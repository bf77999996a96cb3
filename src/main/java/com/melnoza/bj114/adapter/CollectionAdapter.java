/*
 * Shows the user's collected doctors. Each CollectionResult.Collection carries its doctor as a
 * JSON string, which getView parses into a Doctor on every bind and copies into a recycled
 * doctor_item3 row. The photo is loaded with xUtils image binding. Errors while filling the row
 * are caught and printed, so a bad record leaves a partly filled row instead of stopping the list.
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

import com.alibaba.fastjson.JSON;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.CollectionResult;
import com.melnoza.bj114.bean.Doctor;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CollectionAdapter extends BaseAdapter {
    private Context mContext;
    private List<CollectionResult.Collection> mList;

    public CollectionAdapter(Context context, List<CollectionResult.Collection> list)
    {
        super();
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.doctor_item3,null);
            holder = new DoctorHolder();
            holder.doctor_iv = (RoundCornerImageView)convertView.findViewById(R.id.doctor_iv);
            holder.doctor_tv = (TextView)convertView.findViewById(R.id.doctor_tv);
            holder.department_tv = (TextView)convertView.findViewById(R.id.department_tv);
            holder.fee_tv = (TextView)convertView.findViewById(R.id.fee_tv);
            holder.yuanjia_tv = (TextView)convertView.findViewById(R.id.yuanjia_tv);
            holder.yibao_tv = (TextView)convertView.findViewById(R.id.yibao_tv);
            holder.adapt_tv = (TextView) convertView.findViewById(R.id.adapt_tv);
            // Set once, when the row is inflated; recycled rows keep the strike-through on the
            // original price.
            holder.yuanjia_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            convertView.setTag(holder);
        }else{
            holder = (DoctorHolder)convertView.getTag();
        }
        CollectionResult.Collection collection = mList.get(position);
        // Parsing sits outside the try below, so an exception from it reaches the caller. Fields
        // missing from the JSON come back from the getters as null.
        Doctor doctor = JSON.parseObject(collection.getContent(),Doctor.class);

        try {

            String num ;
            if (doctor.getNum() != null) {
                num = doctor.getNum();
            } else {
                // A fixed count is shown when the record has none.
                num = "3753";
            }
            holder.yibao_tv.setText("已预约："+num);

            holder.doctor_tv.setText(doctor.getUsername());
            holder.department_tv.setText(doctor.getCatname()+"·"+doctor.getTitle());
            holder.fee_tv.setText("￥"+doctor.getCost());
            holder.yuanjia_tv.setText("￥"+doctor.getCost2());
            holder.adapt_tv.setText(doctor.getAdept());

            String docImagePath;

            // The photo is used when present; an empty or null photo falls back to the avatar.
            if (TextUtils.isEmpty(doctor.getPhoto())) {
                docImagePath = doctor.getAvatar();
            } else {
                docImagePath = doctor.getPhoto();
            }
            // Built again on every bind. Center-crop fills the round-corner view, and GIFs are not
            // skipped.
            ImageOptions options = new ImageOptions.Builder()
                    .setIgnoreGif(false)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .build();
            x.image().bind(holder.doctor_iv, docImagePath, options);
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    class DoctorHolder {
        RoundCornerImageView doctor_iv;
        TextView doctor_tv,department_tv,fee_tv,yuanjia_tv,yibao_tv,adapt_tv;
    }
}
