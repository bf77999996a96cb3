/*
 * Binds each GlHosResult.Cat to a row through BaseQuickAdapter, which inflates the layout passed
 * to the constructor and calls convert once per item to put the category name into tv_tab_title.
 */
package com.melnoza.bj114.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.datamodel.GlHosResult;

import java.util.List;

public class TabAdapter  extends BaseQuickAdapter<GlHosResult.Cat,BaseViewHolder>{
    public TabAdapter(int layoutResId, List<GlHosResult.Cat> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GlHosResult.Cat item) {
        holder.setText(R.id.tv_tab_title,item.getCatname());

    }
}
