/*
 * Gives ServerJobs a MySQL-protocol backend. Each test instance creates a database named sqltest_
 * plus System.nanoTime(), and fills it with GOODS through the inherited Sql. The database is
 * dropped after the test.
 */
package org.cl.sql;

import org.junit.After;
import org.junit.Before;

import java.sql.Connection;
import java.sql.DriverManager;

/** The MySQL jobs against the MariaDB server that the mysql.* system properties name. */
public class MysqlTest extends ServerJobs
{
    private static final String HOST = System.getProperty("mysql.host", "localhost");
    private static final String PORT = System.getProperty("mysql.port", "3306");
    private static final String USER = System.getProperty("mysql.user", "sqltest");
    private static final String PASSWORD = System.getProperty("mysql.password", "sqltest");
    /**
     * JUnit makes a new instance for each test, so every test gets a database of its own on the
     * shared server.
     */
    private final String database = "sqltest_" + System.nanoTime();

    @Before
    public void CreateDatabase() throws Exception
    {
        // An empty database in the URL gives a server-level connection, because the database does
        // not exist yet.
        try (Connection connection = Server(""))
        {
            connection.createStatement().execute("CREATE DATABASE " + database);
        }
        Sql(GOODS);
    }

    @After
    public void DropDatabase() throws Exception
    {
        try (Connection connection = Server(""))
        {
            connection.createStatement().execute("DROP DATABASE " + database);
        }
    }

    private static Connection Server(String database) throws Exception
    {
        // Loads the driver class so that DriverManager can find it.
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + database, USER, PASSWORD);
    }

    @Override
    protected Connection Jdbc() throws Exception
    {
        return Server(database);
    }

    @Override
    protected void AddServer(String name, boolean refused) throws Exception
    {
        // The refused case keeps the right user but sends PASSWORD with -wrong appended.
        AddConnect(1, name, HOST, PORT, USER, refused ? PASSWORD + "-wrong" : PASSWORD, null);
    }

    @Override
    protected String Db()
    {
        return database;
    }

    @Override
    protected String Name(String name)
    {
        // This backend reports names as they were given, so they pass through unchanged.
        return name;
    }
}
