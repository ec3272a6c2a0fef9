/*
 * Adapts a list of group titles and a map from each title to its child lines for an
 * ExpandableListView. Children are found by looking the group's text up in the map, so groups with
 * equal titles share one child list. Group and child rows each inflate their own layout and show
 * one text.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norribex.vantagemdm.kiosk.R;

import java.util.HashMap;
import java.util.List;

/**
 * Groups (e.g. FAQ questions) that expand to their children (the answers).
 */
public class GroupedListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> groups;
    private final HashMap<String, List<String>> children;

    public GroupedListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> list = children.get(groups.get(groupPosition));
        // A title absent from the map counts as zero children, so that group expands to nothing.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is returned, so children of different groups share ids;
        // hasStableIds false tells the list not to rely on ids across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.grouped_list_group, parent, false);
        ((TextView) row.findViewById(R.id.grouped_list_group_title)).setText(getGroup(groupPosition));
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.grouped_list_child, parent, false);
        ((TextView) row.findViewById(R.id.grouped_list_child_text)).setText(getChild(groupPosition, childPosition));
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True lets child rows receive clicks.
        return true;
    }
}
