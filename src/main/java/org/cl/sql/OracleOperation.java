/*
 * Implements the database operations for Oracle by building SQL text and passing it to the
 * inherited Query and ExecuteSql helpers. Open must run first: it connects on a background
 * AsyncTask and stores the connection and a statement in inherited fields, while a non-cancelable
 * progress dialog covers the wait. Listing methods query Oracle's data-dictionary views for the
 * current user, and the database list reports the user's default tablespace. Every listing method
 * drops the first row Query returns and then collects column zero of the remaining rows.
 */
package org.cl.sql;

import android.content.Context;
import android.os.AsyncTask;

import java.sql.DriverManager;
import java.util.ArrayList;

//数据库操作类 Oracle
class OracleOperation extends DatabaseOperation {

    //构造 Oracle数据库操作类对象
    //参数: context--上下文对象
    public OracleOperation(Context context, ConnectInfo connectInfo){
        super(context, connectInfo);
        urlHead="jdbc:oracle:thin:";
        driverName="oracle.jdbc.OracleDriver";

        // The dialog cannot be dismissed with Back, so it stays up until onPostExecute closes it.
        loopProgressDialog=new LoopProgressDialog(context,R.string.connecting, android.R.color.holo_green_dark);
        loopProgressDialog.SetCancelable(false);
    }

    // 打开数据库的异步调用
    // 参数: listener--打开事件监听器
    @Override
    public void Open(final OnOpenListener listener) throws Exception {
        final OracleOperation operation=this;
        // onPreExecute and onPostExecute run on the UI thread around doInBackground, which does
        // the blocking JDBC work off that thread.
        AsyncTask task=new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // Loading the class by name registers the Oracle thin driver with
                    // DriverManager before getConnection is called.
                    Class.forName(driverName);
                    DriverManager.setLoginTimeout(connectTimeOut); //设置连接超时时间
                    // The URL has the form jdbc:oracle:thin:@host:port:service, for example
                    // jdbc:oracle:thin:@db1:1521:orcl.
                    connect = DriverManager.getConnection(urlHead+"@"+hostName+":"+portName+":"+serviceName, userName, password); //建立连接
                    statement = connect.createStatement();
                } catch (Exception e) {
                    // Failures are not thrown: each message is appended to connectErrorMsg on its
                    // own line and isConnectError is set, so callers must check these after
                    // OnOpenEnd.
                    if (connectErrorMsg==null){
                        connectErrorMsg=e.getLocalizedMessage();
                    }else {
                        connectErrorMsg+="\n"+e.getLocalizedMessage();
                    }
                    isConnectError=true;
                }
                return null;
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                loopProgressDialog.Show(false);

                if (listener!=null) {
                    listener.OnOpenStart(operation);
                }
            }

            @Override
            protected void onPostExecute(Object object){
                super.onPostExecute(object);
                loopProgressDialog.Close();

                // OnOpenEnd fires whether or not the connection succeeded.
                if (listener!=null) {
                    listener.OnOpenEnd(operation);
                }
            }
        };
        task.execute();
    }

    // 数据库数据查询方法
    // 参数: tableName--数据库表名, start--起始位置, offset--偏移值
    @Override
    public ArrayList<ArrayList<String>> GetData(String tableName, int start, int offset) throws Exception {
        // start is one-based and offset+1 rows are fetched, so start 1 with offset 20 yields
        // OFFSET 0 ROWS FETCH NEXT 21 ROWS ONLY.
        return Query("SELECT * FROM "+tableName+" OFFSET "+(start-1)+" ROWS FETCH NEXT "+(offset+1)+" ROWS ONLY");
    }

    //数据库某表的所有数据查询方法
    //参数: tableName--数据库表名
    @Override
    public ArrayList<ArrayList<String>> GetAllData(String tableName) throws Exception {
        return Query("SELECT * FROM "+tableName);
    }

    // 数据库表列操作方法
    // 参数: type--操作类型, tableName--数据表名, columnName--列名, dataType--列的类型信息
    @Override
    public void OperateColumn(OperateType type, String tableName, String columnName, DataType dataType) throws Exception {
        // Only Delete and Add produce SQL, and any other value does nothing.
        switch (type){
            case Delete:
                ExecuteSql("ALTER TABLE "+tableName+" DROP COLUMN "+columnName);
                break;
            case Add:
                ExecuteSql("ALTER TABLE "+tableName+" ADD "+ columnName+" "+DataTypeToTypesString(dataType));
                break;
        }
    }

    // 数据库表行操作方法
    // 参数: type--操作类型, tableName--数据表名, rowData--要删除的数据行记录
    @Override
    public void OperateRow(OperateType type, String tableName, ArrayList<String>[] rowData) throws Exception {
        switch (type){
            case Delete:
                ArrayList<String> args=new ArrayList<String>();
                // args collects the values ConvertToWhereClause adds for its clause, and they are
                // passed to ExecuteSql in that order.
                String whereClause=ConvertToWhereClause(tableName, rowData, args);
                ExecuteSql("DELETE FROM "+tableName+" WHERE "+whereClause, false, args.toArray(new String[0]));
                break;
            case Add:
                ExecuteSql("INSERT INTO "+tableName+ConvertToInsertData(rowData));
                break;
        }
    }

    // 数据库表创建方法
    // 参数: databaseName--数据库名, tableName--要创建的表名
    @Override
    public void CreateTable(String databaseName, String tableName) throws Exception{
        // New tables start with a single INTEGER id column, and databaseName is not used because
        // unqualified names go into the user's own schema.
        ExecuteSql("CREATE TABLE " + tableName + "(id INTEGER)");
    }

    // 数据库表视图创建方法
    // 参数: databaseName--数据库名, viewName--要创建的视图名, tableName--表名, columns--列名列表, whereCommand--Where条件字段
    @Override
    public void CreateView(String databaseName,String viewName, String tableName, ArrayList<String> columns, String whereCommand) throws Exception {
        // Column names are joined with a comma and space, so [ID, NAME] becomes ID, NAME.
        String columnParams=null;
        for (String e:columns){
            if (columnParams==null){
                columnParams=e;
            }else {
                columnParams+=", "+e;
            }
        }

        // A null or empty whereCommand leaves out the WHERE clause.
        if (whereCommand==null||whereCommand.length()==0){
            ExecuteSql("CREATE VIEW "+viewName+" AS SELECT "+columnParams+" FROM "+tableName);
        }else {
            ExecuteSql("CREATE VIEW "+viewName+" AS SELECT "+columnParams+" FROM "+tableName+" WHERE "+whereCommand);
        }
    }

    // 数据库表删除方法
    // 参数: databaseName--数据库名, tableName--要删除的表名
    @Override
    public void DeleteTable(String databaseName, String tableName) throws Exception {
        ExecuteSql("DROP TABLE "+tableName);
    }

    // 数据库视图删除方法
    // 参数: databaseName--数据库名, viewName--要删除的视图名
    @Override
    public void DeleteView(String databaseName, String viewName) throws Exception {
        ExecuteSql("DROP VIEW "+viewName);
    }

    // 数据库列名查询方法
    // 参数: tableName--数据表名
    @Override
    public ArrayList<String> GetColumnList(String tableName) throws Exception {
        // Oracle stores unquoted identifiers in upper case in the dictionary, so the name is
        // upper-cased to match, and the first row from Query is skipped.
        ArrayList<ArrayList<String>> data=Query("SELECT t.COLUMN_NAME FROM USER_TAB_COLUMNS t where t.TABLE_NAME='"+tableName.toUpperCase()+"'");
        ArrayList<String> list=new ArrayList<String>();
        boolean isFirst=true;
        for (ArrayList<String> e:data){
            if (isFirst){
                isFirst=false;
                continue;
            }
            list.add(e.get(0));
        }

        return list;
    }

    // 数据库列的数据类型查询方法
    // 参数: tableName--表名, columnName--列名
    @Override
    public DataType GetColumnType(String tableName, String columnName) throws Exception {
        // Index 1 is the first row read, matching the row-zero skip in the listing methods, and
        // the type text is compared with both DataType names and Oracle type names.
        String dataType=Query("select DATA_TYPE from User_Tab_Columns t where t.column_name='"+columnName.toUpperCase()+"' and t.table_name='"+tableName.toUpperCase()+"'").get(1).get(0);
        if (dataType.equals(DataType.BLOB.toString())){
            return DataType.BLOB;
        }else if (dataType.equals(DataType.FLOAT.toString())||dataType.equals("BINARY_FLOAT")){
            return DataType.FLOAT;
        }else if (dataType.equals(DataType.INTEGER.toString())||dataType.equals("NUMBER")){
            return DataType.INTEGER;
        }else if (dataType.equals(DataType.NULL.toString())){
            return DataType.NULL;
        }else if (dataType.equals(DataType.STRING.toString())||dataType.equals("VARCHAR2")||dataType.equals("CHAR")||dataType.equals("NVARCHAR2")){
            return DataType.STRING;
        }else if (dataType.equals(DataType.DATETIME.toString())||dataType.equals("DATE")||dataType.equals("TIME")){
            return DataType.DATETIME;
        }

        return DataType.UNKNOWN;
    }

    // 数据库名（显示空间名,Oracle数据库不存在此概念，以默认表空间代之）查询方法
    @Override
    public ArrayList<String> GetDatabaseList() throws Exception {
        // Oracle has no separate databases per user, so the default tablespace name fills the
        // list.
        ArrayList<ArrayList<String>> data=Query("SELECT default_tablespace FROM user_users");
        ArrayList<String> list=new ArrayList<String>();
        boolean isFirst=true;
        for (ArrayList<String> e:data){
            if (isFirst){
                isFirst=false;
                continue;
            }
            list.add(e.get(0));
        }

        return list;
    }

    // 数据表名查询方法
    // 参数: databaseName--要获取数据表的数据库名
    @Override
    public ArrayList<String> GetTableList(String databaseName) throws Exception {
        // user_tables lists only tables owned by the connected user, so databaseName is not used.
        ArrayList<ArrayList<String>> data=Query("SELECT table_name FROM user_tables");
        ArrayList<String> list=new ArrayList<String>();
        boolean isFirst=true;
        for (ArrayList<String> e:data){
            if (isFirst){
                isFirst=false;
                continue;
            }
            list.add(e.get(0));
        }

        return list;
    }

    // 数据库视图名查询方法
    // 参数: databaseName--要获取视图的数据库名
    @Override
    public ArrayList<String> GetViewList(String databaseName) throws Exception {
        // As with tables, only the current user's views are listed and databaseName is ignored.
        ArrayList<ArrayList<String>> data=Query("SELECT view_name FROM user_views");
        ArrayList<String> list=new ArrayList<String>();
        boolean isFirst=true;
        for (ArrayList<String> e:data){
            if (isFirst){
                isFirst=false;
                continue;
            }
            list.add(e.get(0));
        }

        return list;
    }

    // 数据库数据更新方法
    // 参数: tableName--数据库表名, columnName--列名, newData--新数据, oldData--旧数据
    // 返回: 是否更新成功
    @Override
    public boolean Update(String tableName, String columnName, String newData, ArrayList<String>[] oldData) throws Exception {
        ArrayList<String> args=new ArrayList<String>();
        // newData is added first so it binds to the SET placeholder, ahead of the WHERE values
        // that ConvertToWhereClause appends.
        args.add(newData);
        String whereClause=ConvertToWhereClause(tableName ,oldData, args);
        if (whereClause!=null){
            ExecuteSql("UPDATE "+tableName+" SET "+columnName+"=? WHERE "+whereClause,true, args.toArray(new String[0]));
        }else {
            // With no WHERE clause the new value is written to every row of the table.
            ExecuteSql("UPDATE "+tableName+" SET "+columnName+"=?", false, newData);
        }
        // true is returned whenever ExecuteSql does not throw.
        return true;
    }
}
