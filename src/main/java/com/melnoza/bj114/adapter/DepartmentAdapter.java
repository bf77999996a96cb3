/*
 * Lists department names, one text view per row, recycling rows through a ViewHolder stored in the
 * view tag.
 */
package com.melnoza.bj114.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.DepartmentsVO;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Public so callers can swap the list. getCount treats null as empty, but getItem and getView
     * expect a non-null list.
     */
    public List<DepartmentsVO.Department> mList;

    public DepartmentAdapter(Context context, List<DepartmentsVO.Department> list) {
        super();
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so the adapter can be attached before the departments arrive.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every department reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item, null);
            holder = new ViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name_tv);
            // The white background is set only when a row is first inflated; recycled rows keep
            // it.
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DepartmentsVO.Department department = mList.get(position);
        holder.groupName.setText(department.getDepartmentName());

        return convertView;
    }

    class ViewHolder {
        TextView groupName;
    }


}
