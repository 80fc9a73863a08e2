/*
 * Builds one child row of an expandable list from a layout holding an icon and a title. The
 * adapter returns this same view for the row and compares items by the title read back from the
 * text view.
 */
package org.cl.sql;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 表示可扩展列表的内容
 */
class ExpandableListItem {
    private Context context;
    private View view;
    private ImageView icon;
    private TextView text;

    /**
     * Leaves the icon as the layout defines it, with no image set and no tint applied here.
     */
    public ExpandableListItem(Context context, String Title) {
        this.context = context;
        view = View.inflate(this.context, R.layout.list_content_item, null);
        icon = view.findViewById(R.id.list_content_item_icon);
        text = view.findViewById(R.id.list_content_item);
        text.setText(Title);
    }

    public ExpandableListItem(Context context, String Title, @DrawableRes int ResId, int Color) {
        this.context = context;
        view = View.inflate(this.context, R.layout.list_content_item, null);
        icon = view.findViewById(R.id.list_content_item_icon);
        icon.setImageResource(ResId);
        icon.setColorFilter(Color);
        text = view.findViewById(R.id.list_content_item);
        text.setText(Title);
    }

    public View GetView() {
        return view;
    }

    public String GetTitle() {
        return text.getText().toString();
    }
}
