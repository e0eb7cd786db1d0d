/*
 * Feeds an ExpandableListView from two collections: the list of group names sets the order and
 * count of the groups, and the map from group name to its functions gives each group's children.
 * Each child lookup first turns the group position into a name through the list, then indexes that
 * name's list in the map. Group rows use the platform's one-line expandable item layout and show
 * the name. Child rows use the two-line item layout and show the function's name above its keys.
 * Ids are plain positions, so they are reported as unstable.
 */
package com.cytetor.displayfusionremote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cytetor.displayfusionremote.common.datamodels.FunctionModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the functions of a PC grouped by their group, in the order given.
 */
public class FunctionModelExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Each name here must be a key in functions; its index is the group position the list view
     * asks for.
     */
    private final ArrayList<String> groups;
    /**
     * Lists are looked up by group name, so a group's children keep the order they were added in.
     */
    private final LinkedHashMap<String, ArrayList<FunctionModel>> functions;

    public FunctionModelExpandableListAdapter(Context context, ArrayList<String> groups, LinkedHashMap<String, ArrayList<FunctionModel>> functions) {
        this.context = context;
        this.groups = groups;
        this.functions = functions;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group position to name to list, e.g. position 0 to the first name in groups to that
        // name's functions.
        return functions.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return functions.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions change when the data changes, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only unique within one group, since the same child position repeats in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled row is only relabelled; the layout is inflated only when the list has none to
        // reuse.
        if (view == null) {
            // The parent supplies the layout parameters, but attach is false because the list view
            // adds the row itself.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Reuses getChild, so group and child positions are resolved the same way for lookups and
        // for drawing.
        FunctionModel function = (FunctionModel) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(function.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(function.getKeys());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets a tap on a function row reach the list's child-click handling.
        return true;
    }
}
