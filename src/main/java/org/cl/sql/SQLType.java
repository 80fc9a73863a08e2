package org.cl.sql;

import java.io.Serializable;

//数据库类型枚举
enum SQLType implements Serializable{
    /**
     * Names three database kinds as constants that can be serialized.
     */
    SQLite,
    MYSQL,
    Oracle
}
