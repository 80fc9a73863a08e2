/*
 * Feeds an ExpandableListView from two parallel lists: groupList holds the headers and itemList
 * the child rows, so the group at index i owns the item list at the same index. The add and remove
 * methods edit these lists in place. The list view reads them through the getter overrides, which
 * hand back the views each group and item built for itself rather than inflating new ones.
 */
package org.cl.sql;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    private ArrayList<ExpandableListGroup> groupList;
    private ArrayList<ArrayList<ExpandableListItem>> itemList;
    /**
     * Indent step in pixels, from 15dp; child rows are padded by three steps.
     */
    private int retract;

    public ExpandableListViewAdapter(Context context, ArrayList<ExpandableListGroup> GroupList, ArrayList<ArrayList<ExpandableListItem>> ItemList) {
        retract = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        groupList = GroupList;
        itemList = ItemList;
    }

    /**
     * Judge whether the item exists
     *
     * @param groupPosition The position of group
     * @param title The title of item
     * @return If the item exists, return true, else return false
     */
    public boolean IsExistItem(int groupPosition, String title) {
        // With no item lists yet, no group can hold the title; otherwise groupPosition must be a
        // valid index or get throws.
        if (itemList.isEmpty())
            return false;
        for (ExpandableListItem item : itemList.get(groupPosition))
            if (item.GetTitle().equals(title))
                return true;
        return false;
    }

    /**
     * Judge whether the group exists
     *
     * @param groupTitle The title of group
     * @return If the group exists, return true, else return false
     */
    public boolean IsExistGroup(String groupTitle) {
        if (groupList.isEmpty())
            return false;
        for (ExpandableListGroup group : groupList)
            if (group.GetTitle().equals(groupTitle))
                return true;
        return false;
    }

    /**
     * Add group and item
     *
     * @param group Added group
     * @param itemSet Added item
     */
    public void Add(ExpandableListGroup group, ArrayList<ExpandableListItem> itemSet) {
        // ExpandableListGroup does not override equals, so this matches only the same instance,
        // not another group with an equal title.
        for (ExpandableListGroup g : groupList)
            if (g.equals(group)) {
                // If the group is known but no item lists exist, the set is appended as the first
                // list; otherwise the items join the end of that group's list.
                if (itemList.isEmpty())
                    itemList.add(itemSet);
                else
                    itemList.get(groupList.indexOf(g)).addAll(itemSet);
                return;
            }
        // For an unknown group, the header and its items are appended together so both lists keep
        // the same index.
        groupList.add(group);
        itemList.add(itemSet);
    }

    /**
     * Returns true only if at least one of the given items was in that group's list; an unknown
     * group returns false.
     */
    public boolean Remove(ExpandableListGroup group, ArrayList<ExpandableListItem> items) {
        for (ExpandableListGroup g : groupList)
            if (g.equals(group))
                return itemList.get(groupList.indexOf(g)).removeAll(items);
        return false;
    }

    public boolean Remove(ExpandableListGroup group, ExpandableListItem item) {
        for (ExpandableListGroup g : groupList)
            if (g.equals(group))
                return itemList.get(groupList.indexOf(g)).remove(item);
        return false;
    }

    public boolean RemoveByTitle(int groupPosition, String title) {
        // Removes only the first item whose title matches; returning right after the removal ends
        // the loop before the changed list is iterated again.
        for (ExpandableListItem x : itemList.get(groupPosition))
            if (x.GetTitle().equals(title))
                return itemList.get(groupPosition).remove(x);
        return false;
    }

    public boolean RemoveGroup(ExpandableListGroup group) {
        for (ExpandableListGroup g : groupList)
            if (g.equals(group)) {
                // remove by index so groups and their item lists stay aligned
                int index = groupList.indexOf(g);
                itemList.remove(index);
                groupList.remove(index);
                return true;
            }
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // Ignores the recycled view and returns the item's own view each time, padded by 3 × 15dp
        // = 45dp so children sit to the right of the 30dp group indent.
        itemList.get(groupPosition).get(childPosition).GetView().setPadding(retract * 2 + retract, 0, 0, 0);
        return itemList.get(groupPosition).get(childPosition).GetView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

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
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and repeat across groups, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        return groupList.get(groupPosition).GetView();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
