/*
 * Feeds TableItem cells to an ArrayAdapter and keeps the same list it was given, so callers can
 * reach cells directly by index.
 */
package org.cl.sql;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

//表格组件适配器
class TableItemAdapter extends ArrayAdapter {
    //网格项列表
    private ArrayList<TableItem> itemList;

    public TableItemAdapter(@NonNull Context context, int resource, @NonNull ArrayList<TableItem> items) {
        super(context, resource, items);
        itemList = items;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TableItem item = (TableItem) getItem(position);
        // Returns the cell's own view and ignores convertView, so each item keeps one view holding
        // its text and selection color.
        return item.GetView();
    }

    //获取item列表
    public ArrayList<TableItem> GetItemList() {
        return itemList;
    }

    public TableItem GetItemByPosition(int index) {//index < GetCount();
        return itemList.get(index);
    }
}
