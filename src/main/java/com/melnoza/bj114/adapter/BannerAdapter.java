/*
 * Supplies banner pages to the rollviewpager: each page is a new rounded image view, full width
 * and 100 high, which Glide fills from the BannerDTO's banner address.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnoza.bj114.bean.BannerDTO;
import com.melnoza.bj114.utils.RoundImageView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;

public class BannerAdapter extends StaticPagerAdapter {
    List<BannerDTO> list;
    Context context;

    public BannerAdapter(List<BannerDTO> list) {
        this.list = list;
    }

    public BannerAdapter(List<BannerDTO> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container, int position) {

        RoundImageView view = new RoundImageView(container.getContext());

        // The 100 is in raw pixels, not dp.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        BannerDTO dto = list.get(position);
        // Glide is bound to the stored context, which only the two-argument constructor sets.
        Glide.with(context).load(dto.getBanner()).into(view);


        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
