/*
 * Feeds a multi-type hospital list. TITLE rows use a header layout and bind nothing, while ITEM
 * rows show name, level, distance, county, department, star rating with a percentage, and a
 * picture. The distance is measured from the lon/lat pair given through the setters, and both
 * fields hold 0.0 until those setters are called.
 */
package com.melnoza.bj114.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Hospital;
import com.melnoza.bj114.utils.CommonUtils;
import com.melnoza.bj114.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RecommendAdapter extends BaseMultiItemQuickAdapter<Hospital, BaseViewHolder> {

    private double lon;
    private double lat;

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
     * Registers one layout for each of the two item types; the library picks the layout for each
     * row from the Hospital item's type.
     */
    public RecommendAdapter(List data) {
        super(data);
        addItemType(Hospital.TITLE, R.layout.hospital_title_view);
        addItemType(Hospital.ITEM, R.layout.hospital_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Hospital item) {
        LogUtil.i("" + helper.getItemViewType());
        switch (helper.getItemViewType()) {
            case Hospital.TITLE:
                break;
            case Hospital.ITEM:
                helper.setText(R.id.hospitalTv, item.getName());
                String level = item.getLevelName();
                if (!TextUtils.isEmpty(level)) {
                    // The level label keeps at most two characters, so 三级甲等 becomes 三级; an empty
                    // or null level gives a blank label.
                    if (level.length() >= 2) {
                        helper.setText(R.id.level_tv, level.substring(0, 2));
                    } else {
                        helper.setText(R.id.level_tv, level);
                    }

                } else {
                    helper.setText(R.id.level_tv, "");
                }
                if(TextUtils.isEmpty(item.getLat())){
                    helper.setText(R.id.distance_tv, "未知距离");
                } else {
                    double lat2 = Double.parseDouble(item.getLat());
                    double lng2 = Double.parseDouble(item.getLng());
                    // The stored position passes through CommonUtils.bdEncrypt before
                    // AMapUtils.calculateLineDistance measures the straight line to the hospital
                    // in metres. Point takes lon first and LatLng takes lat first. The result is
                    // divided by 1000 and formatted to one decimal, so 2380 m shows as 距您2.4km.
                    CommonUtils.Point point = CommonUtils.bdEncrypt(new CommonUtils.Point(lon, lat));
                    float distance = AMapUtils.calculateLineDistance(new LatLng(point.getLat(), point.getLon()), new LatLng(lat2, lng2));
                    helper.setText(R.id.distance_tv, "距您" + new DecimalFormat("######0.0").format(distance / 1000) + "km");
                }
                helper.setText(R.id.county_tv, item.getCountyName());
                helper.setText(R.id.department_tv, item.getDepartmentName());
                Float rating = item.getStar();
                MaterialRatingBar ratingBar = helper.getView(R.id.ratingbar);
                ratingBar.setRating(rating);
                // The star rating out of 5 becomes a percentage, and the int cast truncates it:
                // 4.5 gives 90%.
                double percent = rating / 5.0 * 100.0;
                helper.setText(R.id.positiveRatingTv, (int) (percent) + "%");
                String url = "";
                // Picture paths that contain http are used as they are; any other path is appended
                // to Constants.HOST114.
                if (item.getPic().contains("http")) {
                    url = item.getPic();
                } else {
                    url = Constants.HOST114 + item.getPic();
                }
                // Keeps GIF support on and centre-crops the picture into the view.
                ImageOptions options = new ImageOptions.Builder()
                        .setIgnoreGif(false)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                ImageView iv = helper.getView(R.id.hospital_iv);
                x.image().bind(iv, url, options);
                break;
        }
    }
}
