/*
 * Binds hospital search results to rows showing the 放号时间 label from getFhTime, the name, a level
 * of at most two characters, the county, a star rating with a percentage, and a picture loaded by
 * Glide.
 */
package com.melnoza.bj114.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.Hospital;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class SearchHosAdapter extends BaseQuickAdapter<Hospital, BaseViewHolder> {


    public SearchHosAdapter(int layoutResId, List<Hospital> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Hospital item) {
        helper.setText(R.id.fhTime_tv, "放号时间 " + item.getFhTime());
        helper.setText(R.id.hospitalTv, item.getName());
        String level = item.getLevelName();
        // A level longer than two characters is cut to its first two; an empty or null level shows
        // blank.
        if (!TextUtils.isEmpty(level)) {
            if (level.length() >= 2) {
                helper.setText(R.id.level_tv, level.substring(0, 2));
            } else {
                helper.setText(R.id.level_tv, level);
            }

        } else {
            helper.setText(R.id.level_tv, "");
        }
        helper.setText(R.id.county_tv, item.getCountyName());
        Float rating = item.getStar();
        MaterialRatingBar ratingBar = helper.getView(R.id.ratingbar);
        ratingBar.setRating(rating);
        // The percentage is the rating divided by 5, times 100, truncated to int, so 3.5 stars
        // shows 70%.
        double percent = rating / 5.0 * 100.0;
        helper.setText(R.id.positiveRatingTv, (int) (percent) + "%");
        // Unlike RecommendAdapter, the pic value is loaded as given, with no host prefix.
        Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.hospital_iv));
    }
}
