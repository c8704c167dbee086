package com.melmero.trendsave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melmero.trendsave.model.Category;

import java.util.List;
import java.util.Map;

/**
 * Category groups, each expanding to its subcategories (looked up by the group's name).
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<Category> groups;
    private final Map<String, List<Category.SubCategotry>> children;

    public ExpandableAdapter(Context ctx, List<Category> groups, Map<String, List<Category.SubCategotry>> children) {
        this.inflater = LayoutInflater.from(ctx);
        this.groups = groups;
        this.children = children;
    }

    private List<Category.SubCategotry> childList(int groupPosition) {
        return children.get(groups.get(groupPosition).getName());
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Category.SubCategotry> list = childList(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView v = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        v.setText(groups.get(groupPosition).getName());
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView v = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        v.setText(childList(groupPosition).get(childPosition).getName());
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
