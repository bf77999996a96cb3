/*
 * Each row is inflated once and its three views are cached in a ViewHolder stored as the view's
 * tag, so a recycled row only rebinds. Binding loads the photo address through Glide, sets the
 * title as is, and turns the HTML content into plain trimmed text.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.News;

import java.util.List;

/**
 * ListView adapter for News rows on R.layout.news: photo, title and HTML content. It keeps the
 * caller's list, so the caller changes the list and calls notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {

    private Context mContext;
    private List<News> mList;

    public NewsAdapter(Context context, List<News> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // News item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the holder is built here and
        // stored as the tag that the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news, parent, false);
            holder = new ViewHolder();
            holder.newsIv = (ImageView) convertView.findViewById(R.id.news_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.news_title_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.news_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = mList.get(position);
        // Glide ties the load to mContext's lifecycle and, on a reused row, replaces any load
        // still pending for the same ImageView.
        Glide.with(mContext).load(news.getPhoto()).into(holder.newsIv);
        holder.titleTv.setText(news.getTitle());
        // toString drops the styling Html.fromHtml produced, and trim removes the surrounding
        // whitespace, such as the line breaks a closing paragraph leaves.
        holder.contentTv.setText(Html.fromHtml(news.getContent()).toString().trim());
        return convertView;
    }

    class ViewHolder {
        ImageView newsIv;
        TextView titleTv;
        TextView contentTv;
    }
}
