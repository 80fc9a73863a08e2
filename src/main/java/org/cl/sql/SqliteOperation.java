/*
 * Implements the database operations for one SQLite file opened from the path in hostName. Open
 * must run first, since every other method uses the database handle it sets, and Close releases
 * it. Reads go through rawQuery and FillData, which turns a cursor into a list of string rows
 * whose first row holds the column names, so list methods such as GetTableList and GetViewList
 * skip index 0. Schema and row changes build SQL text with table names in square brackets and run
 * it with execSQL, while Update uses the platform update call with bound arguments. The
 * database_name parameters are not used, since the open file is the only database.
 */
package org.cl.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Sqlite数据库操作
 * */
class SqliteOperation extends DatabaseOperation {
    //操作类
    private SQLiteDatabase database;

    public SqliteOperation(Context context, ConnectInfo connectInfo) {
        super(context, connectInfo);
    }

    /**
     * 转译所有单引号为两个单引号，双引号为两个双引号，Access中&与%为通配符
     *
     * @param data 原始字符串
     * @return String 转译后字符串
     */
    private String ConvertChar(String data) {
        return data.replace("\'", "\'\'").replace("\"", "\"\"").replace("%", "/%")
                .replace("&", "/&");
    }

    /**
     * location is 1-based: location 1 with length 20 gives LIMIT 20 OFFSET 0, and location 21
     * gives OFFSET 20. The result comes from Query, so row 0 holds the column names and at most
     * length data rows follow.
     */
    @Override
    public ArrayList<ArrayList<String>> GetData(String table_name, int location, int length)
            throws Exception {
        //查询部分数据
        return Query("SELECT * FROM [" + table_name + "] LIMIT " + length + " OFFSET " + (location - 1));
    }

    //获取表总数
    @Override
    public int GetDataNum(String table_name) throws Exception {
        //查询行数，结果只有一行
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM [" + table_name + "]", null);
        // Stays -1 only when the cursor has no first row; otherwise COUNT(*) yields exactly one
        // row with the count.
        int result = -1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * OnOpenStart is called before and OnOpenEnd after opening, each only when a listener is
     * given; if openDatabase throws, OnOpenEnd is not reached.
     */
    @Override
    public void Open(OnOpenListener listener) throws Exception {
        if (listener != null)
            listener.OnOpenStart(this);
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE without CREATE_IF_NECESSARY, so hostName must
        // name an existing database file.
        database = SQLiteDatabase.openDatabase(hostName, null, 0);
        if (listener != null)
            listener.OnOpenEnd(this);
    }

    /**
     * Renders one cell of the current cursor row as text for FillData.
     */
    private String GetStringFromCursor(Cursor cursor, int i) {
        String str;
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_BLOB:
                byte[] blob = cursor.getBlob(i);
                // Blob bytes are decoded as text with the platform default charset.
                str = new String(blob);
                break;
            case Cursor.FIELD_TYPE_INTEGER:
            case Cursor.FIELD_TYPE_FLOAT:
            default:
                // Integers, floats, strings and NULL all go through getString, which gives numbers
                // in their text form.
                str = cursor.getString(i);
        }
        return str;
    }

    @Override
    public void OperateColumn(OperateType type, String table_name, String column_name,
                              DataType data_type) throws Exception {
        // Only Add does anything; other operation types return without changes. The column name is
        // inserted as given, without brackets, followed by the type text from
        // DataTypeToTypesString.
        switch (type) {
            case Add:
                //添加列
                database.execSQL("alter table [" + table_name + "] add column " + column_name + " "
                        + DataTypeToTypesString(data_type) + ";");
                break;
        }
    }

    @Override
    public void OperateRow(OperateType type, String table_name, ArrayList<String>[] where)
            throws Exception {
        // Add builds its column and value part from where through ConvertToInsertData; Delete
        // binds the values collected into args; other types do nothing.
        switch (type) {
            case Add:
                //添加行
                database.execSQL("insert into [" + table_name + "] " + ConvertToInsertData(where) + ";");
                break;
            case Delete:
                //删除行
                ArrayList<String> args = new ArrayList<>();
                // Java evaluates arguments left to right, so the SQL string, and with it
                // ConvertToWhereClause, is built before args.toArray() runs, and args already
                // holds the values for the placeholders.
                database.execSQL("delete from [" + table_name + "] where " + ConvertToWhereClause(table_name, where, args) + ";", args.toArray());
                break;
        }
    }

    @Override
    public void DeleteTable(String database_name, String table_name) throws Exception {
        database.execSQL("drop table [" + table_name + "];");
    }

    @Override
    public void DeleteView(String database_name, String view_name) throws Exception {
        database.execSQL("drop view [" + view_name + "];");
    }

    //获取字段名字符串表（按顺序获取）
    @Override
    public ArrayList<String> GetColumnList(String table_name) {
        // LIMIT 0, 1 means offset 0 and at most one row; the cursor reports the column names in
        // table order even when the table has no rows.
        Cursor cursor = database.rawQuery("select * from [" + table_name + "] limit 0, 1", null);
        cursor.moveToFirst();
        ArrayList<String> column_list = new ArrayList<>();
        int field_num = cursor.getColumnCount();
        for (int i = 0; i < field_num; i++) {
            column_list.add(cursor.getColumnName(i));
        }
        cursor.close();
        return column_list;
    }

    @Override
    public DataType GetColumnType(String table_name, String column_name) {
        // The type comes from the value stored in the first row, not from the declared column
        // type, because SQLite types each value; a NULL there gives DataType.NULL even in an
        // integer column.
        Cursor cursor = database.rawQuery(
                "select " + column_name + " from [" + table_name + "] limit 0, 1;", null);
        cursor.moveToPosition(0);
        DataType result;
        switch (cursor.getType(0)) {
            case Cursor.FIELD_TYPE_NULL:
                result = DataType.NULL;
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                result = DataType.INTEGER;
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                result = DataType.FLOAT;
                break;
            case Cursor.FIELD_TYPE_STRING:
                result = DataType.STRING;
                break;
            case Cursor.FIELD_TYPE_BLOB:
                result = DataType.BLOB;
                break;
            default:
                result = DataType.UNKNOWN;
        }
        cursor.close();
        return result;
    }

    @Override
    public void CreateTable(String database_name, String table_name) throws Exception {
        // An empty name is refused with a localized message before any SQL runs.
        if (table_name.length() == 0)
            throw new Exception(context.getString(R.string.name_empty));
        // Each new table starts with a single ID column that SQLite fills with increasing
        // integers; further columns can be added through OperateColumn.
        database.execSQL("create table [" + table_name + "](ID INTEGER PRIMARY KEY "
                + "AUTOINCREMENT NOT NULL);");
    }

    @Override
    public void CreateView(String database_name, String view_name, String table_name,
                           ArrayList<String> column_list, String where)
            throws Exception {
        if (view_name.length() == 0 || table_name.length() == 0)
            throw new Exception(context.getString(R.string.name_empty));
        // Column names are joined with commas, e.g. [a, b] gives a,b; a null or empty list selects
        // * instead.
        String real_field_list = "*";
        if (column_list != null && column_list.size() != 0) {
            boolean isFirst = true;
            real_field_list = "";
            for (String i : column_list) {
                if (isFirst) {
                    isFirst = false;
                    real_field_list += i;
                } else
                    real_field_list += "," + i;
            }
        }
        // The caller's condition is placed after an added where keyword; null or empty text leaves
        // the clause out.
        if (where == null || where.length() == 0)
            database.execSQL("create view " + view_name + " as select " + real_field_list + " from ["
                    + table_name + "];");
        else
            database.execSQL("create view " + view_name + " as select " + real_field_list + " from ["
                    + table_name + "] where " + where + ";");
    }

    @Override
    public ArrayList<String> GetDatabaseList() {
        ArrayList<String> database_list = new ArrayList<>();
        // Reports one database, the file name after the last '/' in hostName, e.g.
        // /sdcard/db/test.db gives test.db.
        char[] ch = hostName.toCharArray();
        int index = 0;
        for (int i = 0; i < ch.length; i++)
            if (ch[i] == '/')
                index = i;
        database_list.add(String.copyValueOf(ch, index + 1, ch.length - index - 1));
        return database_list;
    }

    @Override
    public ArrayList<String> GetTableList(String database_name) {
        ArrayList<ArrayList<String>> table_list_tmp =
                Query("select name from sqlite_master where type='table' order by name;");
        ArrayList<String> table_list = new ArrayList<>();
        // Index 0 is the header row from FillData, so names start at 1, already sorted by the
        // query.
        for (int i = 1; i < table_list_tmp.size(); i++) {
            table_list.add(table_list_tmp.get(i).get(0));
        }
        return table_list;
    }

    @Override
    public ArrayList<String> GetViewList(String database_name) {
        ArrayList<ArrayList<String>> view_list_tmp =
                Query("select name from sqlite_master where type='view' order by name;");
        ArrayList<String> view_list = new ArrayList<>();
        // Skips the header row at index 0, as GetTableList does.
        for (int i = 1; i < view_list_tmp.size(); i++) {
            view_list.add(view_list_tmp.get(i).get(0));
        }
        return view_list;
    }

    //SQL安全注意！
    @Override
    public ArrayList<ArrayList<String>> Query(String sql) {
        //查询结果，返回数据表
        Cursor cursor = database.rawQuery(sql, null);
        // The sql text runs as given with no bound arguments; FillData builds the header-plus-rows
        // result and closes the cursor.
        return FillData(cursor);
    }

    /**
     * Sets one column to value in the rows matched by where, whose where[0] holds column names and
     * where[1] the values at the same index. Returns true when at least one row changed.
     */
    @Override
    public boolean Update(String table_name, String set, String value,
                          ArrayList<String>[] where) {
        //SQL安全
        ContentValues contentValues = new ContentValues();
        contentValues.put(set, value);

        ArrayList<String>[] newwhere =
                new ArrayList[]{new ArrayList<>(), new ArrayList<>()};
        //只保留整数类型字段作为条件
        int where_size = where[0].size();
        for (int i = 0; i < where_size; i++) {
            // Each check runs GetColumnType, one query per condition column, and keeps only
            // columns whose first-row value is an integer, so an integer key such as ID alone
            // selects the row.
            if (GetColumnType(table_name, where[0].get(i)) == DataType.INTEGER) {
                newwhere[0].add(where[0].get(i));
                newwhere[1].add(where[1].get(i));
            }
        }
        //如果没有整数字段，则使用所有非空字段
        if (newwhere[0].size() == 0) {
            // In this fallback, empty values are left out, so only columns given a value in where
            // become conditions.
            for (int i = 0; i < where_size; i++) {
                if (where[1].get(i).length() > 0) {
                    newwhere[0].add(where[0].get(i));
                    newwhere[1].add(where[1].get(i));
                }
            }
        }
        String whereClause = "";
        String[] whereArgs = new String[newwhere[0].size()];
        boolean isFirst = true;
        // Names become name=? joined by and, and whereArgs takes the values in the same order.
        // Example: where [[ID, name], [3, bob]] with ID an integer gives ID=?; with args [3].
        for (String i : newwhere[0]) {
            if (isFirst) {
                isFirst = false;
                whereClause += i + "=?";
            } else
                whereClause += " and " + i + "=?";
        }
        whereClause += ";";
        int j = 0;
        for (String i : newwhere[1]) {
            if (i.length() == 0)
                whereArgs[j++] = "";
            else
                whereArgs[j++] = i;
        }
        // update returns the number of changed rows.
        return database.update(table_name, contentValues, whereClause, whereArgs) > 0;
    }

    @Override
    public ArrayList<ArrayList<String>> GetAllData(String table_name) {
        Cursor cursor = database.rawQuery("select * from [" + table_name + "];", null);
        ArrayList<ArrayList<String>> result = FillData(cursor);
        cursor.close();
        return result;
    }

    /**
     * Row 0 of the result holds the column names and data rows start at index 1, e.g. 2 rows of 3
     * columns give 3 lists. A result with columns but no rows gives the column-name row alone, and
     * the cursor is closed here.
     */
    private ArrayList<ArrayList<String>> FillData(Cursor cursor) {
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        int pos = 0;
        int field_num = cursor.getColumnCount();
        if (field_num > 0) {
            result.add(new ArrayList<>());
            //查询field
            for (int i = 0; i < field_num; i++) {
                result.get(pos).add(cursor.getColumnName(i));
            }
            pos++;
        }
        // moveToFirst is false for an empty result, leaving just the header row; with zero columns
        // the result stays empty.
        if (cursor.moveToFirst() && field_num > 0) {
            do {
                result.add(new ArrayList<>());
                //查询变量（更新定位点）
                for (int i = 0; i < field_num; i++) {
                    result.get(pos).add(GetStringFromCursor(cursor, i));
                }
                pos++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    //关闭数据库
    @Override
    public void Close() {
        // Any later call that uses database throws until Open runs again.
        database.close();
    }
}
