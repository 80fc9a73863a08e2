/*
 * Shows one database table or view as a paged grid of cells and lets the user edit cells, add or
 * delete rows and columns, run typed statements, drop the table or view and export it to CSV.
 * Set-up runs in a fixed order: SetFragmentData must come before onActivityCreated, onCreateView
 * inflates the layout, onActivityCreated opens the connection, and only when the open reports back
 * do Init wire the views and LoadTable fetch the data. The full result lives in data with the
 * column names as row 0; UpdatePageNum splits it into pages of pageRows, and LoadPage hands one
 * page plus the header to UpdateDataTask, which builds the cells off the UI thread and swaps them
 * into the adapter. Cells are addressed by adapter position, so a row is found from a position and
 * the grid's column count. Back returns to the list fragment and tells it whether the table or
 * view was dropped.
 */
package org.cl.sql;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

@SuppressWarnings({"unused","UnusedAssignment"})
public class DataTableFragment extends Fragment{

    // Name of the table or view shown; it is passed to every DatabaseOperation call and is part of
    // the export file name.
    private String tableName;
    private String dbName;
    // Connection settings: connectType picks the DatabaseOperation subclass in CreateConnect, and
    // connectName starts the export file name.
    private ConnectInfo info;

    // Decides what is offered: a Table gets row, column and cell editing, while a View can only be
    // viewed, copied, dropped and exported.
    public enum TableType {
        Table,View
    }

    // Null until CreateConnect runs; every read and write goes through it, and onDestroyView
    // closes it.
    private DatabaseOperation dbOperation;
    // Root view from onCreateView, kept so Init can look up the views once the asynchronous open
    // has finished.
    private View layout;
    private GridView listView;
    // Column count of the page last loaded, taken from its header row; OperateRow uses it as the
    // width of a new row.
    private int columnNumber;
    // Rows in the grid including the header; LoadPage sets it, and each inserted or deleted row
    // moves it by one.
    private int rowNumber;
    // Cell width in pixels, converted from 120 dp in Init; AdjustLayout sizes the scroll container
    // from it and itemSpace.
    private int itemWidth;
    private Spinner pageSpinner;
    private SpinnerAdapter pageAdapter;
    private int itemSpace;
    // Page numbers starting at 1 that back the page spinner; its size is the page count the prev
    // and next buttons wrap around.
    private ArrayList<Integer> pageNumlist=new ArrayList<>();
    private DatabaseActivity activity;
    // Zero-based index of the page shown; LoadTable reloads this same page, so the view stays put
    // after a column change.
    private int currentPage = 0;
    private Button back;
    // Whole result of the last table read or query, with the column names at index 0 and one row
    // in each later entry.
    private ArrayList<ArrayList<String>> data;
    private Toolbar toolbar;
    // Toolbar item whose title shows the row count; it is null until the options menu is created,
    // which LoadTable checks.
    private MenuItem totalRows;
    private ImageButton nextPage;
    private ImageButton prevPage;
    private TableItemAdapter adapter;
    private TextView textInput;

    // Holds the grid; AdjustLayout sets its width so the columns can scroll sideways.
    private View horizontalContainer;

    //每页显示数据
    private static int pageRows=500;

    // CSV name made of connection, database and table names joined by underscores; ExportCsv
    // places it in the export directory.
    private String dataFileName;
    // Log file name shared by AddLog and WatchLog inside the export log directory.
    private String logFileName="ExportLog.txt";

    private TableType tableType = TableType.Table;

    private int columnNameColor= android.R.color.holo_orange_dark;
    private int colorOrange= android.R.color.holo_orange_dark;
    private int colorGreen= android.R.color.holo_green_dark;

    // Header row of the current data; Update sends it as the column names and LoadPage puts it on
    // top of every page.
    private ArrayList<String> columnNameSet=new ArrayList<>();

    // Cell highlighted by the last tap, so a tap on another cell can clear its highlight.
    private TableItem lastItem = null;
    // Set by an Enter key-down in the statement input so that only a full press runs a query.
    private boolean isEnterPressed = false;
    // Radio choice shared between the column dialogs and their OK handlers; each dialog resets it
    // before it is shown.
    private int singleSelect = 0;
    // Becomes true once the table or view has been dropped; Back hands it to the list fragment.
    private boolean isDeleted = false;
    // Milliseconds OperateColumn waits after a column change before reloading the table.
    private int delay = 100;

    // Must run before onActivityCreated, because CreateConnect reads info, dbName and tableName.
    // Example: connection local, database main and table users give local_main_users_export.csv.
    public void SetFragmentData(ConnectInfo Info,String DbName,String TableName){
        info = Info;
        dbName=DbName;
        tableName=TableName;
        dataFileName=info.connectName+"_"+dbName+"_"+tableName+"_export.csv";
    }

    // Defaults to Table; the options menu and the context menu read it, so it has to be set before
    // they are built.
    public void SetTableType(TableType type){
        tableType=type;
    }

    //建立SQL连接
    private void CreateConnect(){
        // Picks the implementation from the connection type; any other type leaves dbOperation
        // unchanged.
        switch (info.connectType){
            case SQLite:
                dbOperation=new SqliteOperation(activity,info);
                break;
            case Oracle:
                dbOperation=new OracleOperation(activity,info);
                break;
            case MYSQL:
                dbOperation= new MysqlOperation(activity, info);
                break;
            default:
                break;
        }

        try {
            // Open reports back through the listener, and the grid is set up only in OnOpenEnd, so
            // no view is touched before the open has finished.
            dbOperation.Open(dbName, new DatabaseOperation.OnOpenListener() {
                @Override
                public void OnOpenStart(DatabaseOperation dbOperation) {
                }
                @Override
                public void OnOpenEnd(DatabaseOperation dbOperation) {
                    // A failed open shows the operation's error message and returns straight to
                    // the list.
                    if (dbOperation.IsConnectError()){
                        Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+ dbOperation.GetConnectErrorMsg(), Toast.LENGTH_SHORT).show();
                        Back();
                    }
                    else{
                        //连接初始化
                        Init(layout);
                        // Init must come first: LoadTable reaches LoadPage, which uses the
                        // spinner, grid and adapter that Init sets up.
                        LoadTable();
                    }
                }
            });
        }
        catch (Exception e){
            // An exception thrown by Open is shown as a toast and the fragment stays where it is.
            Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+ e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //更新数据
    private void UpdateData(ArrayList<ArrayList<String>> data) {
        // Each call starts a new task for one page; the task builds the cells and replaces the
        // adapter's contents when it completes.
        UpdateDataTask task=new UpdateDataTask(data);
        task.execute();
    }

    //调整布局
    private void AdjustLayout(int NewColumnNumber){
        // The grid gets the real column count, but the container is sized for at least four
        // columns, so a table with one to three columns still gets a four-column width.
        listView.setNumColumns(NewColumnNumber);
        if(NewColumnNumber < 4){
            NewColumnNumber=4;
        }
        //调整容器宽度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((itemWidth+itemSpace)*NewColumnNumber, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalContainer.setLayoutParams(layoutParams);
    }

    //结束当前Fragment
    private void Back(){
        // The deleted flag reaches the list fragment before that fragment is shown again, so it
        // can react to a dropped table or view.
        DatabaseListFragment mainFragment = activity.GetMainFragment();
        mainFragment.SetItemDelete(isDeleted);
        activity.Show();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // Pops the back stack, then removes this fragment and shows the list fragment in one
        // transaction.
        fragmentManager.popBackStack();
        transaction.remove(this);
        transaction.show(mainFragment);
        transaction.commit();
    }

    //命令行查询
    private void Query(String statement){
        try {
            // The query result replaces data, so paging works on it until LoadTable reads the
            // table again; the row count in the toolbar is not changed here.
            data=dbOperation.Query(statement);
            // On an empty result the grid still shows the previous page, while data already holds
            // the empty result.
            if(data.size() > 0) {
                UpdatePageNum();
                LoadPage(0);
            }
            else
                Toast.makeText(activity, activity.getString(R.string.empty_query), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //更新数据表中数据
    private void Update(final TextView textView,int index,String newValue){
        try{
            // index is the cell's adapter position. Example: with 3 columns, position 7 gives
            // columnIndex 1 and startIndex 6, so the row is positions 6 to 8.
            int columnNumber = listView.getNumColumns();
            int columnIndex = index % columnNumber;
            // rowData[0] holds the column names and rowData[1] the row's values as they are now,
            // so Update gets the row as it stands before the change.
            ArrayList<String>[] rowData = new ArrayList[2];
            rowData[0]=columnNameSet;
            ArrayList<String> data =new ArrayList<>();
            int startIndex = index - columnIndex;

            ArrayList<TableItem> itemList = adapter.GetItemList();

            for(int i=startIndex;i<startIndex+ columnNumber;i++)
                data.add(itemList.get(i).GetText());

            rowData[1]=data;
            // Position columnIndex lies in the header row at the top, so its text is the name of
            // the column being changed.
            if(dbOperation.Update(tableName,((TableItem)adapter.getItem(columnIndex)).GetText(),newValue,rowData))
            {
                // After success only the visible cell changes; data keeps the old value until the
                // table is loaded again.
                textView.setText(newValue);
                Toast.makeText(activity, activity.getString(R.string.alter_data)+"成功", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(activity, activity.getString(R.string.alter_fail), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.alter_fail)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //初始化控件与数据
    private void Init(View view){
        // Hands the table name to the activity's Hide; Back later calls Show.
        activity.Hide(tableName);
        // Cells are 120 dp wide with 20 dp gaps, converted to pixels for this screen's density.
        itemWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,120,activity.getResources().getDisplayMetrics());
        itemSpace = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,activity.getResources().getDisplayMetrics());

        toolbar=view.findViewById(R.id.fragment_toolbar);

        prevPage = view.findViewById(R.id.prev_page);
        prevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous wraps from the first page to the last one.
                if(currentPage > 0)
                    LoadPage(--currentPage);
                else
                    LoadPage(currentPage=(pageNumlist.size()-1));
            }
        });

        nextPage = view.findViewById(R.id.next_page);
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps from the last page back to the first one.
                if(currentPage < pageNumlist.size()-1)
                    LoadPage(++currentPage);
                else
                    LoadPage(currentPage=0);
            }
        });

        pageSpinner=view.findViewById(R.id.page_select);
        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The page already loaded is skipped: LoadPage's own setSelection, a new adapter
                // and the buttons reach here with it.
                if(position != currentPage) {
                    view.setSelected(true);
                    LoadPage(currentPage = position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView =view.findViewById(R.id.dataTable);
        listView.setHorizontalSpacing(itemSpace);
        listView.setColumnWidth(itemWidth);

        // The menu depends on the pressed cell: every cell can be viewed and copied, a header cell
        // adds viewing its column type, and a data cell adds editing and row deletion, but only
        // for a table.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                TableItemAdapter adapter = (TableItemAdapter)listView.getAdapter();
                TableItem item = adapter.GetItemByPosition(adapterContextMenuInfo.position);

                menu.add(0, R.string.watch_data, 0, activity.getString(R.string.watch_data));
                menu.add(0,R.string.copy_data,0,activity.getString(R.string.copy_data));
                if(item.IsColumnName()) {
                    menu.add(0, R.string.watch_type, 0, activity.getString(R.string.watch_type));
                }
                else {
                    if(tableType==TableType.Table){
                        menu.add(0, R.string.alter_data, 0, activity.getString(R.string.alter_data));
                        menu.add(0, R.string.delete_row, 0, activity.getString(R.string.delete_row));
                    }
                }
            }
        });

        // A short tap highlights the tapped cell, clears the cell tapped before and opens the same
        // context menu as a long press.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TableItem item = (TableItem) parent.getItemAtPosition(position);
                if(lastItem!=null){
                    if(!lastItem.equals(view)){
                        lastItem.SetBackgroundColor(false);
                        item.SetBackgroundColor(true);
                    }
                }
                else
                    item.SetBackgroundColor(true);
                lastItem=item;
                view.showContextMenu();
            }
        });

        back =view.findViewById(R.id.fragment_back);
        textInput =view.findViewById(R.id.fragment_find_input);
        textInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is handled as a pair: the key-down sets the flag and the matching key-up
                // runs the statement, so a key-up without a key-down here does nothing.
                switch (event.getAction()){
                    case KeyEvent.ACTION_DOWN:
                        if(keyCode==KeyEvent.KEYCODE_ENTER)
                            isEnterPressed=true;
                        break;
                    case KeyEvent.ACTION_UP:
                        if(keyCode==KeyEvent.KEYCODE_ENTER && isEnterPressed){
                            isEnterPressed=false;
                            String statement=textInput.getText().toString();
                            // An empty input is not sent, but the Enter is still consumed.
                            if(statement.length()>0)
                                Query(statement);
                            return true;
                        }
                        break;
                    default:
                }

                // All other keys go on to the text field as usual.
                return false;
            }
        });

        horizontalContainer=view.findViewById(R.id.horizontal_container);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Back();
            }
        });

        //初始化适配器
        adapter=new TableItemAdapter(activity,R.layout.fragment_data_table,new ArrayList<TableItem>());
        // Starts with an empty list; UpdateDataTask fills it after each page load.
        listView.setAdapter(adapter);

    }

    //查看类型
    private void WatchType(TextView textView){
        try {
            // Only header cells offer this action, so the text is the name of the column whose
            // type is asked for.
            HintDialog dialog=new HintDialog(activity,R.string.watch_type, android.R.color.holo_blue_dark,dbOperation.GetColumnType(tableName,textView.getText().toString()).toString());
            dialog.Show();
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void WatchData(TextView textView){
        HintDialog dialog=new HintDialog(activity,R.string.watch_data, android.R.color.holo_blue_dark,textView.getText().toString());
        dialog.Show();
    }

    private void CopyData(TextView textView){
        try{
            // Puts the cell text on the clipboard as plain text under the label pageData.
            ClipboardManager clipboardManager=(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData=ClipData.newPlainText("pageData",textView.getText());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(activity,activity.getString(R.string.copy_ok),Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //修改数据
    private void AlterData(final TextView textView,final int index){
        //创建对话框
        final HintDialog dialog=new HintDialog(activity,R.string.alter_data, android.R.color.holo_blue_dark,R.layout.alter_data_layout);
        // The edit field starts with the cell's current text.
        final EditText edit=dialog.GetView().findViewById(R.id.alter_data_edit);
        //设置控件内容
        edit.setText(textView.getText());
        //设置取消按钮
        dialog.SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.SetPositiveButton(R.string.alter_data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // index is the cell's adapter position, which Update turns into its row and
                // column.
                Update(textView,index,edit.getText().toString());
            }
        });
        dialog.Show();
    }

    private void DeleteTable(){
        // The title, the message and the call below all follow the object type: DeleteTable for a
        // table, DeleteView for a view.
        int title=0;
        int message=0;
        if(tableType==TableType.Table){
            title=R.string.delete_table;
            message=R.string.message_delete_table;
        }
        else{
            title=R.string.delete_view;
            message=R.string.message_delete_view;
        }

        HintDialog dialog=new HintDialog(activity,title,colorOrange,activity.getString(message));
        dialog.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if(tableType==TableType.Table) {
                        dbOperation.DeleteTable(dbName, tableName);
                    }
                    else {
                        dbOperation.DeleteView(dbName, tableName);
                    }
                    // Set only after the drop call returns without an exception; on failure this
                    // fragment stays open and shows the error.
                    isDeleted=true;
                    Back();
                }
                catch (Exception e){
                    Toast.makeText(activity, activity.getString(R.string.delete_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.Show();
    }

    private void OperateColumn(final DatabaseOperation.OperateType type){
        if(type== DatabaseOperation.OperateType.Add){
            // Names shown in the type dialog; they must stay in the same order as typeList, since
            // the chosen radio index picks from both.
            final CharSequence[] typeStringList ={
                    DatabaseOperation.DataType.INTEGER.toString(),
                    DatabaseOperation.DataType.STRING.toString(),
                    DatabaseOperation.DataType.FLOAT.toString(),
                    DatabaseOperation.DataType.BLOB.toString(),
                    DatabaseOperation.DataType.NULL.toString(),
                    DatabaseOperation.DataType.DATETIME.toString()
            };

            final DatabaseOperation.DataType[] typeList ={
                    DatabaseOperation.DataType.INTEGER,
                    DatabaseOperation.DataType.STRING,
                    DatabaseOperation.DataType.FLOAT,
                    DatabaseOperation.DataType.BLOB,
                    DatabaseOperation.DataType.NULL,
                    DatabaseOperation.DataType.DATETIME
            };

            //创建对话框
            final HintDialog dialog=new HintDialog(activity,R.string.insert_column, colorGreen,R.layout.alter_data_layout);

            final EditText edit = dialog.GetView().findViewById(R.id.alter_data_edit);
            edit.setHint(activity.getString(R.string.input_column_name));


            // Two steps: this dialog asks for the column name, and its next button opens a second
            // dialog for the type.
            dialog.SetPositiveButton(R.string.next_step, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog1, int which) {
                    //创建对话框
                    final HintDialog selectType=new HintDialog(activity,R.string.select_column_type, colorGreen);
                    // Type selection starts at index 1, STRING.
                    singleSelect = 1;
                    selectType.SetRadioButton(typeStringList, singleSelect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            singleSelect=which;
                        }
                    });
                    selectType.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The name is read from the first dialog's field when OK is
                                // pressed in the second one.
                                dbOperation.OperateColumn(type,tableName,edit.getText().toString(),typeList[singleSelect]);
                                // After the change the thread waits delay milliseconds, then
                                // reloads the whole table and stays on the current page.
                                Thread.sleep(delay);
                                LoadTable();
                            }
                            catch (Exception e){
                                Toast.makeText(activity, activity.getString(R.string.insert_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    selectType.SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    selectType.Show();
                }
            });

            dialog.SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialog.Show();
        }
        else {
            try {
                //创建对话框
                HintDialog dialog=new HintDialog(activity,R.string.select_column_delete, colorOrange);
                // The choices come from the column list the database reports, not from the grid
                // header.
                final ArrayList<String> items=dbOperation.GetColumnList(tableName);
                CharSequence[] sequences = items.toArray(new CharSequence[]{});
                // Selection starts at the first column.
                singleSelect=0;
                dialog.SetRadioButton(sequences, singleSelect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        singleSelect = which;
                    }
                });
                dialog.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The chosen index maps back into the same list, and a delete passes
                            // no type.
                            dbOperation.OperateColumn(type,tableName,items.get(singleSelect),null);
                            Thread.sleep(delay);
                            LoadTable();
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.delete_error) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.Show();
            }
            catch (Exception e){
                Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void OperateRow(final DatabaseOperation.OperateType type,final int index){
        if(type== DatabaseOperation.OperateType.Add){
            try {
                ArrayList<String>[] rowData=new ArrayList[2];
                ArrayList<TableItem> itemList=new ArrayList<>();
                rowData[0]=dbOperation.GetColumnList(tableName);
                rowData[1]=new ArrayList<>();

                // Every cell of the new row gets the current row count as text. Example: a page
                // showing a header and 3 rows has rowNumber 4, so each cell of the new row is
                // written as 4.
                int number = rowNumber;
                for(int i=0;i<columnNumber;i++){
                    rowData[1].add(String.valueOf(number));
                    itemList.add(new TableItem(activity,String.valueOf(number)));
                }

                // The grid changes only if the insert returns without an exception; data is not
                // updated, so the new row shows up in paging only after the next LoadTable.
                dbOperation.OperateRow(type,tableName,rowData);
                adapter.addAll(itemList);
                adapter.notifyDataSetChanged();
                // Keeps rowNumber equal to the rows now in the grid, so the next insert uses the
                // next number.
                rowNumber++;
            }
            catch (Exception e){
                Toast.makeText(activity, activity.getString(R.string.insert_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            try {
                // Same row lookup as Update: the cells from the row's first position up to the
                // first position of the next row.
                int columnCount=listView.getNumColumns();
                int columnIndex=index%columnCount;
                int start = index-columnIndex;
                int end = start+columnCount;
                ArrayList<String>[] rowData=new ArrayList[2];
                ArrayList<TableItem> itemList=new ArrayList<>();
                // Column names come from the database and values from the grid in grid order, so
                // the two lists must line up column by column.
                rowData[0]=dbOperation.GetColumnList(tableName);
                rowData[1]=new ArrayList<>();
                for(int i=start;i<end;i++) {
                    itemList.add(adapter.GetItemByPosition(i));
                    rowData[1].add(adapter.GetItemByPosition(i).GetText());
                }

                dbOperation.OperateRow(type,tableName,rowData);
                // Items are collected first and removed afterwards, because each removal shifts
                // the positions after it.
                for (TableItem item : itemList) {
                    adapter.remove(item);
                }
                adapter.notifyDataSetChanged();
                rowNumber--;
            }
            catch (Exception e){
                Toast.makeText(activity, activity.getString(R.string.delete_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressWarnings("UnusedAssignment")
    private void ExportCsv(){
        try{
            // Exports every row of the table, read again from the database, not just the page on
            // screen; the header row is written first.
            ArrayList<ArrayList<String>> data=dbOperation.GetAllData(tableName);
            // The file goes into the export directory under dataFileName; an existing file with
            // that name is overwritten.
            ExportDataTask exportDataTask = new ExportDataTask(data,ShareData.GetExportFilePath()+"/"+dataFileName);
            exportDataTask.execute();
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.export_error)+":"+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void AddLog(String filePath){
        // Each export adds one entry made of the date and time, a fixed separator text and the
        // file path.
        File logFile=new File(ShareData.GetExportLogPath()+"/"+logFileName);
        // An existing log gets a newline before the entry and a new log starts without one, so
        // entries sit one per line with no empty first line.
        if(logFile.exists()){
            try {
                String logText = "\n" + ShareData.GetDateTime() + "|已导出至|" + filePath;
                FileWriter fileWriter=new FileWriter(logFile.getAbsolutePath(),true);
                fileWriter.append(logText);
                fileWriter.flush();
                fileWriter.close();
            }
            catch (Exception e){
                Toast.makeText(activity,activity.getString(R.string.unknown_error)+":"+e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        }
        else{
            try{
                // If createNewFile returns false or throws, a creation error is shown and nothing
                // is written.
                if(!logFile.createNewFile()){
                    throw new Exception("ERROR");
                }
                String logText = ShareData.GetDateTime() + "|已导出至|" + filePath;
                FileWriter fileWriter=new FileWriter(logFile.getAbsolutePath(),true);
                fileWriter.append(logText);
                fileWriter.flush();
                fileWriter.close();
            }
            catch (Exception e){
                Toast.makeText(activity,activity.getString(R.string.create_error)+":"+e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void WatchLog(){
        Intent intent = new Intent(activity,LogActivity.class);
        // The log viewer gets the same path that AddLog writes to, with isShowBack set to false.
        intent.putExtra("file_path",ShareData.GetExportLogPath()+"/"+logFileName);
        intent.putExtra("isShowBack",false);
        activity.startActivity(intent);
    }

    //读取所有数据
    private void LoadTable(){
        try {
            // Reads the whole table again; this path runs on first open and after every column
            // change.
            data=dbOperation.GetAllData(tableName);
            if(totalRows!=null){
                // data holds the header row too.
                totalRows.setTitle(String.valueOf(data.size()-1));
            }
            UpdatePageNum();
            // Keeps the current page; LoadPage only corrects negative indexes.
            LoadPage(currentPage);
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //更新表格分页列表
    private void UpdatePageNum(){
        // Pages are counted from the rows, without the header, and rounded up. For example, 1,000
        // rows at 500 per page give 2 pages and 1,001 rows give 2 + 1 = 3; a table with no rows
        // keeps 1 page, which shows the header. Taking data.get(0) as the column names needs
        // data to be non-empty, which Query checks before calling.
        int rows = data.size()-1;
        int pageNums = Math.max(1, (rows/pageRows)+(rows%pageRows>0?1:0));
        columnNameSet=data.get(0);
        pageNumlist.clear();
        for(int i=0;i<pageNums;i++){
            pageNumlist.add(i+1);
        }
        // A new adapter is set each time, which resets the spinner selection; LoadPage sets the
        // selection again right after.
        pageAdapter=new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,pageNumlist);
        pageSpinner.setAdapter(pageAdapter);
    }

    //加载多条数据
    private void LoadPage(int pageIndex){
        // Negative indexes become 0; an index past the last page is not corrected here.
        if(pageIndex <=0 )
            pageIndex=0;
        // Set before setSelection so the spinner listener skips this selection and does not call
        // LoadPage again.
        currentPage=pageIndex;
        pageSpinner.setSelection(pageIndex,true);
        // The +1 skips the header row in data. Example: page 1 starts at index 501; with 1,001
        // entries in data (1,000 rows), endIndex is capped at 1,001, so the page holds rows 501 to
        // 1,000.
        int startIndex=pageIndex*pageRows+1;
        int endIndex =(startIndex+pageRows)>data.size()?data.size():startIndex+pageRows;
        // The slice is copied into a new list, so adding the header does not change data.
        ArrayList<ArrayList<String>> pageData = new ArrayList<>(data.subList(startIndex, endIndex));
        pageData.add(0,columnNameSet);
        // rowNumber counts the header as well, so a full page of 500 rows gives 501.
        rowNumber = pageData.size();
        if(rowNumber >0)
        columnNumber= pageData.get(0).size();
        UpdateData(pageData);
    }

    // Builds one TableItem per cell on a worker thread while a progress dialog counts cells, then
    // replaces the adapter's contents on the UI thread. The constructor runs on the calling
    // thread, so the layout is adjusted before the task starts.
    private class UpdateDataTask extends AsyncTask<Void,Void,boolean[]>{
        private ArrayList<TableItem> set;
        private ArrayList<ArrayList<String>> pageData;
        private int rowNum;
        private int columnNum;
        private ProgressHintDialog dialog;
        private boolean isFinished=false;
        /**
         * Stays false for a page without rows; then no dialog is made and the task ends without
         * touching the grid.
         */
        private boolean canGO=false;

        public UpdateDataTask(ArrayList<ArrayList<String>> Data){
            pageData=Data;
            rowNum = pageData.size();
            // Pages from LoadPage always carry the header, so they reach this branch.
            if(rowNum>0) {

                canGO = true;
                dialog = new ProgressHintDialog(activity, R.string.loading, colorGreen);

                dialog.SetOnCancelClick(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling while cells are still being built stops the task and leaves
                        // this fragment; once the last cell has been counted, a cancel does
                        // nothing.
                        if (!isFinished) {
                            UpdateDataTask.this.cancel(true);
                            Back();
                        }
                    }
                });

                columnNum = pageData.get(0).size();

                //调整布局
                AdjustLayout(columnNum);

                set = new ArrayList<>(rowNum * columnNum);

                // One progress step per cell. Example: a header plus 500 rows of 6 columns give
                // 501 × 6 = 3,006 steps.
                dialog.SetTaskNumber(rowNum * columnNum);
                dialog.SetMessage(R.string.loading_data);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(canGO){
                dialog.Show(false);
            }
        }

        @Override
        protected boolean[] doInBackground(Void... voids) {

            // The result is a one-element array whose element 0 is true only when every row was
            // turned into cells.
            boolean[] isFinished={false};

            if(canGO){

                boolean isColumnName = true;

                for(ArrayList<String> row:pageData){

                    // Cancellation is checked once per row, so it takes effect between rows.
                    if(isCancelled())
                        return isFinished;

                    // Only the first row, the header, gets the column name color.
                    if(isColumnName){
                        for (String cell:row){
                            set.add(new TableItem(activity,cell,columnNameColor));
                            //更新进度
                            this.publishProgress();
                        }
                        isColumnName=false;
                    }
                    else{
                        for(String cell:row){
                            set.add(new TableItem(activity,cell));
                            //更新进度
                            this.publishProgress();
                        }
                    }
                }
                isFinished[0]=true;
            }

            return isFinished;
        }

        @Override
        protected void onPostExecute(boolean[] result) {
            super.onPostExecute(result);
            // An unfinished run leaves the adapter as it was; a finished one clears it and adds
            // all new cells at once.
            if(result[0]) {
                if (!adapter.isEmpty()) {
                    adapter.clear();
                }

                if (!set.isEmpty()) {
                    adapter.addAll(set);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // AddProgress's result is stored in isFinished; once it is true the dialog closes and
            // a later cancel no longer leaves the fragment.
            if((isFinished=dialog.AddProgress(false))){
                dialog.Close();
            }
        }
    }

    // Writes the rows to a CSV file on a worker thread with one progress step per row, then adds
    // the path to the export log on success.
    private class ExportDataTask extends AsyncTask<Void,Void,Void>{

        private ArrayList<ArrayList<String>> data;
        private ProgressHintDialog progressHintDialog;
        private boolean isError=false;
        private boolean isFinished=false;
        private BufferedWriter bufferedWriter;
        private File file;
        private String threadErrorMsg =null;

        public ExportDataTask(ArrayList<ArrayList<String>> Data,String fileName){

            try {

                data=Data;
                progressHintDialog=new ProgressHintDialog(activity,R.string.exporting, colorGreen);

                progressHintDialog.SetOnCancelClick(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(!isFinished) {
                            progressHintDialog.Close();
                            ExportDataTask.this.cancel(true);
                            Toast.makeText(activity, "导出终止!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The file is created when missing; opening the stream empties an existing file.
                file=new File(fileName);
                if(!file.exists()) {
                    if(!file.createNewFile()){
                        throw new Exception("ERROR");
                    }
                }
                // Text is written in the GBK encoding, not the platform default.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file),"GBK");
                bufferedWriter= new BufferedWriter(outputStreamWriter);

                //数据为空，取消导出
                if(data.size() == 0 ) {
                    Toast.makeText(activity, "表:'" + tableName + "'为空，无法导出", Toast.LENGTH_SHORT).show();
                    isError = true;
                }

                // One progress step per row, header included.
                progressHintDialog.SetTaskNumber(data.size());
                progressHintDialog.SetMessage(R.string.exporting);

            }
            catch (Exception e){
                isError=true;
                Toast.makeText(activity, activity.getString(R.string.export_error)+":"+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(!isError) {

                String line = null;

                try {

                    boolean isFirst=true;

                    // Each row becomes one line: values are joined by commas, commas and line
                    // breaks inside a value become spaces, and null becomes NULL. Example: the
                    // values a,b then null then x give the line a b,NULL,x.
                    for (ArrayList<String> row : data) {
                        for (String value : row) {
                            if (isFirst) {
                                isFirst = false;
                                line = null==value ? "NULL" : value.replace(',',' ').replace('\n',' ');
                            } else {
                                line = null != value ? line+","+ value.replace('\n', ' ').replace(',',' ')
                                        : line+",NULL";
                            }
                        }
                        // Reset so that the next row starts a new line instead of appending to
                        // this one.
                        isFirst = true;

                        bufferedWriter.write(line);
                        bufferedWriter.newLine();

                        line = null;

                        //更新进度
                        this.publishProgress();
                    }

                    bufferedWriter.flush();
                    bufferedWriter.close();

                    // Set only after the file was flushed and closed without an exception;
                    // onPostExecute uses it to choose between logging and an error toast.
                    isFinished = true;
                } catch (Exception e) {
                    // The message is kept for onPostExecute, because a toast needs the UI thread.
                    threadErrorMsg = e.getLocalizedMessage();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Passes true here, while UpdateDataTask passes false and closes its dialog itself.
            progressHintDialog.AddProgress(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHintDialog.Show(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the path goes into the export log; on a write failure the dialog is
            // closed and the error shown.
            if(isFinished) {
                AddLog(file.getAbsolutePath());
                Toast.makeText(activity, activity.getString(R.string.export_hint), Toast.LENGTH_SHORT).show();
            }
            else if(null!= threadErrorMsg){
                progressHintDialog.Close();
                Toast.makeText(activity, activity.getString(R.string.export_error)+":"+ threadErrorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Drawable insert,delete;

        // A table gets row and column submenus and a drop entry, a view only a drop entry; the
        // export submenu and the row count are added for both.
        if(tableType==TableType.Table) {
            insert = activity.getDrawable(android.R.drawable.ic_input_add);
            delete = activity.getDrawable(android.R.drawable.ic_menu_delete);

            // Insert icons are tinted green and delete icons red.
            insert.setTint(activity.getColor(colorGreen));
            delete.setTint(activity.getColor(android.R.color.holo_red_dark));

            // Menu item ids reuse string resource ids, which onOptionsItemSelected then matches
            // on.
            SubMenu rowMenu = menu.addSubMenu(0, R.string.row_operation, 0, R.string.row_operation);

            MenuItem item = rowMenu.add(0, R.string.insert_row, 0, R.string.insert_row);
            item.setIcon(insert);

            SubMenu columnMenu = menu.addSubMenu(0, R.string.column_operation, 0, R.string.column_operation);

            item = columnMenu.add(0, R.string.insert_column, 0, R.string.insert_column);
            item.setIcon(insert);

            // Column deletion is not offered for SQLite connections.
            if (dbOperation.GetInfo().connectType != SQLType.SQLite) {
                item = columnMenu.add(0, R.string.delete_column, 0, R.string.delete_column);
                item.setIcon(delete);
            }

            menu.add(0, R.string.delete_table, 0, R.string.delete_table);
        }
        else {
            menu.add(0, R.string.delete_view, 0, R.string.delete_view);
        }

        Drawable exportIcon,exportLogIcon;
        exportIcon=activity.getDrawable(android.R.drawable.ic_menu_set_as);
        exportIcon.setTint(activity.getColor(colorGreen));

        exportLogIcon = activity.getDrawable(android.R.drawable.ic_menu_edit);
        exportLogIcon.setTint(activity.getColor(colorGreen));

        SubMenu submenu = menu.addSubMenu(0, R.string.export, 0, R.string.export);
        MenuItem item = submenu.add(0, R.string.export_csv, 0, R.string.export_csv);
        item.setIcon(exportIcon);
        item = submenu.add(0, R.string.export_log, 0, R.string.export_log);
        item.setIcon(exportLogIcon);

        // The row count appears as a label item and a number item, both always shown in the
        // toolbar.
        item = menu.add(0, R.string.total_rows_hint, 0, R.string.total_rows_hint);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        totalRows= menu.add(0, R.string.total_rows, 0, R.string.total_rows);
        totalRows.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // data is null until the first load finishes. Its header row is not counted.
        if(null != data)
            totalRows.setTitle(String.valueOf(data.size()-1));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Insert row ignores the index argument; only deletion uses it.
        switch (item.getItemId()){
            case R.string.insert_row:
                OperateRow(DatabaseOperation.OperateType.Add,0);
                return true;
            case R.string.insert_column:
                OperateColumn(DatabaseOperation.OperateType.Add);
                return true;
            case R.string.delete_column:
                OperateColumn(DatabaseOperation.OperateType.Delete);
                return true;
            case R.string.delete_table:
                DeleteTable();
                return true;
            case R.string.delete_view:
                DeleteTable();
                return true;
            case R.string.export_csv:
                ExportCsv();
                return true;
            case R.string.export_log:
                WatchLog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in layout because Init runs later, once the connection has opened.
        layout = inflater.inflate(R.layout.fragment_data_table, container, false);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Closes the connection whenever the view goes away, including after Back removes this
            // fragment.
            dbOperation.Close();
        }
        catch (Exception e){
            Toast.makeText(activity, activity.getString(R.string.unknown_error)+":"+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment add its items to the toolbar menu.
        setHasOptionsMenu(true);
        // The host must be a DatabaseActivity; any other host makes this cast throw.
        activity=(DatabaseActivity)getActivity();
        // Starts the chain: open the connection, then run Init and LoadTable when it reports back.
        CreateConnect();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the cell's adapter position and targetView the pressed cell, which is
        // treated as a TextView.
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()){
            case R.string.alter_data:
                AlterData((TextView)info.targetView,info.position);
                return true;
            case R.string.copy_data:
                CopyData((TextView)info.targetView);
                return true;
            case R.string.watch_type:
                WatchType((TextView)info.targetView);
                return true;
            case R.string.watch_data:
                WatchData((TextView)info.targetView);
                return true;
            case R.string.delete_row:
                OperateRow(DatabaseOperation.OperateType.Delete,info.position);
                return true;
        }
        return super.onContextItemSelected(item);
    }
}
