/*
 * Supplies rows to a list view from a list of Hospital records, showing each hospital's name,
 * level, county, department, release time, picture, and distance from a user position kept in lon
 * and lat. getView inflates hospital_item only when no recycled row is given, and otherwise reuses
 * the child views cached in a ViewHolder tag. The distance is worked out again on each bind, so
 * new values passed to setLon or setLat show only once rows are drawn again.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Hospital;
import com.melnoza.bj114.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 医院搜索listview适配器
 */
public class SearchHospitalAdapter extends BaseAdapter{

    public List<Hospital> localHospitalList;
    private Context mContext;
    /**
     * Used as given, with no copy; a null list makes getCount report zero rows.
     */
    private List<Hospital> mList;
    public double lon, lat;

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * lon and lat are the user's position, longitude first, matching the order used when building
     * the CommonUtils.Point in getView.
     */
    public SearchHospitalAdapter(Context context, List<Hospital> list, double lon, double lat){
        mContext = context;
        mList = list;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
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
        // Child views are looked up only on a fresh inflation; a recycled view already carries its
        // holder as its tag, set a few lines below.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hospital_item, null);
            holder = new ViewHolder();
            holder.hospitalIV = convertView.findViewById(R.id.hospital_iv);
            holder.hospitalTv = convertView.findViewById(R.id.hospitalTv);
            holder.distanceTv = convertView.findViewById(R.id.distance_tv);
            holder.levelTv = convertView.findViewById(R.id.level_tv);
            holder.countyTv = convertView.findViewById(R.id.county_tv);
            holder.departmentTv = convertView.findViewById(R.id.department_tv);
            holder.fhTv = convertView.findViewById(R.id.fhTime_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Hospital hospital = mList.get(position);
        holder.levelTv.setText(hospital.getLevelName());
        holder.hospitalTv.setText(hospital.getName());
        holder.fhTv.setText("放号时间 " + hospital.getFhTime());
        // A hospital without a latitude shows the fixed text for an unknown distance instead of
        // being parsed.
        if (TextUtils.isEmpty(hospital.getLat())) {
            holder.distanceTv.setText("未知距离");
        } else {
            double hLat = Double.parseDouble(hospital.getLat());
            double hLong = Double.parseDouble(hospital.getLng());
            // The user point goes through CommonUtils.bdEncrypt before the distance is measured;
            // Point takes longitude first while LatLng takes latitude first.
            CommonUtils.Point bdPoint = CommonUtils.bdEncrypt(new CommonUtils.Point(lon, lat));
            float distance = AMapUtils.calculateLineDistance(new LatLng(bdPoint.getLat(), bdPoint.getLon()), new LatLng(hLat, hLong));
            // calculateLineDistance gives metres, so 2345.6 m divided by 1000 and formatted with
            // one decimal becomes 2.3, shown as 距您2.3km, while 49 m still prints 0.0.
            String dist = "距您" + new DecimalFormat("######0.0").format(distance / 1000) + "km";
            holder.distanceTv.setText(dist);
        }
        holder.departmentTv.setText(hospital.getDepartmentName());
        holder.countyTv.setText(hospital.getCountyName());
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false) // 是否忽略GIF格式的图片
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) // 图片缩放模式
                .build(); // 得到ImageOptions对象
        // Loads the hospital's picture into the row's cached image view through xUtils with the
        // options built above.
        x.image().bind(holder.hospitalIV, hospital.getPic(), options);
        return convertView;
    }

    class ViewHolder {
        RoundCornerImageView hospitalIV;
        TextView hospitalTv;
        TextView distanceTv;
        TextView levelTv;
        TextView countyTv;
        TextView departmentTv;
        TextView fhTv;
    }
}
