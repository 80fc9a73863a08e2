/*
 * Shows the databases reachable through one connection as a two-level expandable list, and lets
 * the user open, create and drop tables and views. After the view is inflated and the activity is
 * attached, Init picks a DatabaseOperation for the connection type, opens it and calls
 * LoadListView. LoadListView builds one group per database, whose two children are nested lists of
 * tables and of views. A click on a nested row opens a DataTableFragment for that name and
 * remembers the row, so a later SetItemDelete(true) makes onHiddenChanged drop it once this
 * fragment is shown again. Long-press menu items route to AddTable, DeleteTable, AddView and
 * DeleteView, each of which changes the database before updating the nested list; the connection
 * is closed in onDestroyView.
 */
package org.cl.sql;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/********************************************************************
 * function : Database list fragment
 ********************************************************************/

public class DatabaseListFragment extends Fragment
{
    /**
     * Set in onActivityCreated just before Init runs; every method that builds dialogs, toasts or
     * list items reads it, so none of them may run before that callback.
     */
    private DatabaseActivity activity;

    /**
     * Top-level list looked up in the inflated layout; its groups are databases, and each group's
     * children are nested ExpandableList objects.
     */
    private ExpandableListView  listView;
    /**
     * Backs listView. AddTable and DeleteTable read child 0 of a database group as its table list,
     * and AddView and DeleteView read child 1 as its view list.
     */
    private NestedExpandableListViewAdapter adapter;

    /**
     * Both fields are reassigned for every database in LoadListView, so after loading they refer
     * only to the last database's lists; listeners and edit methods reach the right list through
     * the clicked parent or through adapter.getChild instead.
     */
    private ExpandableList dbTable;
    private ExpandableList dbView;

    /**
     * Must be set through SetConnectInfo before onActivityCreated, because Init reads its
     * connectType straight away.
     */
    private ConnectInfo info;

    /**
     * Created in Init from info.connectType; every listing, create, drop and close call in this
     * fragment goes through it.
     */
    private DatabaseOperation dbOperation;

    /**
     * Radio-button selection shared by AddView, DeleteTable and DeleteView. Each resets it to 0
     * before showing its dialog, because the dialogs preselect item 0 and the field would
     * otherwise keep the previous pick.
     */
    private int selectIndex;

    /**
     * The icon fields start with these defaults, and Init assigns the same icons again together
     * with their colours, which need the attached activity to resolve.
     */
    private int groupIcon = android.R.drawable.ic_menu_save;
    private int groupIconColor;
    private int tableIcon = android.R.drawable.ic_menu_sort_by_size;
    private int tableIconColor;
    private int viewIcon = android.R.drawable.ic_menu_gallery;
    private int viewIconColor;

    /**
     * One flag per column of the table chosen in AddView, all false when allocated; the
     * multi-choice dialog writes into it and the final step reads it to pick the view's columns.
     */
    private boolean [] checkedList;

    /**
     * Root view inflated in onCreateView; Init finds the list inside it, which works because the
     * lifecycle runs onCreateView before onActivityCreated.
     */
    private View layout;

    /**
     * Only read when Init runs, so calling it after onActivityCreated does not change the already
     * opened connection.
     */
    public void SetConnectInfo(ConnectInfo info)
    {
        this.info = info;
    }

    // [表管理]需要删除表和视图时向fragment发送通知，此时要实际删除表格
    public void SetItemDelete(boolean isDeleted) {isDelete = isDeleted;}

    /**
     * Runs once from onActivityCreated. It resolves the icon colours and sets the expansion
     * indicator to span 0 to 30dp, converted to pixels (60 px at a display density of 2.0). It
     * then wires the context menu and adapter and creates and opens the database operation. Any
     * exception thrown along the way is caught below and shown as a connect-failure toast.
     */
    private void Init()
    {
        //初始化
        groupIcon = android.R.drawable.ic_menu_save;
        groupIconColor = activity.getColor(android.R.color.holo_green_dark);

        tableIcon = android.R.drawable.ic_menu_sort_by_size;
        tableIconColor = activity.getColor(android.R.color.holo_green_dark);

        viewIcon = android.R.drawable.ic_menu_gallery;
        viewIconColor = activity.getColor(android.R.color.holo_green_dark);

        // 获取ListView
        listView = layout.findViewById(R.id.database_content_list);
        // 设置展开指示器的位置
        listView.setIndicatorBounds(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        // 添加上下文菜单创建监听器
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // Each menu item id is the string resource id of its title, which is how
                // onContextItemSelected tells them apart; the same four items are offered
                // whichever row is long-pressed.
                menu.add(0, R.string.add_table,0, activity.getString(R.string.add_table));
                menu.add(0, R.string.delete_table,0, activity.getString(R.string.delete_table));
                menu.add(0, R.string.add_view,0, activity.getString(R.string.add_view));
                menu.add(0, R.string.delete_view,0, activity.getString(R.string.delete_view));
            }
        });
        // 创建ListView的Adapter
        adapter = new NestedExpandableListViewAdapter(activity, new ArrayList<ExpandableListGroup>(),new ArrayList<ArrayList<ExpandableList>>());

        // The adapter starts with empty group and child lists and is filled only by LoadListView
        // after the connection opens.
        listView.setAdapter(adapter);

        // 根据数据库类型创建相应的操作类对象
        try
        {
            // An unrecognised connection type leaves dbOperation null, so the GetInfo call that
            // follows throws and the catch below reports it as a connect failure.
            switch (info.connectType)
            {
                case MYSQL:
                    dbOperation = new MysqlOperation(activity, info);
                    break;
                case Oracle:
                    dbOperation = new OracleOperation(activity, info);
                    break;
                case SQLite:
                    dbOperation = new SqliteOperation(activity, info);
                    break;
                default: dbOperation = null;
            }
            // 如果是文件数据库，直接打开数据库
            if (dbOperation.GetInfo().connectType == SQLType.SQLite)
            {
                // The SQLite branch opens synchronously with no listener and builds the list
                // immediately afterwards.
                dbOperation.Open(null);
                // 加载列表
                LoadListView();
            }
            else
            {
                // 其他数据库通过监听器打开数据库，打开成功后加载列表
                dbOperation.Open(new DatabaseOperation.OnOpenListener() {
                    @Override
                    public void OnOpenStart(DatabaseOperation dbOperation) {}

                    @Override
                    public void OnOpenEnd(DatabaseOperation dbOperation) {
                        // A failed open skips loading, so the list stays empty; this fragment
                        // shows no message for that case itself.
                        if (!dbOperation.IsConnectError())
                            LoadListView();
                    }
                });
            }
        }
        // 连接发生错误，显示错误信息
        catch (Exception ex) // 程序异常
        {
            Toast.makeText(activity,
                    activity.getString(R.string.connect_fail) + ":"
                            + ex.getMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /********************************************************************
     * function : 加载列表
     ********************************************************************/
    private void LoadListView()
    {
        // 加载数据请求的进度对话框
        LoopProgressDialog loopProgressDialog = new LoopProgressDialog(activity, R.string.loading, android.R.color.holo_green_dark);
        // The progress dialog is shown and closed within this same call, around the database
        // queries below.
        loopProgressDialog.SetMessage(R.string.loading_data);
        loopProgressDialog.Show();

        try
        {
            // Clearing first means a repeated call rebuilds the tree rather than appending a
            // second set of database groups.
            if (!adapter.isEmpty())
                adapter.Clear();
            // 获取数据库列表
            ArrayList<String> databaseList = dbOperation.GetDatabaseList();
            // 循环添加数据库的子项
            for (final String dbName:databaseList)
            {
                // 设置第二级列表
                ArrayList<ExpandableListGroup> groupList = new ArrayList<>();
                // Each database gets its own nested table list with one group titled by the table
                // label; its rows are added afterwards through that list's adapter.
                ArrayList<ArrayList<ExpandableListItem>> itemList = new ArrayList<>();
                // 默认为数据库的表和视图两个子项
                ArrayList<ExpandableList> item = new ArrayList<>();
                // 设置表的组名为名称
                groupList.add(new ExpandableListGroup(activity,activity.getString(R.string.database_table),tableIcon,tableIconColor));
                // 创建表的列表
                dbTable = new ExpandableList(activity,groupList,itemList);
                // 添加表列表的点击事件监听器
                dbTable.GetListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    // The listener works from the clicked parent rather than from dbTable, which
                    // is reassigned on every pass; dbName is captured per pass, so each nested
                    // list opens tables of its own database.
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                    {
                        // 设置最近选择的列表
                        currentExpandList = parent;
                        // 获取表的信息
                        ExpandableListItem item = (ExpandableListItem)parent.getExpandableListAdapter().getChild(groupPosition,childPosition);
                        // Remembered together with currentExpandList, so onHiddenChanged can
                        // remove exactly this row if the opened DataTableFragment reports through
                        // SetItemDelete that the table was dropped.
                        currentItem = item;
                        // 切换到表内容碎片
                        // 获取Fragment管理类
                        FragmentManager fm = activity.getSupportFragmentManager();
                        // 创建要跳转的Fragment
                        DataTableFragment fragment = new DataTableFragment();
                        // 设置跳转的Fragment数据
                        fragment.SetFragmentData(dbOperation.GetInfo(),dbName,item.GetTitle());
                        // 开启一个事物
                        FragmentTransaction ft = fm.beginTransaction();
                        // 设置事物动画
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // 添加当前事物到返回栈
                        ft.addToBackStack(null);
                        // 把要跳转到Fragment添加到条目并且设置ID
                        ft.add(R.id.data_table_fragment,fragment);
                        // 隐藏当前所在Fragment
                        ft.hide(activity.GetMainFragment());
                        // 显示要跳转Fragment
                        ft.show(fragment);
                        // 提交事物
                        ft.commit();
                        // The transaction added the table fragment to data_table_fragment and hid
                        // GetMainFragment as one back-stack entry, so Back removes the table
                        // fragment and shows the hidden one again.
                        return true;
                    }
                });
                // 根据数据库名获取数据库表列表
                ArrayList<String> tableList = dbOperation.GetTableList(dbName);
                // 获取表格列表的适配器
                ExpandableListViewAdapter tAdapter = dbTable.GetAdapter();
                // Only names not already present in group 0 of the nested adapter are collected.
                // For example, with tables [a, b] and a new, empty adapter, both pass IsExistItem
                // and tItem ends as [a, b], which a single Add call then appends.
                ArrayList<ExpandableListItem> tItem = new ArrayList<>();
                // 比较当前添加项是否已经存在
                for (String tableName:tableList)
                {
                    // 不存在添加子项
                    if (!tAdapter.IsExistItem(0,tableName))
                        tItem.add(new ExpandableListItem(activity,tableName));
                }
                // 添加当前项目到适配器，并刷新内容
                tAdapter.Add((ExpandableListGroup)tAdapter.getGroup(0),tItem);
                // 添加表列表到项目
                item.add(dbTable);
                // 设置视图的组件名为名称
                // 设置第二级列表
                groupList = new ArrayList<>();
                // The table list was added to item first, so it becomes child 0 of the database
                // group and the view list built below becomes child 1; the edit methods rely on
                // that order.
                itemList = new ArrayList<>();
                groupList.add(new ExpandableListGroup(activity,activity.getString(R.string.database_view),viewIcon,viewIconColor));
                // 创建视图的列表
                dbView = new ExpandableList(activity,groupList,itemList);
                // 添加视图列表的点击事件监听器
                dbView.GetListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    // Same as the table listener, except that the opened fragment is marked with
                    // TableType.View before the transaction.
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                    {
                        // 设置最近选择的列表
                        currentExpandList = parent;
                        // 获取视图的信息
                        ExpandableListItem item = (ExpandableListItem)parent.getExpandableListAdapter().getChild(groupPosition,childPosition);
                        currentItem = item;
                        // 切换到视图内容碎片
                        // 获取Fragment管理类
                        FragmentManager fm = activity.getSupportFragmentManager();
                        // 创建要跳转的Fragment
                        DataTableFragment fragment = new DataTableFragment();
                        // 设置跳转的Fragment数据
                        fragment.SetFragmentData(dbOperation.GetInfo(),dbName,item.GetTitle());
                        fragment.SetTableType(DataTableFragment.TableType.View);
                        // 开启一个事物
                        FragmentTransaction ft = fm.beginTransaction();
                        // 设置事物动画
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // 添加当前事物到返回栈
                        ft.addToBackStack(null);
                        // 把要跳转到Fragment添加到条目并且设置ID
                        ft.add(R.id.data_table_fragment,fragment);
                        // 隐藏当前所在Fragment
                        ft.hide(activity.GetMainFragment());
                        // 显示要跳转Fragment
                        ft.show(fragment);
                        // 提交事物
                        ft.commit();
                        return true;
                    }
                });
                // 根据数据库名获取数据库视图列表
                ArrayList<String> viewList = dbOperation.GetViewList(dbName);
                // 获取视图列表的适配器
                ExpandableListViewAdapter vAdapter = dbView.GetAdapter();
                // Built like tItem, except that view rows carry the view icon and colour.
                ArrayList<ExpandableListItem> vItem = new ArrayList<>();
                // 比较当前添加项是否已经存在
                for (String viewName:viewList)
                {
                    // 不存在添加子项
                    if (!vAdapter.IsExistItem(0,viewName))
                        vItem.add(new ExpandableListItem(activity,viewName,viewIcon,viewIconColor));
                }
                // 添加当前项目到适配器，并刷新内容
                vAdapter.Add((ExpandableListGroup)vAdapter.getGroup(0),vItem);
                // 添加视图列表到项目
                item.add(dbView);
                // 添加到数据库列表项目
                adapter.Add(new ExpandableListGroup(activity,dbName,groupIcon,groupIconColor),item);
            }
        }
        catch (Exception ex)  // 程序异常
        {
            // A failure stops processing of the remaining databases, but groups already added stay
            // in the adapter; the refresh and dialog close below run in either case.
            Toast.makeText(activity,
                    activity.getString(R.string.unknown_error) + ":"
                            + ex.getLocalizedMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
        // 刷新列表
        adapter.notifyDataSetChanged();
        // 关闭等待对话框
        loopProgressDialog.Close();
    }

    /********************************************************************
     * function : 关闭Fragment
     ********************************************************************/
    private void Close()
    {
        // 关闭数据库连接
        try
        {
            // Called from onDestroyView; a close failure is only reported as a toast.
            dbOperation.Close();
        }
        catch (Exception ex) // 程序异常
        {
            Toast.makeText(activity,
                    activity.getString(R.string.unknown_error) + ":"
                            + ex.getLocalizedMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /********************************************************************
     * function : 添加数据库表
     ********************************************************************/
    private void AddTable(View v,int pos)
    {
        // The database name is the text of the long-pressed group row, and child 0 of that group
        // is its table list.
        final TextView view = v.findViewById(R.id.list_group_item);
        // 获取表列表
        final ExpandableList tables = (ExpandableList) adapter.getChild(pos, 0);
        // 获取数据库名称和表名输入窗口
        final String dbName = view.getText().toString();
        // The dialog holds a single text field; the cancel listener is empty.
        final HintDialog dialog = new HintDialog(activity,R.string.add_table,android.R.color.holo_blue_dark,R.layout.alter_data_layout);
        final EditText edit = dialog.GetView().findViewById(R.id.alter_data_edit);
        edit.setHint(R.string.input_table_name);
        dialog.SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialog.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 获取要添加表的名称
                String tableName = edit.getText().toString();
                // CreateTable runs before the row is added, so a failure leaves the list unchanged
                // and shows create_error with the message. The name is passed exactly as typed,
                // including an empty string.
                try
                {
                    // 创建表
                    dbOperation.CreateTable(dbName,tableName);
                    // 添加要添加的表到表格列表
                    ArrayList<ExpandableListItem> list = new ArrayList<>();
                    // After the database accepts the table, the new row is appended to group 0.
                    // The group is then collapsed, refreshed and expanded again, so the open
                    // nested list is rebuilt with the new row.
                    list.add(new ExpandableListItem(activity,tableName,tableIcon,tableIconColor));
                    // 获取适配器
                    ExpandableListViewAdapter tablesAdapter = tables.GetAdapter();
                    // 添加表到表格列表
                    tablesAdapter.Add((ExpandableListGroup) tablesAdapter.getGroup(0), list);
                    // 刷新列表
                    tables.GetListView().collapseGroup(0);
                    tablesAdapter.notifyDataSetChanged();
                    tables.GetListView().expandGroup(0);
                }
                // 创建失败，提示错误信息
                catch (Exception ex)
                {
                    Toast.makeText(activity,
                            activity.getString(R.string.create_error) + ":"
                                    + ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.Show();
    }

    /********************************************************************
     * function : 添加数据库视图
     ********************************************************************/
    private void AddView(View v,int pos)
    {
        // Child 1 of the long-pressed database group is its view list; the database name again
        // comes from the row's text.
        final TextView view = v.findViewById(R.id.list_group_item);
        // 获取视图列表
        final ExpandableList views = (ExpandableList) adapter.getChild(pos, 1);
        final String dbName = view.getText().toString();
        // 获取输入视图名称对话框
        final HintDialog dialog = new HintDialog(activity,R.string.add_view,android.R.color.holo_blue_dark,R.layout.alter_data_layout);
        final EditText edit = dialog.GetView().findViewById(R.id.alter_data_edit);
        edit.setHint(R.string.input_view_name);
        dialog.SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        // Starts a four-step chain: view name, then a source table (radio choice), then columns
        // (multi-choice), then an optional WHERE text. Only the last step touches the database.
        dialog.SetPositiveButton(R.string.next_step, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The table list is queried when Next is pressed. If the database has no tables,
                // the radio dialog is empty, and pressing Next makes tableList.get(0) throw; that
                // failure is caught by the inner handler and shown as unknown_error.
                try
                {
                    // 获取要添加视图名称
                    final String viewName = edit.getText().toString();

                    // 显示表选择对话框创建视图
                    final HintDialog tableDialog = new HintDialog(activity,R.string.select_table,android.R.color.holo_blue_dark);
                    // 获取当前数据库的所有表
                    final ArrayList<String> tableList = dbOperation.GetTableList(dbName);
                    // 设置对话框为单选框项目类型
                    // 初始化选择项
                    selectIndex = 0;
                    // The preselected item 0 matches the reset selectIndex, so pressing Next
                    // without touching the list picks the first table.
                    tableDialog.SetRadioButton(tableList.toArray(new CharSequence[]{}), selectIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            selectIndex = which;
                        }
                    });
                    tableDialog.SetPositiveButton(R.string.next_step, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // tableName and columnList are captured by the later dialogs, so the
                            // view is always created from the table chosen here.
                            try
                            {
                                // 获取选择要创建视图的表
                                final String tableName = tableList.get(selectIndex);
                                // 显示列选择对话框创建视图
                                final HintDialog columnDialog = new HintDialog(activity,R.string.select_column,android.R.color.holo_blue_dark);
                                // 获取当前表所有列
                                final ArrayList<String> columnList = dbOperation.GetColumnList(dbName,tableName);
                                // 设置要创建视图的列是否被选择
                                checkedList = new boolean[columnList.size()];
                                // 设置对话框为多选框项目类型
                                columnDialog.SetMultiChoiceButtons(columnList.toArray(new CharSequence[]{}), checkedList, new DialogInterface.OnMultiChoiceClickListener() {
                                    // Index which is the column's position in columnList, so
                                    // checkedList stays aligned with it; untouched columns keep
                                    // the initial false.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                                    {
                                        // 设置列是被选择要创建视图
                                        checkedList[which] = isChecked;
                                    }
                                });
                                columnDialog.SetPositiveButton(R.string.next_step, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // 显示输入WHERE命令对话框
                                        final HintDialog commandDialog = new HintDialog(activity,R.string.input_where_command,android.R.color.holo_blue_dark,R.layout.alter_data_layout);
                                        // This field shadows the outer name field and holds the
                                        // WHERE text, which its hint marks as optional, so it may
                                        // be empty.
                                        final EditText edit = commandDialog.GetView().findViewById(R.id.alter_data_edit);
                                        edit.setHint(activity.getString(R.string.can_ignore));
                                        commandDialog.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                try
                                                {
                                                    // 获取视图WHERE命令
                                                    String command = edit.getText().toString();
                                                    // 获取创建视图的列
                                                    ArrayList<String> columnsList = new ArrayList<String>();
                                                    // Columns are gathered in columnList order. For
                                                    // example, columns [id, name, age] with flags [true,
                                                    // false, true] give [id, age]. If nothing is
                                                    // checked, an empty list goes to CreateView.
                                                    for (int i=0;i<checkedList.length;++i)
                                                    {
                                                        if (checkedList[i])
                                                            columnsList.add(columnList.get(i));
                                                    }

                                                    // 创建视图
                                                    dbOperation.CreateView(dbName,viewName,tableName,columnsList,command);
                                                    // 添加创建的视图到列表
                                                    ArrayList<ExpandableListItem> itemList = new ArrayList<>();
                                                    // The view row is added only after CreateView
                                                    // returns, then group 0 is collapsed, refreshed and
                                                    // expanded the same way as in AddTable.
                                                    itemList.add(new ExpandableListItem(activity,viewName,viewIcon,viewIconColor));
                                                    // 获取适配器
                                                    ExpandableListViewAdapter viewsAdapter = views.GetAdapter();
                                                    // 添加视图到适配器
                                                    viewsAdapter.Add((ExpandableListGroup) viewsAdapter.getGroup(0), itemList);
                                                    // 刷新列表
                                                    views.GetListView().collapseGroup(0);
                                                    viewsAdapter.notifyDataSetChanged();
                                                    views.GetListView().expandGroup(0);
                                                }
                                                // 创建失败，给出错误提示
                                                catch (Exception ex)
                                                {
                                                    Toast.makeText(activity,
                                                            activity.getString(R.string.create_error) + ":"
                                                                    + ex.getMessage(),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        commandDialog.Show();
                                    }
                                });
                                columnDialog.Show();
                            }
                            // 处理错误
                            catch (Exception ex)
                            {
                                // Catches failures from the column query and from an empty table
                                // list; these are reported as unknown_error.
                                Toast.makeText(activity,
                                        activity.getString(R.string.unknown_error) + ":"
                                                + ex.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    tableDialog.Show();
                }
                catch (Exception ex)
                {
                    // Catches failures from the table query of the second step.
                    Toast.makeText(activity,
                            activity.getString(R.string.unknown_error) + ":"
                                    + ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.Show();
    }

    /********************************************************************
     * function : 删除数据库表
     ********************************************************************/
    private void DeleteTable(View v,int pos)
    {
        // The database name comes from the row's text, and child 0 of the group is its table list,
        // whose adapter is used to drop the row.
        final TextView view = v.findViewById(R.id.list_group_item);
        // 获取表列表
        final ExpandableList tables = (ExpandableList) adapter.getChild(pos, 0);
        final ExpandableListViewAdapter tablesAdapter =  tables.GetAdapter();
        final String dbName = view.getText().toString();
        try
        {
            final HintDialog dialog = new HintDialog(activity,R.string.select_table,android.R.color.holo_blue_dark);
            // Names come from a fresh GetTableList query rather than from the displayed rows, so
            // the dialog lists what the database holds now.
            final ArrayList<String> tableList = dbOperation.GetTableList(dbName);
            // With no tables, only a toast is shown and no dialog opens.
            if (tableList.size() == 0)
            {
                Toast.makeText(activity,"没有可用的表",Toast.LENGTH_SHORT).show();
            }
            else
            {
                CharSequence[] sequences = tableList.toArray(new CharSequence[]{});
                selectIndex = 0;
                dialog.SetRadioButton(sequences, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectIndex = which;
                    }
                });

                dialog.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The table is dropped in the database first, and its row is then
                            // removed by title from group 0. If no row has that title,
                            // RemoveByTitle returns false and the thrown Exception is reported as
                            // delete_error, by which point DeleteTable has already returned.
                            dbOperation.DeleteTable(dbName,tableList.get(selectIndex));
                            if (!tablesAdapter.RemoveByTitle(0, tableList.get(selectIndex)))
                                throw new Exception();
                            else
                            {
                                // Collapsing and re-expanding group 0 around the refresh rebuilds
                                // the open nested list without the removed row.
                                tables.GetListView().collapseGroup(0);
                                tablesAdapter.notifyDataSetChanged();
                                tables.GetListView().expandGroup(0);
                            }
                        }
                        catch (Exception ex1)  // 程序异常
                        {
                            Toast.makeText(activity,
                                    activity.getString(R.string.delete_error) + ":"
                                            + ex1.getLocalizedMessage(),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                dialog.Show();
            }
        }
        catch (Exception ex) // 程序异常
        {
            // Catches failures from building the dialog or from the table query; in that case the
            // dialog is never shown.
            Toast.makeText(activity,
                    activity.getString(R.string.delete_error) + ":"
                            + ex.getLocalizedMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /********************************************************************
     * function : 删除数据库视图
     ********************************************************************/
    private void DeleteView(View v,int pos)
    {
        // Follows the same steps as DeleteTable, but uses child 1 of the group, GetViewList and
        // DeleteView.
        final TextView view = v.findViewById(R.id.list_group_item);
        // 获取视图列表
        final ExpandableList views = (ExpandableList) adapter.getChild(pos, 1);
        final ExpandableListViewAdapter viewsAdapter =  views.GetAdapter();
        final String dbName = view.getText().toString();
        try
        {
            final HintDialog dialog = new HintDialog(activity,R.string.select_view,android.R.color.holo_blue_dark);
            final ArrayList<String> viewList = dbOperation.GetViewList(dbName);
            // With no views, only a toast is shown and no dialog opens.
            if (viewList.size() == 0)
            {
                Toast.makeText(activity,"没有可用的视图",Toast.LENGTH_SHORT).show();
            }
            else
            {
                CharSequence[] sequences = viewList.toArray(new CharSequence[]{});
                selectIndex = 0;
                dialog.SetRadioButton(sequences, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectIndex = which;
                    }
                });

                dialog.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The view is dropped in the database first, and its row is then
                            // removed by title. A missing row is reported as delete_error even
                            // though DeleteView has already returned.
                            dbOperation.DeleteView(dbName,viewList.get(selectIndex));
                            if (!viewsAdapter.RemoveByTitle(0, viewList.get(selectIndex)))
                                throw new Exception();
                            else
                            {
                                views.GetListView().collapseGroup(0);
                                viewsAdapter.notifyDataSetChanged();
                                views.GetListView().expandGroup(0);
                            }
                        }
                        catch (Exception ex1)  // 程序异常
                        {
                            Toast.makeText(activity,
                                    activity.getString(R.string.delete_error) + ":"
                                            + ex1.getLocalizedMessage(),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                dialog.Show();
            }
        }
        catch (Exception ex) // 程序异常
        {
            Toast.makeText(activity,
                    activity.getString(R.string.delete_error) + ":"
                            + ex.getLocalizedMessage(),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host must be a DatabaseActivity, because GetMainFragment is taken from it; by this
        // callback, layout from onCreateView is also available for Init.
        activity = (DatabaseActivity)getActivity();
        Init();
    }

    private boolean isDelete = false;           // [表管理]碎片删除通知
    private ExpandableListView currentExpandList = null;    // [表管理]触发删除通知的当前表
    private ExpandableListItem currentItem = null;      // [表管理]触发删除通知的当前表项

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Acts only when the fragment becomes visible with a pending delete. The flag is cleared
        // first, so later show events change nothing. The removed row is the stored currentItem in
        // group 0 of the nested list last clicked, not one looked up by name.
        super.onHiddenChanged(hidden);
        // 处理[表管理]发出的删除通知
        if (!hidden && isDelete)
        {
            // 屏蔽其他删除
            isDelete = false;

            // 获取要删除表或视图的适配器
            ExpandableListViewAdapter tAdapter = (ExpandableListViewAdapter)(currentExpandList.getExpandableListAdapter());
            // 删除表项
            tAdapter.Remove((ExpandableListGroup)tAdapter.getGroup(0),currentItem);

            // 刷新列表
            currentExpandList.collapseGroup(0);
            // Collapsing and re-expanding around the refresh rebuilds the nested list without the
            // removed row.
            tAdapter.notifyDataSetChanged();
            currentExpandList.expandGroup(0);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // 根据长按菜单绑定的view处理事件
        // 获取ExpandableListContextMenuInfo对象，以便获取长按所选条目的位置
        final ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
        // pos is the group index, which is the database position, decoded from the packed position
        // of the long-pressed row; targetView is that row's view, whose text the handlers read as
        // the database name.
        int pos = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);

        // 判断点击的是哪个选项
        switch (item.getItemId())
        {

            // These cases match the string resource ids used as item ids in onCreateContextMenu.
            case R.string.add_table:// 添加表
                AddTable(menuInfo.targetView,pos);
                break;

            case R.string.delete_table:// 删除表
                DeleteTable(menuInfo.targetView,pos);
                break;

            case R.string.add_view:// 添加视图
                AddView(menuInfo.targetView,pos);
                break;

            case R.string.delete_view:// 删除视图
                DeleteView(menuInfo.targetView,pos);
                break;

            // Ids not added by this fragment's menu go to the superclass; the four handled ones
            // return true.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The database connection is closed along with the view, after the superclass call.
        Close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container and kept in layout so that Init can find the
        // list in it.
        layout = inflater.inflate(R.layout.fragment_database_list, container, false);
        return layout;
    }
}
