/*
 * Runs the ServerJobs tests against an H2 TCP server in Oracle mode. Each test starts the server
 * on a free port with a new temporary base directory. The -ifNotExists flag lets the first
 * connection create orcl. GOODS is loaded once the server is up, and the server is stopped after
 * each test. One extra test drives OracleOperation directly to check paging.
 */
package org.cl.sql;

import static org.junit.Assert.assertEquals;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Oracle jobs through the stand-in in stubs/, on an H2 server of the test's own. */
public class OracleTest extends ServerJobs
{
    private Server server;

    /**
     * Binding port 0 makes the system choose an unused port. The socket is then closed and the
     * number returned, so the port is free at that moment but not reserved.
     */
    private static String FreePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @Before
    public void StartServer() throws Exception
    {
        File base = Files.createTempDirectory("oracle").toFile();
        // A separate base directory keeps each test's database files apart.
        server = Server.createTcpServer("-tcpPort", FreePort(), "-ifNotExists", "-baseDir", base.getPath()).start();
        Sql(GOODS);
    }

    @After
    public void StopServer()
    {
        server.stop();
    }

    @Test
    public void GetDataGivesALaterPage() throws Exception
    {
        StartApp();
        AddServer("server", false);
        OracleOperation operation = new OracleOperation(main, Row("server"));
        final List<String> opened = new ArrayList<>();
        // The listener records the end of Open, and Until waits for that before GetData runs.
        operation.Open(new DatabaseOperation.OnOpenListener()
        {
            public void OnOpenStart(DatabaseOperation operation) {}

            public void OnOpenEnd(DatabaseOperation operation) {opened.add("");}
        });
        Until(() -> !opened.isEmpty());
        // With these arguments GetData must return the header row and then only row 2, ink at 4.5.
        // H2 reports the column names in upper case.
        assertEquals(Arrays.asList(Arrays.asList("ID", "NAME", "PRICE"), Arrays.asList("2", "ink", "4.5")),
                operation.GetData("goods", 2, 1));
    }

    @Override
    protected Connection Jdbc() throws Exception
    {
        // The user, password and orcl database match those that AddServer gives the app, so both
        // reach the same data.
        return DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/orcl;MODE=Oracle", "scott", "tiger");
    }

    @Override
    protected void AddServer(String name, boolean refused) throws Exception
    {
        // The refused case points at a newly found free port where no server listens, instead of
        // using a wrong password.
        AddConnect(2, name, "localhost", refused ? FreePort() : String.valueOf(server.getPort()), "scott", "tiger", "orcl");
    }

    @Override
    protected String Db()
    {
        // H2 keeps the tables in its PUBLIC schema, and that is the row the list shows.
        return "PUBLIC";
    }

    @Override
    protected String Name(String name)
    {
        // Unquoted names are stored in upper case, so goods is reported as GOODS.
        return name.toUpperCase();
    }
}
