/*
 * Backs an expandable list whose groups and children each supply their own ready-made view. Two
 * parallel lists hold the data: group i in groupList owns the child list at itemList index i. Add,
 * Remove and RemoveGroup keep those indexes aligned, and the overridden adapter methods read the
 * lists by position. Both lists are the caller's own objects, not copies, so changes made here are
 * seen by the caller and the other way round.
 */
package org.cl.sql;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

//不带子列表的ExpandableListView的适配器的可嵌套ExpandableListView适配器
class NestedExpandableListViewAdapter extends BaseExpandableListAdapter {

    private ArrayList<ExpandableListGroup> groupList;
    private ArrayList<ArrayList<ExpandableList>> itemList;
    private int retract;

    public NestedExpandableListViewAdapter(Context context, ArrayList<ExpandableListGroup> groupList, ArrayList<ArrayList<ExpandableList>> itemList) {
        DisplayMetrics metrics=context.getResources().getDisplayMetrics();
        // applyDimension converts 15dp to pixels for this screen, for example 15 × 2.0 density =
        // 30 px, and the result is used as the child indent.
        this.retract = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics); //以15dp为单位
        this.groupList=groupList;
        this.itemList=itemList;
    }

    public void Clear(){
        this.groupList.clear();
        this.itemList.clear();
    }

    public void Add(ExpandableListGroup group, ArrayList<ExpandableList> item){
        // Groups are matched with equals, and a match merges the new children into that group's
        // existing list instead of adding a second group.
        for(ExpandableListGroup e:groupList){
            if (!e.equals(group)){
                continue;
            }
            // While there are no child lists yet, the items are appended as a new list rather than
            // merged.
            if (itemList.isEmpty()){
                itemList.add(item);
            }else {
                itemList.get(groupList.indexOf(e)).addAll(item);
            }
            return;
        }

        groupList.add(group);
        itemList.add(item);
    }

    public boolean Remove(ExpandableListGroup group, ArrayList<ExpandableList> item){
        for(ExpandableListGroup e:groupList){
            if (!e.equals(group)){
                continue;
            }

            // removeAll drops every child equal to any given item and returns true only if the
            // list changed.
            return itemList.get(groupList.indexOf(e)).removeAll(item);
        }

        return false;
    }

    public boolean RemoveGroup(ExpandableListGroup group){
        for(ExpandableListGroup e:groupList){
            if (!e.equals(group)){
                continue;
            }

            // The same index is removed from both lists so the remaining groups stay paired with
            // their children.
            int index=groupList.indexOf(e);
            itemList.remove(index);
            groupList.remove(index);
            return true;
        }

        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) { return childPosition; }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child's own view is returned with the indent set and convertView ignored, so each
        // child keeps one view instance.
        itemList.get(groupPosition).get(childPosition).GetView().setPadding(retract,0,0,0);
        return itemList.get(groupPosition).get(childPosition).GetView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return groupList.get(groupPosition).GetView();
    }

    @Override
    public boolean hasStableIds() { return false; }
}
