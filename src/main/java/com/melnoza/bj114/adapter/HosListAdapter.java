/*
 * Binds each HosBean to a hospital row through BaseQuickAdapter, filling name, level, booking
 * count, distance with a km suffix, an optional tag, an insurance badge, a hot-department name and
 * a Glide-loaded logo.
 */
package com.melnoza.bj114.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.HosBean;

import java.util.List;

public class HosListAdapter extends BaseQuickAdapter<HosBean,BaseViewHolder> {
    public HosListAdapter(int layoutResId, List<HosBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HosBean item) {
        helper.setText(R.id.tv_hos_name,item.getHospitalname())
                .setText(R.id.tv_level,item.getLevelName())
                .setText(R.id.tv_num,"已预约"+item.getNum()+"人");

        // The distance is printed as given with "km" appended, so 2.5 becomes "2.5km".
        helper.setText(R.id.tv_distance,item.getDistance()+"km");
        // An empty or null tag hides the tag view; otherwise its text is shown.
        if(TextUtils.isEmpty(item.getTag())){
            helper.setGone(R.id.tv_tag ,false);
        }else {
            helper.setGone(R.id.tv_tag ,true);
            helper.setText(R.id.tv_tag,item.getTag());
        }
        // The badge is shown only when yibao is exactly "1" and hidden for any other value.
        if (item.getYibao().equals("1")){
            helper.setGone(R.id.tv_yibao,true);
        }else {
            helper.setGone(R.id.tv_yibao,false);
        }

        helper.setText(R.id.tv_cat_2,item.getHotcatname());

        Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.iv_hos_logo));
    }
}
