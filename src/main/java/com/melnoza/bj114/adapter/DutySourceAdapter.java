/*
 * Feeds a ListView with Doctor rows, optionally preceded by a single title row whose text comes
 * from the title field. showTitle drives every position mapping: getCount adds one slot,
 * getItemViewType returns TITLE only at position 0, getViewTypeCount reports two types, and
 * getItem and rowView shift doctor indices down by one. rowView inflates each row type once,
 * caches its child views in a holder stored as the view's tag, and reuses that holder for recycled
 * views. Doctor avatars are bound through xUtils image loading.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Doctor;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DutySourceAdapter extends BaseAdapter {

    /**
     * The type values 0 and 1 stay within 0 to getViewTypeCount minus one, the range ListView
     * requires for view types.
     */
    private static final int TITLE 		= 0x0; // 标题项
    private static final int DOCTORS 		= 0x1; // 医生列表
    private Context mContext;
    private List<Doctor> mList;
    /**
     * Stays false when the two-argument constructor is used, so the list then holds doctor rows
     * only.
     */
    private Boolean showTitle=false;
    /**
     * Read only when binding the title row; an empty or null title leaves whatever text that row's
     * view already shows.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Does not refresh the list itself; the new title appears the next time the title row is
     * bound.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public DutySourceAdapter(Context context, List<Doctor> list) {
        mContext = context;
        mList = list;
    }

    public DutySourceAdapter(Context context, List<Doctor> list,Boolean showTitle) {
        mContext = context;
        mList = list;
        this.showTitle=showTitle;
    }

    public DutySourceAdapter(Context context, List<Doctor> list,Boolean showTitle,String title) {
        mContext = context;
        mList = list;
        this.showTitle=showTitle;
        this.title=title;
    }


    @Override
    public int getCount() {
        // With a title row the count is doctors plus one, so 3 doctors give 4 rows; a null list
        // gives 0 in this branch.
        if(showTitle){
            if (mList != null) {
                return mList.size()+1;
            } else {
                return 0;
            }
        }else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (showTitle) {
            // The title row holds no doctor, and each doctor sits one position lower, as in getView.
            return position == 0 ? null : mList.get(position - 1);
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    @NonNull
    private View rowView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a recycled view of the same type, so the holder read from its
        // tag matches the branch taken here.
        switch (getItemViewType(position)) {
            case TITLE:
                TitleHolder holder;
                if (convertView == null) {
                    holder=new TitleHolder();
                    // Inflating against the parent with attachToRoot false keeps title_item's root
                    // layout params without adding the view to the list.
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.title_item,parent,false);
                    holder.titleTV=(TextView) convertView.findViewById(R.id.titleTV);
                    holder.iconIV=(ImageView) convertView.findViewById(R.id.icon_iv);
                    holder.lineView=convertView.findViewById(R.id.lineView);
                    convertView.setTag(holder);
                }else {
                    holder=(TitleHolder) convertView.getTag();

                }
                if(!TextUtils.isEmpty(title)){
                    holder.titleTV.setText(title);
                }

                break;

            case DOCTORS:
                DoctorHolder doctorHolder;
                if (convertView == null) {
                    // With a null parent the root layout params of doctor_item3 are not applied.
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.doctor_item3,null);
                    doctorHolder =new DoctorHolder();
                    doctorHolder.doctor_iv=(RoundCornerImageView) convertView.findViewById(R.id.doctor_iv);
                    doctorHolder.doctor_tv=(TextView) convertView.findViewById(R.id.doctor_tv);
                    doctorHolder.department_tv=(TextView) convertView.findViewById(R.id.department_tv);
                    doctorHolder.fee_tv=(TextView) convertView.findViewById(R.id.fee_tv);
                    doctorHolder.adapt_tv=(TextView) convertView.findViewById(R.id.adapt_tv);
                    doctorHolder.yuanjia_tv=(TextView) convertView.findViewById(R.id.yuanjia_tv);
                    doctorHolder.yibao_tv=(TextView) convertView.findViewById(R.id.yibao_tv);
                    // The strike-through is applied once at inflation because the holder's views
                    // are reused for later rows.
                    doctorHolder.yuanjia_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

                    convertView.setTag(doctorHolder);

                }else {
                    doctorHolder=(DoctorHolder) convertView.getTag();
                }

                Doctor e=null;
                // With a title row, position 1 maps to the first doctor at index 0.
                if(showTitle){
                    e=mList.get(position-1);
                }else{
                    e=mList.get(position);
                }

                // yibao_tv is filled with the booking count.
                doctorHolder.yibao_tv.setText("已预约："+e.getNum());
                doctorHolder.doctor_tv.setText(e.getUsername());
                doctorHolder.department_tv.setText(e.getCatname()+"·"+e.getTitle());
                doctorHolder.fee_tv.setText("￥"+e.getCost());
                doctorHolder.yuanjia_tv.setText("￥"+e.getCost2());
                doctorHolder.adapt_tv.setText(e.getAdept());

                // Options are rebuilt on each bind; GIFs are not ignored and images are
                // center-cropped to fill the round-corner view.
                ImageOptions options = new ImageOptions.Builder()
                        .setIgnoreGif(false)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                // The URL is bound to the holder's image view, so a recycled row is given the
                // current doctor's avatar.
                x.image().bind(doctorHolder.doctor_iv, e.getAvatar(), options);

                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if(showTitle){
            if(position==0){
                return TITLE;
            }
            else {
                return DOCTORS;
            }
        }else {
            return DOCTORS;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Two types only when a title row can appear; otherwise every row is a doctor row.
        if(showTitle){
            return 2;
        }else {
            return 1;
        }

    }


    /**
     * Caches the title row's views so findViewById runs once per inflated title view.
     */
    class TitleHolder {
        TextView titleTV;
        ImageView iconIV;
        View lineView;
    }


    /**
     * Caches the doctor row's views; it is filled once at inflation and read back from the tag on
     * reuse.
     */
    class DoctorHolder {
        RoundCornerImageView doctor_iv;
        TextView doctor_tv;
        TextView fee_tv,yuanjia_tv;//价钱 原价
        TextView department_tv;//类别·职称
        TextView yibao_tv;//已预约人数
        TextView adapt_tv;//特长

    }
}
