/*
 * Builds and updates one row view for a saved connection. The constructor copies the given
 * connection details into this object, inflates the row layout and fills in the name and type
 * lines. SetState later recolours the icon and the state label. The owner takes the row through
 * GetItemView and reads the state back with GetConnectState.
 */
package org.cl.sql;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ListItem extends ConnectInfo
{
    /**
     * Starts as Unknown and changes only through SetState; this field, not the copied connection
     * data, decides the row's colours.
     */
    private ConnectState connectState = ConnectState.Unknown;
    private View item;
    private ImageView icon;
    private TextView stateTextView;
    private TextView nameTextView;
    private Context currentContext;
    /**
     * Label prefix; the constructor appends the connection type's toString() once, so the type
     * line reads this prefix followed by that text.
     */
    private String typeString = "连接类型:";

    /**
     * Returns without touching the views when the state is unchanged. Otherwise OK paints the icon
     * tint, text colour and label green, Fail paints them red and Unknown gray.
     */
    public void SetState(ConnectState connectState) {
        if (this.connectState != connectState)
        {
            this.connectState = connectState;
            int color_green = currentContext.getResources().getColor(android.R.color.holo_green_light);
            int color_red = currentContext.getResources().getColor(android.R.color.holo_red_light);
            int color_gray = currentContext.getResources().getColor(android.R.color.darker_gray);
            switch (connectState)
            {
                case OK:
                    icon.setColorFilter(color_green);
                    stateTextView.setTextColor(color_green);
                    stateTextView.setText(currentContext.getString(R.string.connect_ok));
                    break;
                case Fail:
                    icon.setColorFilter(color_red);
                    stateTextView.setTextColor(color_red);
                    stateTextView.setText(currentContext.getString(R.string.connect_fail));
                    break;
                case Unknown:
                    icon.setColorFilter(color_gray);
                    stateTextView.setTextColor(color_gray);
                    stateTextView.setText(currentContext.getString(R.string.connect_unknown));
                    break;
            }
        }
    }

    public ConnectState GetConnectState()
    {
        return connectState;
    }

    public ImageView GetImg() {
        return icon;
    }

    public String GetTitle() {
        return nameTextView.getText().toString();
    }

    public View GetItemView() {
        return item;
    }

    public ListItem(Context context, ConnectInfo connectInfo) {
        super();
        currentContext = context;
        // Copy runs first because connectType and connectName are read right after it.
        Copy(connectInfo);
        typeString += connectType.toString();
        // Inflated with no parent, so the row stands alone until GetItemView hands it to whatever
        // list shows it.
        item = LayoutInflater.from(context).inflate(R.layout.base_child_list_layout, null);
        icon = item.findViewById(R.id.connectIcon);
        stateTextView = item.findViewById(R.id.connectState);
        nameTextView = item.findViewById(R.id.connectTitle);
        nameTextView.setText(connectName);
        ((TextView)item.findViewById(R.id.connectType)).setText(typeString);
        int color_green = context.getResources().getColor(android.R.color.holo_green_light);
        int color_red = context.getResources().getColor(android.R.color.holo_red_light);
        int color_gray = context.getResources().getColor(android.R.color.darker_gray);
        // connectState here is this class's own field, still Unknown from its initializer, so a
        // new row always starts gray with the unknown label.
        switch (connectState)
        {
            case OK:
                icon.setColorFilter(color_green);
                stateTextView.setTextColor(color_green);
                stateTextView.setText(context.getString(R.string.connect_ok));
                break;
            case Fail:
                icon.setColorFilter(color_red);
                stateTextView.setTextColor(color_red);
                stateTextView.setText(context.getString(R.string.connect_fail));
                break;
            case Unknown:
                icon.setColorFilter(color_gray);
                stateTextView.setTextColor(color_gray);
                stateTextView.setText(context.getString(R.string.connect_unknown));
                break;
        }
    }
}
