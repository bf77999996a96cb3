/*
 * Binds order comments into a BaseQuickAdapter list, copying each OrderCommentDO's patient name,
 * creation time and content into commenterTv, commentTimeTv and contentTv of the row layout passed
 * to the constructor.
 */
package com.melnoza.bj114.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.OrderCommentDO;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<OrderCommentDO, BaseViewHolder> {


    public CommentAdapter(int layoutResId, List<OrderCommentDO> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderCommentDO ocdo) {
        holder.setText(R.id.commenterTv,ocdo.getPatientName());
        holder.setText(R.id.commentTimeTv,ocdo.getCreatedAt());
        holder.setText(R.id.contentTv,ocdo.getContent());
    }


}
