/*
 * Builds the header row for one group of an expandable list from a layout, with a tinted icon and
 * a title. The adapter shows this view as it is and matches groups by the title read back from the
 * text view.
 */
package org.cl.sql;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 可扩展列表的分组
 */
class ExpandableListGroup {
    private Context context;
    private View view;
    private ImageView icon;
    private TextView text;

    public ExpandableListGroup(Context context, String Title, @DrawableRes int ResId, int Color) {
        this.context = context;
        view = View.inflate(this.context, R.layout.list_group_item, null);
        // Indents the whole row by 30dp, converted to pixels, leaving room for the list's expand
        // indicator, which is drawn from 0 to 30dp.
        view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()), 0, 0, 0);
        icon = view.findViewById(R.id.list_group_item_icon);
        icon.setImageResource(ResId);
        icon.setColorFilter(Color);
        text = view.findViewById(R.id.list_group_item);
        text.setText(Title);
    }

    public View GetView() {
        return view;
    }

    public String GetTitle() {
        return text.getText().toString();
    }
}
