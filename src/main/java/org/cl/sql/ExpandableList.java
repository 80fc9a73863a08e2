/*
 * Wraps an ExpandableListView inflated from a layout and sizes it to its content. Collapsed, the
 * list is one 30dp row high; when a group opens, it grows to fit that group's row plus its
 * children. The groups and items passed in go straight to an ExpandableListViewAdapter, which
 * callers reach through GetAdapter to change entries later. GetView returns the root view to place
 * on screen.
 */
package org.cl.sql;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 可扩展列表
 */
class ExpandableList {
    private Context context;
    private View view;
    private ExpandableListViewAdapter adapter;
    /**
     * Height of one row in pixels, converted from 30dp with the screen's display metrics so sizes
     * match across densities.
     */
    private int unitHeight;                         /* 单元格高度 */
    private ExpandableListView listView;            /* 可扩展列表 */

    /**
     * 可扩展列表
     *
     * @param context 环境
     * @param Group 分组
     * @param Content 内容
     */
    public ExpandableList(Context context, ArrayList<ExpandableListGroup> Group, ArrayList<ArrayList<ExpandableListItem>> Content) {
        this.context = context;
        unitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.context.getResources().getDisplayMetrics());
        view = View.inflate(this.context, R.layout.fragment_database_list, null);
        listView = view.findViewById(R.id.database_content_list);
        listView.setOnGroupExpandListener(
                new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Height counts the group header plus one row per child, so a group with 3
                        // children makes the list 4 × 30dp = 120dp tall.
                        int ChildNum = listView.getExpandableListAdapter().getChildrenCount(groupPosition);
                        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ChildNum + 1) * unitHeight));
                    }
                });
        listView.setOnGroupCollapseListener(
                new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        // Shrinks back to a single row whichever group was closed.
                        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unitHeight));
                    }
                });
        listView.setIndicatorBounds(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.context.getResources().getDisplayMetrics()));
        adapter = new ExpandableListViewAdapter(this.context, Group, Content);
        listView.setAdapter(adapter);
    }

    public View GetView() {
        return view;
    }

    public ExpandableListViewAdapter GetAdapter() {
        return adapter;
    }

    public ExpandableListView GetListView() {
        return listView;
    }
}
