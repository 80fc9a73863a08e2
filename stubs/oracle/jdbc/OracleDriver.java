/*
 * Stand-in for Oracle's thin JDBC driver and the Oracle server behind it, for machines where no
 * Oracle server can run. It reaches the test and run class path only, not the app's own classes.
 * It accepts jdbc:oracle:thin:@host:port:service and opens the database named by the service on an
 * H2 TCP server at host:port, in H2's Oracle mode; H2 does the database work. Each session also
 * gets the parts of Oracle's data dictionary that OracleOperation reads (user_users, user_tables,
 * user_views, user_tab_columns), as views over H2's INFORMATION_SCHEMA in a schema of their own
 * that the session searches, so that they list the user's own tables and views and not themselves.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
    private static final String PREFIX = "jdbc:oracle:thin:@";

    /** Oracle's type names for H2's, as the dictionary reports them. */
    private static final String ORACLE_TYPE = "CASE DATA_TYPE"
            + " WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' WHEN 'CHARACTER' THEN 'CHAR'"
            + " WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB'"
            + " WHEN 'DOUBLE PRECISION' THEN 'FLOAT' WHEN 'REAL' THEN 'FLOAT' WHEN 'TIMESTAMP' THEN 'DATE'"
            + " WHEN 'INTEGER' THEN 'NUMBER' WHEN 'BIGINT' THEN 'NUMBER' WHEN 'SMALLINT' THEN 'NUMBER'"
            + " WHEN 'TINYINT' THEN 'NUMBER' WHEN 'NUMERIC' THEN 'NUMBER' WHEN 'DECIMAL' THEN 'NUMBER'"
            + " ELSE DATA_TYPE END";

    private static final String[] DICTIONARY = {
            "CREATE SCHEMA IF NOT EXISTS ORACLE_DICTIONARY",
            "CREATE OR REPLACE VIEW ORACLE_DICTIONARY.USER_USERS AS"
                    + " SELECT CURRENT_USER AS USERNAME, CURRENT_SCHEMA AS DEFAULT_TABLESPACE",
            "CREATE OR REPLACE VIEW ORACLE_DICTIONARY.USER_TABLES AS SELECT TABLE_NAME"
                    + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE'",
            "CREATE OR REPLACE VIEW ORACLE_DICTIONARY.USER_VIEWS AS SELECT TABLE_NAME AS VIEW_NAME"
                    + " FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = CURRENT_SCHEMA",
            "CREATE OR REPLACE VIEW ORACLE_DICTIONARY.USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME, "
                    + ORACLE_TYPE + " AS DATA_TYPE, ORDINAL_POSITION AS COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA ORDER BY TABLE_NAME, ORDINAL_POSITION",
            "SET SCHEMA_SEARCH_PATH PUBLIC, ORACLE_DICTIONARY"};

    static
    {
        try
        {
            DriverManager.registerDriver(new OracleDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url)) return null;
        String[] address = url.substring(PREFIX.length()).split(":");
        if (address.length != 3) throw new SQLException("Invalid Oracle URL: " + url);
        Connection connection = new org.h2.Driver().connect("jdbc:h2:tcp://" + address[0] + ":" + address[1]
                + "/" + address[2] + ";MODE=Oracle", info);
        try (Statement statement = connection.createStatement())
        {
            for (String sql : DICTIONARY) statement.execute(sql);
        }
        return connection;
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
