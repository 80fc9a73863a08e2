/*
 * Adapter that shows each ListItem in a list view.
 */
package org.cl.sql;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class DataBaseListAdapter extends ArrayAdapter
{
    public DataBaseListAdapter(Context context, int res, List<ListItem> list)
    {
        super(context, res, list);
    }

    @Override
    public View getView(int position, View v, ViewGroup group)
    {
        ListItem item = (ListItem)getItem(position);
        return item.GetItemView();
    }
}
