/*
 * Implements the database operations for MySQL over JDBC, on top of DatabaseOperation's shared
 * connection, statement and query helpers. Open connects on a background AsyncTask while a
 * non-cancelable spinner shows, and reports through the listener afterwards. The other methods
 * build SQL text, mostly qualifying table names with the connection's database, and run it through
 * ExecuteSql or Query. Lists of databases, tables and views come from information_schema, dropping
 * the first row of each Query result.
 */
package org.cl.sql;

import android.content.Context;
import android.os.AsyncTask;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * MySQL over JDBC. Database, table, column and clause text is placed into SQL as given; row values
 * are bound as parameters, and database names inside quoted literals go through EscapeString.
 */
class MysqlOperation extends DatabaseOperation
{
    /**
     * Sets the URL prefix and driver class that Open needs, plus a spinner that cannot be
     * dismissed while a connection attempt runs.
     */
    public MysqlOperation(Context context, ConnectInfo connectInfo)
    {
        super(context, connectInfo);
        this.urlHead = "jdbc:mysql://";
        this.driverName = "com.mysql.jdbc.Driver";
        loopProgressDialog = new LoopProgressDialog(context, R.string.connecting, android.R.color.holo_green_dark);
        loopProgressDialog.SetCancelable(false);
    }

    // Escapes a value for use inside a single-quoted MySQL string literal
    private static String EscapeString(String value)
    {
        if (value == null)
        {
            return null;
        }
        // Null passes through unchanged. For any other value, backslashes and then single quotes
        // are doubled, so a\'b becomes a\\'b after the first replace and a\\''b after the second.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public ArrayList<ArrayList<String>> GetData(String tableName, int start, int offset) throws Exception
    {
        // start is one-based while LIMIT's offset is zero-based: start 1 with offset 20 becomes
        // LIMIT 0,20, rows 1 to 20, and start 21 gives LIMIT 20,20.
        return Query("SELECT * FROM " + databaseName + "." + tableName + " LIMIT " + (start - 1) + "," + offset);
    }

    /**
     * Returns at once. The result is known only when OnOpenEnd fires on the UI thread, by which
     * time connect and statement are set or isConnectError is true.
     */
    @Override
    public void Open(final OnOpenListener listener) throws Exception
    {
        final MysqlOperation operation = this;
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object[] objects) {
                try
                {
                    // Loads the driver class and sets DriverManager's login timeout, a
                    // process-wide value in seconds, before connecting to host:port/database.
                    Class.forName(driverName);
                    DriverManager.setLoginTimeout(connectTimeOut);
                    connect = DriverManager.getConnection(urlHead + hostName + ":" + portName + "/" + databaseName, userName, password);
                    statement = connect.createStatement();
                }
                catch (Exception ex) {
                    // A new message is appended on its own line after any earlier one rather than
                    // replacing it.
                    if (connectErrorMsg == null)
                    {
                        connectErrorMsg = ex.getLocalizedMessage();
                    }
                    else
                    {
                        connectErrorMsg += "\n" + ex.getLocalizedMessage();
                    }
                    isConnectError = true;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute and onPostExecute run on the UI thread, so the dialog and listener
                // are touched only there, bracketing the background connect.
                loopProgressDialog.Show(false);
                if (listener != null)
                {
                    listener.OnOpenStart(operation);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                loopProgressDialog.Close();
                if (listener != null)
                {
                    listener.OnOpenEnd(operation);
                }
            }
        };
        task.execute();
    }

    @Override
    public void OperateColumn(OperateType operateType, String tableName, final String column, final DataType dataType) throws Exception
    {
        switch (operateType)
        {
            case Add:
                // Only Add uses dataType, mapped to a type name by DataTypeToTypesString;
                // OperateType values other than Add and Delete do nothing.
                ExecuteSql("ALTER TABLE " + databaseName + "." + tableName + " ADD " + column + " " +  DataTypeToTypesString(dataType));
                break;
            case Delete:
                ExecuteSql("ALTER TABLE " + databaseName + "." + tableName + " DROP " + column);
                break;
        }
    }

    @Override
    public void OperateRow(OperateType operateType, String tableName, ArrayList<String>[] rowData) throws Exception
    {
        switch (operateType)
        {
            case Add:
                ExecuteSql("INSERT INTO " + databaseName + "." + tableName + ConvertToInsertData(rowData));
                break;
            case Delete:
                ArrayList<String> args = new ArrayList<>();
                // ConvertToWhereClause fills args, which are then passed as the statement's
                // parameter values.
                String whereClause = ConvertToWhereClause(tableName, rowData, args);
                ExecuteSql("DELETE FROM " + databaseName + "." + tableName + " WHERE " + whereClause, false, args.toArray(new String[0]));
                break;
        }
    }

    @Override
    public void DeleteTable(String databaseName, String tableName) throws Exception
    {
        ExecuteSql("DROP TABLE " + databaseName + "." + tableName);
    }

    @Override
    public void DeleteView(String databaseName, String viewName) throws Exception
    {
        ExecuteSql("DROP VIEW " + databaseName + "." + viewName );
    }

    @Override
    public ArrayList<String> GetColumnList(String tableName) throws Exception
    {
        // A LIMIT 0 query returns no data rows, so the single row Query yields is taken as the
        // column names; the list methods below skip that same first row.
        return Query("SELECT * FROM " + databaseName + "." + tableName + " LIMIT 0;").get(0);
    }

    @Override
    public DataType GetColumnType(String tableName, String columnName) throws Exception
    {
        ResultSet resultSet = QueryResultSet("SELECT * FROM " + databaseName + "." + tableName + " LIMIT 0;");
        ResultSetMetaData metaData = resultSet.getMetaData();
        int count = metaData.getColumnCount();
        // checkType starts at -1, and a later matching column overwrites an earlier one. If it is
        // still -1 after the scan, an exception with the unknown_error text is thrown.
        int checkType = -1;
        // JDBC metadata columns count from 1.
        for (int i = 1; i <= count; i++)
        {
            if (metaData.getColumnName(i).equals(columnName))
            {
                checkType = metaData.getColumnType(i);
            }
        }
        if (checkType == -1)
        {
            throw new Exception(context.getString(R.string.unknown_error));
        }
        return TypesToDataType(checkType);
    }

    @Override
    public void CreateTable(String databaseName, String tableName) throws Exception
    {
        ExecuteSql("USE " + databaseName);
        // Each new table starts with a single auto-increment integer id as its primary key;
        // further columns are added through OperateColumn.
        ExecuteSql("CREATE TABLE " + databaseName + "." + tableName + " (id INTEGER PRIMARY KEY AUTO_INCREMENT NOT NULL);");
    }

    @Override
    public void CreateView(String databaseName, String viewName, String targetTableName, ArrayList<String> selectColumns, String whereClause) throws Exception
    {
        String selectColumnsString = null;

        // Joins the columns with ", ", so [id, name] becomes "id, name".
        for (String selectColumn : selectColumns)
        {
            if (selectColumnsString == null)
            {
                selectColumnsString = selectColumn;
            }
            else
            {
                selectColumnsString += ", "+ selectColumn;
            }
        }

        // The view and its source table are written unqualified, so this USE decides which
        // database both resolve in.
        ExecuteSql("USE " + databaseName);
        // A null or empty whereClause yields a view without a WHERE.
        if(whereClause != null && whereClause.length() != 0) {
            ExecuteSql("CREATE VIEW " + viewName + " AS SELECT " + selectColumnsString + " FROM " + targetTableName + " WHERE " + whereClause);
        } else{
            ExecuteSql("CREATE VIEW " + viewName + " AS SELECT " + selectColumnsString + " FROM " + targetTableName);
        }
    }

    @Override
    public ArrayList<String> GetDatabaseList() throws Exception
    {
        // The first column of every row after the first becomes a database name; GetTableList and
        // GetViewList repeat this pattern.
        ArrayList<ArrayList<String>> result = Query("SELECT SCHEMA_NAME FROM information_schema.SCHEMATA");
        ArrayList<String> list = new ArrayList<>();
        boolean isFirst = true;
        for (ArrayList<String> array : result)
        {
            if (isFirst)
            {
                isFirst = false;
                continue;
            }
            list.add(array.get(0));
        }
        return list;
    }

    @Override
    public ArrayList<String> GetTableList(String databaseName) throws Exception
    {
        // The database name is escaped because here it sits inside a quoted string literal rather
        // than standing as an identifier.
        ArrayList<ArrayList<String>> result = Query("select TABLE_NAME from information_schema.TABLES where TABLE_SCHEMA='" + EscapeString(databaseName) + "'");
        ArrayList<String> list = new ArrayList<>();
        boolean isFirst = true;
        for (ArrayList<String> array : result)
        {
            if (isFirst)
            {
                isFirst = false;
                continue;
            }
            list.add(array.get(0));
        }
        return list;
    }

    @Override
    public ArrayList<String> GetViewList(String databaseName) throws Exception
    {
        ArrayList<ArrayList<String>> result = Query("select TABLE_NAME from information_schema.VIEWS where TABLE_SCHEMA='" + EscapeString(databaseName) + "'");
        ArrayList<String> list = new ArrayList<>();
        boolean isFirst = true;
        for (ArrayList<String> array : result)
        {
            if (isFirst)
            {
                isFirst = false;
                continue;
            }
            list.add(array.get(0));
        }
        return list;
    }

    @Override
    public ArrayList<ArrayList<String>> GetAllData(String tableName) throws Exception
    {
        return Query("SELECT * FROM " + databaseName + "." + tableName);
    }

    @Override
    public boolean Update(String tableName, String controlName, String updateData, ArrayList<String>[] rowData) throws Exception {
        ArrayList<String> args = new ArrayList<>();
        args.add(updateData);
        String whereClause = ConvertToWhereClause(tableName, rowData, args);
        if (whereClause != null)
        {
            // updateData is added to args before the where values, so it binds to the SET marker,
            // the first ? in the statement. For example, updateData x with where values 1 and a
            // binds as x, 1, a.
            ExecuteSql("UPDATE " + databaseName + "." + tableName + " SET " + controlName + "=? WHERE " + whereClause, true, args.toArray(new String[0]));
        }
        else
        {
            // Without a where clause, the update applies to every row of the table.
            ExecuteSql("UPDATE " + databaseName + "." + tableName + " SET " + controlName + "=?", false, updateData);
        }
        // Returns true whenever ExecuteSql does not throw.
        return true;
    }
}
