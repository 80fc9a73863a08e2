/*
 * Wraps one table cell as a TextView inflated from table_item_layout: the two-argument constructor
 * makes a data cell, the three-argument one a column-name cell with its own text color. Selection
 * only swaps the background between a light blue and transparent, and IsColumnName lets callers
 * tell header cells apart.
 */
package org.cl.sql;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

//表格单元格
class TableItem {
    private TextView view;
    private int selectColor = Color.argb(255, 179, 228, 255);
    private int noFocusColor = Color.TRANSPARENT;
    private boolean isColumnName = false;

    public TableItem(Context context, String text) {
        View baseItem = View.inflate(context, R.layout.table_item_layout, null);
        view = baseItem.findViewById(R.id.grid_item_text);
        view.setText(text);
    }

    public TableItem(Context context, String columnName, int nameColor) {
        isColumnName = true;
        View baseItem = View.inflate(context, R.layout.table_item_layout, null);
        view = baseItem.findViewById(R.id.grid_item_text);
        // nameColor is a color resource id, resolved through the context.
        view.setTextColor(context.getColor(nameColor));
        view.setText(columnName);
    }

    //获取代表View
    public View GetView() {
        return view;
    }

    //获取文本内容
    public String GetText() {
        return view.getText().toString();
    }

    //选择
    public void SetBackgroundColor(boolean flag) {
        if (flag) {
            view.setBackgroundColor(selectColor);
        } else {
            view.setBackgroundColor(noFocusColor);
        }
    }

    //是否是字段名
    public boolean IsColumnName() {
        return isColumnName;
    }
}
