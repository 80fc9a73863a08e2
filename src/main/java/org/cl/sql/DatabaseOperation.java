package org.cl.sql;

import android.content.Context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

/**
 * 表示数据库操作相关的类
 */
abstract class DatabaseOperation extends ConnectInfo {
    /**
     * <p>
     * 用于表示操作时数据列的类型
     * </p>
     * <p>
     * 有NULL，INTEGER，STRING，BLOB，FLOAT,DATETIME，UNKNOWN七种
     * </p>
     */
    public enum DataType { NULL, INTEGER, STRING, BLOB, FLOAT, DATETIME, UNKNOWN }

    /**
     * <p>操作类型:</p>
     * <p>删除</p>
     * <p>添加</p>
     */
    public enum OperateType { Delete, Add }

    /**
     * 连接数据库超时时长
     */
    static int connectTimeOut = 6;

    protected String databaseName;                      /* 数据库名称 */
    protected boolean isConnectError = false;           /* 连接时是否存在错误 */
    protected String connectErrorMsg = null;            /* 连接错误信息 */
    protected Connection connect = null;                /* 连接 */
    protected Statement statement = null;               /* 语句 */
    protected ResultSet result = null;                  /* 结果 */
    protected String driverName;                        /* 驱动名称 */
    protected String urlHead;                           /* URL开头 */
    protected LoopProgressDialog loopProgressDialog = null;   /* 加载圆圈 */
    protected String operateErrorMsg;                   /* 操作错误信息 */
    protected boolean isError = false;                  /* 操作出错 */
    protected Context context;

    public DatabaseOperation(Context context, ConnectInfo info) {
        Copy(info);
        databaseName = "";
        this.context = context;
    }

    /**
     * 连接时是否存在错误
     *
     * @return true表示存在
     */
    public boolean IsConnectError() {
        return isConnectError;
    }

    /**
     * 获取连接错误信息
     *
     * @return 若无则返回null
     */
    public String GetConnectErrorMsg() {
        return connectErrorMsg;
    }

    /**
     * 获取连接信息文本类
     * @return 连接信息文本类
     */
    public ConnectInfo GetInfo() {
        return this;
    }

    /**
     * 转换成插入数据
     *
     * @param RowData 插入数据
     * @return 插入数据
     * @throws Exception 操作失败
     */
    protected String ConvertToInsertData(ArrayList<String>[] RowData) throws Exception {
        String Column = null;
        for (String x : RowData[0])
            if (Column == null)
                Column = x;
            else
                Column += ", " + x;
        String Data = null;
        for (String x : RowData[1])
            if (Data == null)
                Data = x;
            else
                Data += ", " + x;
        return " (" + Column + ") VALUES(" + Data + ") ";
    }

    /**
     * 转换成条件
     *
     * @param TableName 表名
     * @param RowData 数据
     * @param Args 条件中各个?的值，按顺序添加于此
     * @return 条件
     * @throws Exception 操作失败
     */
    protected String ConvertToWhereClause(String TableName, ArrayList<String>[] RowData, ArrayList<String> Args) throws Exception {
        ArrayList<String>[] Temp = new ArrayList[]{new ArrayList<String>(), new ArrayList<String>()};
        int Num = RowData[0].size();
        for (int i = 0; i < Num; ++i)
            if (GetColumnType(TableName, RowData[0].get(i)) == DataType.INTEGER &&
                    RowData[1].get(i).length() > 0) {
                Temp[0].add(RowData[0].get(i));
                Temp[1].add(RowData[1].get(i));
            }
        if (Temp[0].size() == 0)
            for (int i = 0; i < Num; ++i)
                if (RowData[1].get(i).length() > 0) {
                    Temp[0].add(RowData[0].get(i));
                    Temp[1].add(RowData[1].get(i));
                }
        String Clause = null;
        Num = Temp[0].size();
        for (int i = 0; i < Num; ++i)
            if (i < 1)
                Clause = Temp[0].get(i) + "=?";
            else
                Clause += " AND " + Temp[0].get(i) + "=?";
        Args.addAll(Temp[1]);
        return Clause;
    }

    /**
     * <p>接口，用于Open函数状态通讯</p>
     */
    interface OnOpenListener {
        void OnOpenStart(DatabaseOperation Object);       /* 开始 */

        void OnOpenEnd(DatabaseOperation Object);          /* 结束 */
    }

    /**
     * 连接数据库
     *
     * @param Listener 接口
     * @throws Exception 连接失败
     */
    public abstract void Open(OnOpenListener Listener) throws Exception;

    /**
     * 打开数据库（有数据库名称时）
     *
     * @param DatabaseName 数据库名称
     * @param Listener 接口
     * @throws Exception 操作失败
     */
    public void Open(String DatabaseName, OnOpenListener Listener) throws Exception {
        databaseName = DatabaseName == null ? "" : DatabaseName;
        Open(Listener);
    }

    /**
     * 获得指定数据库指定表的字段列表
     *
     * @param DatabaseName 数据库名称
     * @param TableName 表名
     * @return 字段列表
     * @throws Exception 操作失败
     */
    public ArrayList<String> GetColumnList(String DatabaseName, String TableName) throws Exception {
        databaseName = DatabaseName;
        ArrayList<String> RList = GetColumnList(TableName);
        databaseName = "";
        return RList;
    }

    /**
     * 获取所有数据库的列表
     *
     * @return 所有数据库的列表
     * @throws Exception 操作失败
     */
    public abstract ArrayList<String> GetDatabaseList() throws Exception;

    /**
     * 获取指定表的字段列表
     *
     * @param TableName 表名
     * @return 字段列表
     * @throws Exception 操作失败
     */
    public abstract ArrayList<String> GetColumnList(String TableName) throws Exception;

    /**
     * 获取指定数据库中的表的列表
     *
     * @param DatabaseName 数据库名称
     * @return 表的列表
     * @throws Exception 操作失败
     */
    public abstract ArrayList<String> GetTableList(String DatabaseName) throws Exception;

    /**
     * 获取指定数据库中的视图的列表
     *
     * @param DatabaseName 数据库名称
     * @return 视图的列表
     * @throws Exception 操作失败
     */
    public abstract ArrayList<String> GetViewList(String DatabaseName) throws Exception;

    /**
     * 获取指定表中指定区间的数据
     *
     * @param TableName  表名
     * @param FromRecord 开始位置
     * @param ToRecord   结束位置
     * @return 二维数据集合
     * @throws Exception 操作失败
     */
    public abstract ArrayList<ArrayList<String>> GetData(String TableName, int FromRecord, int ToRecord) throws Exception;

    /**
     * 创建视图
     *
     * @param DatabaseName 数据库名称
     * @param ViewName 视图名称
     * @param TableName 表名称
     * @param Column 字段名
     * @param SelectClause 子句
     * @throws Exception 操作失败
     */
    public abstract void CreateView(String DatabaseName, String ViewName, String TableName,
                           ArrayList<String> Column, String SelectClause) throws Exception;

    /**
     * 删除视图
     *
     * @param DatabaseName 数据库名称
     * @param ViewName 视图名称
     * @throws Exception 操作失败
     */
    public abstract void DeleteView(String DatabaseName, String ViewName) throws Exception;

    /**
     * 获取指定表中的所有数据
     *
     * @param TableName 表名
     * @return 二维数据集合
     * @throws Exception 操作失败
     */
    public abstract ArrayList<ArrayList<String>> GetAllData(String TableName) throws Exception;

    /**
     * 修改表中的数据
     *
     * @param TableName 表名
     * @param Key       主键
     * @param Value     值
     * @param Data      二维数据集合，第一项是字段名ArrayList，第二项是值ArrayList
     * @throws Exception 操作失败
     */
    public abstract boolean Update(String TableName, String Key, String Value, ArrayList<String>[] Data) throws Exception;

    /**
     * 插入或删除数据
     *
     * @param ot        操作类型
     * @param TableName 表名
     * @param Data      二维数据集合，第一项是字段名ArrayList，第二项是值ArrayList
     * @throws Exception 操作失败
     */
    public abstract void OperateRow(OperateType ot, String TableName, ArrayList<String>[] Data) throws Exception;

    /**
     * 获取字段的类型
     *
     * @param TableName  表名
     * @param ColumnName 字段名
     * @return 字段类型
     * @throws Exception 操作失败
     */
    public abstract DataType GetColumnType(String TableName, String ColumnName) throws Exception;

    /**
     * 插入或删除字段
     *
     * @param ot         操作类型
     * @param TableName  表名
     * @param ColumnName 字段名
     * @param Type       字段类型
     * @throws Exception 操作失败
     */
    public abstract void OperateColumn(OperateType ot, String TableName, String ColumnName, DataType Type) throws Exception;

    /**
     * 创建表
     *
     * @param DatabaseName 数据库名称
     * @param TableName 表名
     * @throws Exception 操作失败
     */
    public abstract void CreateTable(String DatabaseName, String TableName) throws Exception;

    /**
     * 删除表
     *
     * @param DatabaseName 数据库名称
     * @param TableName 表名
     * @throws Exception 操作失败
     */
    public abstract void DeleteTable(String DatabaseName, String TableName) throws Exception;

    /**
     * 在子线程中查询
     *
     * @param SqlOrder 指令
     * @return 数据集合，第一行为字段名，以此类推
     * @throws Exception 操作失败
     */
    protected ArrayList<ArrayList<String>> Query(final String SqlOrder) throws Exception {
        final ArrayList<ArrayList<String>> RList = new ArrayList<>();
        Thread QueryThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            result = statement.executeQuery(SqlOrder);
                            ResultSetMetaData metaData = result.getMetaData();
                            int ColumnCount = metaData.getColumnCount();
                            ArrayList<String> Columns = new ArrayList<>();
                            for (int i = 1; i <= ColumnCount; ++i)
                                Columns.add(metaData.getColumnName(i));
                            RList.add(Columns);
                            if (result.next())
                                do {
                                    ArrayList<String> Items = new ArrayList<>();
                                    for (int i = 1; i <= ColumnCount; ++i)
                                        Items.add(result.getString(i));
                                    RList.add(Items);
                                } while (result.next());
                            result.close();
                            isError = false;
                        } catch (Exception e) {
                            isError = true;
                            operateErrorMsg = e.getLocalizedMessage();
                        }
                    }
                });
        QueryThread.start();
        QueryThread.join();
        if (isError)
            throw new Exception(operateErrorMsg);
        return RList;
    }

    /**
     * 转化为DataType类型
     *
     * @param Type 读取到的数据库数据类型
     * @return DataType类型
     */
    protected DataType TypesToDataType(int Type) {
        switch (Type) {
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                return DataType.STRING;
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                return DataType.INTEGER;
            case Types.NULL:
                return DataType.NULL;
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.REAL:
            case Types.DECIMAL:
                return DataType.FLOAT;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DataType.DATETIME;
            case Types.BLOB:
                return DataType.BLOB;
        }
        return DataType.UNKNOWN;
    }

    /**
     * 将DataType类型转换成文本形式
     *
     * @param DType DataType类型
     * @return 文本形式
     */
    protected String DataTypeToTypesString(DataType DType) {
        switch (DType) {
            case BLOB:
                return DataType.BLOB.toString();
            case INTEGER:
                return DataType.INTEGER.toString();
            case FLOAT:
                return DataType.FLOAT.toString();
            case DATETIME:
                return "TIME";
            case UNKNOWN:
            case NULL:
                return DataType.NULL.toString();
            case STRING:
            default:
                return "VARCHAR(50)";
        }
    }

    /**
     * 在子线程中查询，返回结果集
     *
     * @param SqlOrder 指令
     * @return 结果
     * @throws Exception 操作失败
     */
    protected ResultSet QueryResultSet(final String SqlOrder) throws Exception {
        Thread ExecuteThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            result = statement.executeQuery(SqlOrder);
                            isError = false;
                        } catch (Exception e) {
                            isError = true;
                            result = null;
                            operateErrorMsg = e.getLocalizedMessage();
                        }

                    }
                });
        ExecuteThread.start();
        ExecuteThread.join();
        if (isError)
            throw new Exception(operateErrorMsg);
        return result;
    }

    /**
     * 在子线程中执行非查询指令
     *
     * @param SqlOrder 指令
     * @param isUpdate 判断是否为更新指令
     * @param Args 指令中各个?的值
     * @throws Exception 操作失败
     */
    protected void ExecuteSql(final String SqlOrder, final boolean isUpdate, final String... Args) throws Exception {
        Thread ExecuteThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try (PreparedStatement prepared = connect.prepareStatement(SqlOrder)) {
                            for (int i = 0; i < Args.length; ++i)
                                prepared.setString(i + 1, Args[i]);
                            if (isUpdate) {
                                if (prepared.executeUpdate() <= 0)
                                    throw new Exception(context.getString(R.string.unknown_error));
                            } else
                                prepared.execute();
                            isError = false;
                        } catch (Exception e) {
                            isError = true;
                            operateErrorMsg = e.getLocalizedMessage();
                        }
                    }
                });
        ExecuteThread.start();
        ExecuteThread.join();
        if (isError)
            throw new Exception(operateErrorMsg);
    }

    /**
     * 在子线程中执行非查询指令
     *
     * @param SqlOrder 指令
     * @throws Exception 操作失败
     */
    protected void ExecuteSql(String SqlOrder) throws Exception {
        ExecuteSql(SqlOrder, false);
    }

    /**
     * 获取指定表的数据总数
     *
     * @param TableName 表名
     * @return 数据总数
     * @throws Exception 操作失败
     */
    protected int GetDataNum(String TableName) throws Exception {
        int Num = -1;
        ArrayList<ArrayList<String>> AList = Query("SELECT COUNT(*) FROM " + databaseName + "." + TableName);
        if (AList.size() >= 2)
            Num = Integer.valueOf(AList.get(1).get(0));
        return Num;
    }

    /**
     * 关闭数据库
     *
     * @throws Exception 操作失败
     */
    public void Close() throws Exception {
        Thread CloseThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (statement != null && !statement.isClosed())
                                statement.close();
                            if (connect != null && !connect.isClosed())
                                connect.close();
                            isError = false;
                        } catch (Exception e) {
                            isError = true;
                            operateErrorMsg = e.getLocalizedMessage();
                        }
                    }
                });
        CloseThread.start();
        CloseThread.join();
        if (isError)
            throw new Exception(operateErrorMsg);
    }
}
