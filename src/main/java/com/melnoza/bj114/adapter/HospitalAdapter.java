/*
 * Feeds a ListView with Hospital rows showing name, level, county, department, release time, a
 * star rating with a percentage, and a center-cropped picture. The public lon and lat fields give
 * the point that distances are measured from and are used as they are. getView converts each
 * hospital's position from Baidu coordinates before measuring the straight-line distance to it.
 * localHospitalList affects only department labelling. Each row's picture URL is completed against
 * a fixed host when needed and passed to Utils.saveHospitalUrl with the hospital name.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.android.liuzhuang.rcimageview.RoundCornerImageView;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Hospital;
import com.melnoza.bj114.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HospitalAdapter extends BaseAdapter {

    /**
     * Only its size is read, in getView; it starts empty, so no department gets the suffix unless
     * the third constructor supplies a list.
     */
    public List<Hospital> localHospitalList = new ArrayList<>();

    private Context mContext;
    private List<Hospital> mList;
    /**
     * Longitude of the reference point, 0 unless a constructor or setter sets it; a change shows
     * only after rows are bound again.
     */
    public double lon;

    public double lat;

    public HospitalAdapter(Context context, List<Hospital> list) {
        mContext = context;
        mList = list;

    }

    public HospitalAdapter(double lon, double lat, Context context, List<Hospital> list) {
        this.lon=lon;
        this.lat=lat;
        mContext = context;
        mList = list;

    }

    public HospitalAdapter(List<Hospital> localHospitalList,double lon, double lat, Context context, List<Hospital> list) {
        this.localHospitalList=localHospitalList;
        this.lon=lon;
        this.lat=lat;
        mContext = context;
        mList = list;

    }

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

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so hospital_item's root layout params are not applied.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.hospital_item,null);
            holder=new ViewHolder();
            holder.hospitalIV=(RoundCornerImageView) convertView.findViewById(R.id.hospital_iv);
            holder.hospitalTv=(TextView) convertView.findViewById(R.id.hospitalTv);
            holder.distanceTv=(TextView) convertView.findViewById(R.id.distance_tv);
            holder.levelTv=(TextView) convertView.findViewById(R.id.level_tv);
            holder.countyTv=(TextView) convertView.findViewById(R.id.county_tv);

            holder.departmentTv=(TextView) convertView.findViewById(R.id.department_tv);
            holder.fhTv = (TextView) convertView.findViewById(R.id.fhTime_tv);//放号时间
            holder.ratingbar = (MaterialRatingBar) convertView.findViewById(R.id.ratingbar);
            holder.positiveRatingTv = (TextView) convertView.findViewById(R.id.positiveRatingTv);

            convertView.setTag(holder);

        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        Hospital e=mList.get(position);

        holder.levelTv.setText(e.getLevelName());
        holder.hospitalTv.setText(e.getName());
        holder.fhTv.setText("放号时间 " + e.getFhTime());
        // Only lat is checked for emptiness here; a missing or malformed lng is left to the parse
        // and the catch below.
        if(TextUtils.isEmpty(e.getLat())){
            holder.distanceTv.setText("未知距离");
        }else {
            try {
                // A parse or conversion failure jumps to the catch, which hides the distance view
                // for this row.
                double lat2=Double.parseDouble(e.getLat());
                double lon2=Double.parseDouble(e.getLng());

                //百度坐标转高德
                CoordinateConverter converter  = new CoordinateConverter();
// 待转换坐标类型
                converter.from(CoordinateConverter.CoordType.BAIDU);
// sourceLatLng待转换坐标点 LatLng类型
                converter.coord(new LatLng(lat2,lon2));
// 执行转换操作
                LatLng desLatLng = converter.convert();

                // calculateLineDistance returns metres between the stored reference point and the
                // converted hospital position.
                float distance=AMapUtils.calculateLineDistance(new LatLng(lat, lon),desLatLng);
                // The pattern keeps one decimal place, so 1234 metres become 1.234 km and print as
                // 1.2.
                DecimalFormat df= new DecimalFormat("######0.0");
                holder.distanceTv.setText("距您"+ df.format(distance/1000f) +"km");
                // Visibility is restored here because an earlier bind of this recycled view may
                // have hidden it in the catch.
                holder.distanceTv.setVisibility(View.VISIBLE);
            }catch (Exception ex){
                holder.distanceTv.setVisibility(View.GONE);
            }
        }


        if(e.getDepartName()!=null){
            // Rows at positions below localHospitalList's size get the suffix: with 2 local
            // entries, rows 0 and 1 show the name plus 主任 and later rows show the bare name.
            if(localHospitalList.size()>position){
                holder.departmentTv.setText(e.getDepartName()+"主任");
            }else {
                holder.departmentTv.setText(e.getDepartName());
            }
        }else {
            // Falls back to departmentName when departName is null.
            holder.departmentTv.setText(e.getDepartmentName());
        }

        holder.countyTv.setText(e.getCountyName());

        String url = null;
        // A picture value containing "http" is taken as a full URL; anything else is treated as a
        // path on the image host.
        if(e.getPic().contains("http")){
            url= e.getPic();
        }else {
            url="http://img.114yygh.com/"+e.getPic();
        }
        // Called on every bind, so the URL is recorded again each time the row scrolls back into
        // view.
        Utils.saveHospitalUrl(url,e.getName());
        holder.ratingbar.setSupportProgressTintList(ColorStateList.valueOf(Color.parseColor("#ff7e28")));
        try {
            float star=e.getStar();
            holder.ratingbar.setRating(star);
            // Converts a rating out of 5 to a percentage: 4.2 gives 4.2 / 5 × 100 = 84, shown as
            // "84%".
            holder.positiveRatingTv.setText((Math.round(star/5d*100)) + "%");
        }catch (Exception ex){

        }

        // Options are rebuilt on each bind; the picture is center-cropped and GIFs are not
        // ignored.
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(holder.hospitalIV, url, options);

        return convertView;
    }

    class ViewHolder{
        RoundCornerImageView hospitalIV;
        TextView hospitalTv;
        TextView distanceTv;
        TextView levelTv;
        TextView countyTv;
        TextView departmentTv;
        TextView fhTv;
        MaterialRatingBar ratingbar;
        TextView positiveRatingTv;


    }
}
