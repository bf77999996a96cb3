package com.melnoza.bj114.adapter;

import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.News;

import java.util.List;

public class News2Adapter extends BaseQuickAdapter<News, BaseViewHolder> {
    public News2Adapter(int layoutResId, List<News> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, News item) {
        // Glide loads the photo into this row's image view using the adapter's context.
        Glide.with(mContext).load(item.getPhoto()).into((ImageView) helper.getView(R.id.news_iv));
        helper.setText(R.id.news_title_tv, item.getTitle());
        // Content holds HTML, so it is rendered as text instead of showing raw tags; the paragraphs'
        // trailing breaks are trimmed, or the two-line summary ends in a false ellipsis.
        helper.setText(R.id.news_content_tv, Html.fromHtml(item.getContent()).toString().trim());
    }
}
