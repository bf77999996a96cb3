/*
 * Groups and children share one row layout and one ViewHolder, both built by holder(). The two
 * view methods differ only in the text, the background (light grey for a group, white for a child)
 * and whether the selected_iv mark shows. Counts and items are read from the list on every call,
 * each child coming from its group's getStandardDepartments(). Expansion runs through
 * onGroupExpanded, which keeps the base behaviour and then passes the group position to the
 * listener, if one is set.
 */
package com.melnoza.bj114.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoza.bj114.R;
import com.melnoza.bj114.bean.GroupDepartment;
import com.melnoza.bj114.bean.StandardDepartment;

import java.util.List;

/**
 * Department groups with their departments as children, both on group_item rows. It keeps the
 * caller's list, so the caller fills it and calls notifyDataSetChanged. An expanded group shows
 * its selected_iv mark and is reported to the listener.
 */
public class NormalExpandableListAdapter extends BaseExpandableListAdapter {

    private List<GroupDepartment> mList;
    /**
     * Optional; while it is null, expansions are not reported.
     */
    private onGroupExpandedListener mOnGroupExpandedListener;

    public NormalExpandableListAdapter(List<GroupDepartment> list) {
        mList = list;
    }

    public void setOnGroupExpandedListener(onGroupExpandedListener listener) {
        mOnGroupExpandedListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's getStandardDepartments() must return a list; an empty list gives a group with
        // no children.
        return mList.get(groupPosition).getStandardDepartments().size();
    }

    @Override
    public GroupDepartment getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public StandardDepartment getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getStandardDepartments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group; they are only positions, which hasStableIds
        // reports by returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = holder(convertView, parent);
        holder.name.setText(getGroup(groupPosition).getStandardDepartmentGroupName());
        // Set on every bind rather than once at inflation, so a reused row always takes the group
        // colour.
        holder.view.setBackgroundColor(Color.rgb(246, 246, 246));
        // INVISIBLE rather than GONE, so the mark keeps its space in the layout whether the group
        // is open or closed.
        holder.mark.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);
        return holder.view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = holder(convertView, parent);
        holder.name.setText(getChild(groupPosition, childPosition).getStandardDepartmentName());
        holder.view.setBackgroundColor(Color.WHITE);
        // A child never shows the mark; it is reset because a reused row may have shown it.
        holder.mark.setVisibility(View.INVISIBLE);
        return holder.view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets ExpandableListView deliver clicks on every child.
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (mOnGroupExpandedListener != null) {
            mOnGroupExpandedListener.onGroupExpanded(groupPosition);
        }
    }

    /**
     * Reuses the holder tagged on convertView, which is cast without a check and so must have come
     * from this method. Otherwise it inflates group_item with attachToRoot false, so the parent's
     * layout params apply but the row is not added, then tags the new view with its holder.
     */
    private ViewHolder holder(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = new ViewHolder();
        holder.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
        holder.name = (TextView) holder.view.findViewById(R.id.group_name_tv);
        holder.mark = (ImageView) holder.view.findViewById(R.id.selected_iv);
        holder.view.setTag(holder);
        return holder;
    }

    class ViewHolder {
        /**
         * The row's root view, which both view methods return.
         */
        View view;
        TextView name;
        ImageView mark;
    }
}
