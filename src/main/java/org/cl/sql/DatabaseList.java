/*
 * Shows database connections in a ListView inside MainActivity and sends user actions on them to
 * the connect manager. The ListItem entries live in itemList and are shown through the adapter. A
 * tap connects the item when its state is not OK, and otherwise opens its database view. A long
 * press stores the pressed item in currentSelectedItem. The context menu then reads that field to
 * choose between open/close and connect, and clears it.
 */
package org.cl.sql;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class DatabaseList {

    private Context currentContext;

    private int resourceId =0;
    private ArrayList<ListItem> itemList;
    private DataBaseListAdapter adapter;

    private ListView listView;

    public DatabaseList(Context context,int listId){
        resourceId=listId;
        itemList=new ArrayList<>();
        currentContext =context;
        adapter =new DataBaseListAdapter(context,R.layout.base_child_list_layout,itemList);

        // The context must be a MainActivity whose layout holds a ListView with listId, or the
        // cast or setAdapter fails.
        listView=((MainActivity)context).findViewById(resourceId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem listItemCurrent=(ListItem) parent.getAdapter().getItem(position);

                //打开数据库
                ConnectManager.DatabaseConnect connect=((MainActivity)context).GetConnectManager().GetConnectByItem(listItemCurrent);
                // Every state other than OK, not just a failed one, leads to a new connect
                // attempt.
                if(connect.GetConnectState()!=ConnectState.OK){
                    connect.Connect();
                }else{
                    connect.GotoDatabaseView();
                }

            }
        });

        //为每个子项加上上下文功能菜单
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This is null when no long press has stored an item, so the menu falls back to
                // offering connect.
                if (currentSelectedItem!=null) {
                    if(currentSelectedItem.GetConnectState()== ConnectState.OK) {
                        // Each menu item id is its string resource id, so a menu handler can match
                        // the choice by that id.
                        menu.add(0, R.string.open_connect, 0, currentContext.getString(R.string.open_connect));
                        menu.add(0, R.string.close_connect, 0, currentContext.getString(R.string.close_connect));
                    }else{
                        menu.add(0, R.string.connect, 0, currentContext.getString(R.string.connect));

                    }
                    // The field is cleared so a later menu does not reuse an item from an earlier
                    // long press.
                    currentSelectedItem=null;
                }else{

                    menu.add(0, R.string.connect, 0, currentContext.getString(R.string.connect));
                }
                menu.add(0, R.string.delete_connect, 0, currentContext.getString(R.string.delete_connect));
                menu.add(0, R.string.connect_log, 0, currentContext.getString(R.string.connect_log));
                menu.add(0, R.string.clear_log, 0, currentContext.getString(R.string.clear_log));
                menu.add(0, R.string.edit_connect, 0, currentContext.getString(R.string.edit_connect));



            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedItem=((MainActivity)context).GetConnectManager().GetItemByView(view);
                // Returning false does not consume the long press, so the context menu is still
                // built afterwards.
                return false;
            }
        });
    }

    public void AddItem(ListItem item){
        adapter.add(item);
    }
    public void DeleteItem(ListItem item){
        adapter.remove(item);
    }

    /**
     * Matches on the connectTitle text, so the view must contain that TextView. If several items
     * share a title, the last match wins; if none match, null is returned.
     */
    public ListItem GetItemByView(View view){
        ListItem currentItem=null;
        String str=((TextView)view.findViewById(R.id.connectTitle)).getText().toString();
        for (ListItem i:itemList
                ) {
            TextView tv=i.GetItemView().findViewById(R.id.connectTitle);
           if(str.equals(tv.getText().toString()))
               currentItem=i;
        }
        return currentItem;
    }

    /**
     * Written by the long-click listener and read, then cleared, by the context-menu listener.
     */
    private ListItem currentSelectedItem=null;

}
