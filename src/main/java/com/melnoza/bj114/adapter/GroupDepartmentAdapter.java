/*
 * Lists department groups by name in a ListView and marks one selected row. Callers set the public
 * selectedPosition and refresh the list. getView then gives that row the check icon and a white
 * background, and gives every other row a hidden icon on a light grey background. Row views are
 * inflated once and reused through a holder kept in the view's tag.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.DepartmentsVO;

import java.util.List;

public class GroupDepartmentAdapter extends BaseAdapter {

    private Context mContext;
    private List<DepartmentsVO> mList;
    /**
     * Defaults to 0, so the first row starts marked; a value outside the list marks no row.
     */
    public int selectedPosition;

    public GroupDepartmentAdapter(Context context, List<DepartmentsVO> list) {
        mContext = context;
        mList = list;

    }

    @Override
    public int getCount() {
        // A null list yields an empty view rather than a crash.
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
            // Inflated without a parent, so group_item's root layout params are not applied.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.group_item,null);
            holder=new ViewHolder();
            holder.groupName=(TextView) convertView.findViewById(R.id.group_name_tv);
            holder.selected_iv=(ImageView)convertView.findViewById(R.id.selected_iv);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        DepartmentsVO e=mList.get(position);
        holder.groupName.setText(e.getDepartmentGroupName());
        // Both branches set the icon and the background, because a recycled view may still carry
        // the other state.
        if(selectedPosition==position){
            holder.selected_iv.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
        }else {
            convertView.setBackgroundColor(Color.rgb(246,246,246));
            holder.selected_iv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder{
        TextView groupName;
        ImageView selected_iv;
    }
}
