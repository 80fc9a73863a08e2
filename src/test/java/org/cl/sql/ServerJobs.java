/*
 * Holds the server tests that do not depend on the backend. Each subclass supplies the connection
 * through AddServer, the schema row through Db, name case through Name, and its own link to the
 * data through Jdbc. Most tests start the app, add the connection named server and wait for its
 * test with Added, then open the database with Browse. They then act through menus and dialogs and
 * check the outcome both on screen and with Sql or Rows. Subclasses must create and fill their
 * database before each test, since the tests expect goods, its two rows and cheap to be present.
 */
package org.cl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs that go through a server's operation class, on a connection made with the add button.
 * Each backend's test gives its server and a database of its own holding goods(id, name, price),
 * two rows, and the view cheap.
 */
public abstract class ServerJobs extends AppDriver
{
    /** The connection "server", or "wrong" that the server refuses. */
    protected abstract void AddServer(String name, boolean refused) throws Exception;

    /** The database row that the list shows for the test's database. */
    protected abstract String Db();

    /** A name as the server reports it. */
    protected abstract String Name(String name);

    /** A JDBC connection to the test's database, made by the test itself. */
    protected abstract Connection Jdbc() throws Exception;

    /**
     * The statements run in order on one Statement. The first failure throws and skips the rest,
     * and the connection is closed either way.
     */
    protected void Sql(String... sql) throws Exception
    {
        try (Connection connection = Jdbc(); Statement statement = connection.createStatement())
        {
            for (String s : sql) statement.execute(s);
        }
    }

    /**
     * Only the first column of each row is kept, as a string, in result order. An empty result
     * gives an empty list.
     */
    protected List<String> Rows(String sql) throws Exception
    {
        List<String> rows = new ArrayList<>();
        try (Connection connection = Jdbc(); ResultSet result = connection.createStatement().executeQuery(sql))
        {
            while (result.next()) rows.add(result.getString(1));
        }
        return rows;
    }

    /** Adds the server connection and waits for its test's result. */
    private ConnectState Added(final String name, boolean refused) throws Exception
    {
        AddServer(name, refused);
        // Polls until the connection test has moved the row's state off Unknown, then reads the
        // state again to return it.
        Until(() -> Row(name).GetConnectState() != ConnectState.Unknown);
        return Row(name).GetConnectState();
    }

    private DatabaseActivity Browse() throws Exception
    {
        StartApp();
        Added("server", false);
        return OpenDatabase("server");
    }

    private DataTableFragment Goods() throws Exception
    {
        // Index 0 is the tables group under the Db() row, and Name puts goods into the server's
        // case.
        return OpenTable(Browse(), Db(), 0, Name("goods"));
    }

    @Test
    public void ConnectionTestReportsOkAndTheServersRefusal() throws Exception
    {
        StartApp();
        assertEquals(ConnectState.OK, Added("server", false));
        List<String> log = Files.readAllLines(ConnectLog("server").toPath());
        // The second log line must end with the connect_ok text after "|: ".
        assertTrue(log.get(1).endsWith("|: " + main.getString(R.string.connect_ok)));

        assertEquals(ConnectState.Fail, Added("wrong", true));
        assertEquals(main.getString(R.string.connect_fail_hint), Toast());
        log = Files.readAllLines(ConnectLog("wrong").toPath());
        // For the refused connection that line must hold a real error text, not the word null.
        assertFalse(log.get(1).endsWith("|: null"));
    }

    @Test
    public void DatabaseListShowsTablesAndViews() throws Exception
    {
        DatabaseActivity activity = Browse();
        assertTrue(Names(activity, Db(), 0).contains(Name("goods")));
        assertEquals(Arrays.asList(Name("cheap")), Names(activity, Db(), 1));
    }

    @Test
    public void AddAndDeleteATable() throws Exception
    {
        DatabaseActivity activity = Browse();
        DatabaseMenu(activity, R.string.add_table, Db());
        Type(Dialog(), R.id.alter_data_edit, "orders");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Names(activity, Db(), 0).contains("orders"));
        // A count of 0 shows the table exists on the server and is empty.
        assertEquals(Arrays.asList("0"), Rows("SELECT COUNT(*) FROM orders"));

        DatabaseMenu(activity, R.string.delete_table, Db());
        Choose(Name("orders"));
        assertFalse(Names(activity, Db(), 0).contains(Name("orders")));
        // After the delete, goods is the only base table left.
        assertEquals(Arrays.asList(Name("goods")), Rows(NamesSql("BASE TABLE")));
    }

    /** The names of the test database's tables or views, read by the test. */
    private String NamesSql(String type)
    {
        // The SQL is built by joining strings. The type must be BASE TABLE or VIEW, as
        // INFORMATION_SCHEMA.TABLES labels them.
        return "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = '" + Db()
                + "' AND TABLE_TYPE = '" + type + "'";
    }

    @Test
    public void AddAndDeleteAView() throws Exception
    {
        DatabaseActivity activity = Browse();
        DatabaseMenu(activity, R.string.add_view, Db());
        Type(Dialog(), R.id.alter_data_edit, "pens");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        // These are the same dialogs as on SQLite: pick the source table, then column index 1,
        // which is name, then the condition.
        Choose(Name("goods"));
        Pick(Dialog(), 1);
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        Type(Dialog(), R.id.alter_data_edit, "id = 1");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Names(activity, Db(), 1).contains("pens"));
        // Only the row with id 1 passes the condition, and its one column holds pen.
        assertEquals(Arrays.asList("pen"), Rows("SELECT * FROM pens"));

        DatabaseMenu(activity, R.string.delete_view, Db());
        Choose(Name("pens"));
        assertFalse(Names(activity, Db(), 1).contains(Name("pens")));
        assertEquals(Arrays.asList(Name("cheap")), Rows(NamesSql("VIEW")));
    }

    @Test
    public void TableScreenShowsRowsInPages() throws Exception
    {
        // The table is filled through the subclass's own connection, before the app opens it.
        Sql("CREATE TABLE big(id INTEGER)");
        try (Connection connection = Jdbc(); Statement statement = connection.createStatement())
        {
            // All 501 inserts go in one batch.
            for (int i = 1; i <= 501; i++) statement.addBatch("INSERT INTO big VALUES(" + i + ")");
            statement.executeBatch();
        }
        final DataTableFragment table = OpenTable(Browse(), Db(), 0, Name("big"));
        // The first page has 501 cells: the id header plus the first 500 values.
        assertEquals(501, Cells(table).size());
        assertEquals(Arrays.asList(Name("id"), "1"), Cells(table).subList(0, 2));
        table.getView().findViewById(R.id.next_page).performClick();
        // The next page shows the header and the one remaining row, 501.
        AssertCells(table, Name("id"), "501");
    }

    @Test
    public void TypedSqlShowsItsResult() throws Exception
    {
        DataTableFragment table = Goods();
        // Cells come header first and then row by row: id, name, price, then 1, pen, 2.5, then 2,
        // ink, 4.5.
        AssertCells(table, Name("id"), Name("name"), Name("price"), "1", "pen", "2.5", "2", "ink", "4.5");
        // Only ink passes, because its price 4.5 is above 3 and pen's 2.5 is not.
        Find(table, "SELECT name FROM goods WHERE price > 3");
        AssertCells(table, Name("name"), "ink");
    }

    @Test
    public void AlterInsertAndDeleteRows() throws Exception
    {
        DataTableFragment table = Goods();
        // The cell to edit is found by its value. The apostrophe in pen's checks that the value
        // reaches the server intact.
        CellMenu(table, R.string.alter_data, Cells(table).indexOf("pen"));
        Type(Dialog(), R.id.alter_data_edit, "pen's");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("pen's"), Rows("SELECT name FROM goods WHERE id = 1"));

        TableMenu(table, R.string.insert_row);
        // The inserted row takes id 3, next to the two existing rows.
        assertEquals(Arrays.asList("1", "2", "3"), Rows("SELECT id FROM goods ORDER BY id"));
        CellMenu(table, R.string.delete_row, Cells(table).indexOf("ink"));
        // After ink's row is deleted, the inserted row shows 3 in each of its columns.
        AssertCells(table, Name("id"), Name("name"), Name("price"), "1", "pen's", "2.5", "3", "3", "3");
        assertEquals(Arrays.asList("1", "3"), Rows("SELECT id FROM goods ORDER BY id"));
    }

    @Test
    public void InsertAndDeleteAColumn() throws Exception
    {
        DataTableFragment table = Goods();
        TableMenu(table, R.string.insert_column);
        Type(Dialog(), R.id.alter_data_edit, "stock");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        // Takes the first entry in the dialog that follows the name. The new column then shows
        // empty cells in both rows.
        Pick(Dialog(), 0);
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        AssertCells(table, Name("id"), Name("name"), Name("price"), Name("stock"), "1", "pen", "2.5", "", "2", "ink", "4.5", "");

        TableMenu(table, R.string.delete_column);
        Choose(Name("stock"));
        AssertCells(table, Name("id"), Name("name"), Name("price"), "1", "pen", "2.5", "2", "ink", "4.5");
    }

    @Test
    public void DeleteTheTableOnItsScreen() throws Exception
    {
        // The view is dropped first, and the test then expects no base table left at all.
        Sql("DROP VIEW cheap");
        DataTableFragment table = Goods();
        DatabaseActivity activity = (DatabaseActivity)table.getActivity();
        TableMenu(table, R.string.delete_table);
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(Names(activity, Db(), 0).contains(Name("goods")));
        assertTrue(Rows(NamesSql("BASE TABLE")).isEmpty());
    }

    @Test
    public void ExportCsv() throws Exception
    {
        DataTableFragment table = Goods();
        TableMenu(table, R.string.export_csv);
        // The file name joins server, the database and the table with underscores and ends in
        // _export.csv, for example server_PUBLIC_GOODS_export.csv on H2.
        final File csv = new File(ShareData.GetExportFilePath(), "server_" + Db() + "_" + Name("goods") + "_export.csv");
        // The test waits for ExportLog.txt to appear before it reads the CSV.
        Until(() -> new File(ShareData.GetExportLogPath(), "ExportLog.txt").exists());
        // The file is read as GBK. The first line holds the column names joined by commas,
        // followed by one line per row.
        assertEquals(Arrays.asList(Name("id") + "," + Name("name") + "," + Name("price"), "1,pen,2.5", "2,ink,4.5"),
                Files.readAllLines(csv.toPath(), Charset.forName("GBK")));
    }
}
