/*
 * Shows hot departments as rows of an icon plus a name. getView inflates hot_department_item once
 * per recyclable view and keeps its two views in a holder stored in the tag. It then sets the
 * department name and binds the icon URL through xUtils with CENTER_INSIDE scaling, so the whole
 * icon fits inside the view without cropping.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.HotDepartment;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HotDepartmentAdapter extends BaseAdapter {

    private Context mContext;
    private List<HotDepartment> mList;

    public HotDepartmentAdapter(Context context, List<HotDepartment> list) {
        mContext = context;
        mList = list;

    }

    @Override
    public int getCount() {
        // A null list yields a count of 0, so the view shows nothing instead of failing.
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
            // Inflated without a parent, so the root layout params of hot_department_item are not
            // applied.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.hot_department_item,null);
            holder=new ViewHolder();
            holder.iconImage=(ImageView) convertView.findViewById(R.id.department_icon_iv);
            holder.titleTV=(TextView) convertView.findViewById(R.id.department_title_tv);
            convertView.setTag(holder);
        }else {
            // A recycled view already carries its holder, so its views are not looked up again.
            holder=(ViewHolder) convertView.getTag();
        }

        HotDepartment department=mList.get(position);
        holder.titleTV.setText(department.getName());

        // Options are built anew for each row, and GIFs are not ignored.
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .build();
        x.image().bind(holder.iconImage, department.getImg(), options);
        return convertView;
    }

    /**
     * Holds the icon and title views so findViewById runs once per inflated row.
     */
    class ViewHolder{
        ImageView iconImage;
        TextView titleTV;

    }
}
