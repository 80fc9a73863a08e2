/*
 * Holds the settings of one saved database connection, which ConnectManager writes to and reads
 * from its record file and passes to DatabaseActivity as a serializable Intent extra. Copy takes
 * over all seven fields from another instance; Reset sets every string to null and the type back
 * to SQLite.
 */
package org.cl.sql;

import java.io.Serializable;

public class ConnectInfo implements Serializable
{
    public String connectName = null;
    public String hostName = null;
    public String portName = null;
    public String userName = null;
    public String password = null;
    public String serviceName = null;
    public SQLType connectType = SQLType.SQLite;

    public ConnectInfo() {}

    public ConnectInfo(ConnectInfo info) {Copy(info);}

    public void Copy(ConnectInfo info)
    {
        connectName = info.connectName;
        hostName = info.hostName;
        portName = info.portName;
        userName = info.userName;
        password = info.password;
        serviceName = info.serviceName;
        connectType = info.connectType;
    }

    public void Reset()
    {
        connectName = null;
        hostName = null;
        portName = null;
        userName = null;
        password = null;
        serviceName = null;
        connectType = SQLType.SQLite;
    }
}
