/*
 * Shows a list of image path strings in which an entry equal to FeedBackActivity.LOCAL is drawn as
 * the add-image tile. Every other entry is loaded through Glide and shows a delete icon. Clicks on
 * the delete icon and on the image are both registered for every row, so a child-click listener
 * set on the adapter receives them.
 */
package com.melnoza.bj114.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.activity.FeedBackActivity;

import java.util.List;

public class ImageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public ImageAdapter(int layoutResId, @android.support.annotation.Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.imageView);
        // Compared by value, so any string equal to LOCAL becomes the add tile with the mipmap
        // icon and a hidden delete view.
        if(item.equals(FeedBackActivity.LOCAL)){
            Glide.with(mContext).load(R.mipmap.add).into(imageView);
            helper.setVisible(R.id.deleteIv,false);
        }else {
            Glide.with(mContext).load(item).into(imageView);
            helper.setVisible(R.id.deleteIv,true);
        }
        // Registered on every row, including the add tile, whose delete view is invisible but
        // still present in the layout.
        helper.addOnClickListener(R.id.deleteIv);
        helper.addOnClickListener(R.id.imageView);

    }
}
