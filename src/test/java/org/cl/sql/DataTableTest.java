/*
 * Tests the table screen of an SQLite connection. Setup builds shop.db with goods and its view
 * cheap, notes with one quoted value, and big with 1001 rows, then opens its database list through
 * BrowseSqlite. Each test opens one table with OpenTable and drives the grid, the find field, the
 * cell and options menus and the database row menu. It checks the grid's flat cell list, header
 * row first, and also reads the file directly with SqliteRows, so both the screen and the stored
 * data are verified. Paging, typed queries, row and column edits, dropping a table and CSV export
 * are covered.
 */
package org.cl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The table screen's jobs on an SQLite connection. */
public class DataTableTest extends AppDriver
{
    private String db;
    private DatabaseActivity activity;

    @Before
    public void Open() throws Exception
    {
        SqliteDatabase("shop.db", GOODS);
        // The same file is opened again and the new statements are added to the goods tables. The
        // recursive CTE counts x from 1 to 1001, so big holds IDs 1 to 1001 labelled row1 to
        // row1001.
        db = SqliteDatabase("shop.db",
                "CREATE TABLE notes(body TEXT)",
                "INSERT INTO notes VALUES('it''s')",
                "CREATE TABLE big(ID INTEGER PRIMARY KEY, label TEXT)",
                "WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM c WHERE x < 1001) "
                        + "INSERT INTO big SELECT x, 'row' || x FROM c");
        activity = BrowseSqlite(db);
    }

    /**
     * Cells are flat with the two-column header first, so index 2 is the ID of the first row
     * shown.
     */
    private static String FirstId(DataTableFragment table)
    {
        return Cells(table).get(2);
    }

    /**
     * Builds a fresh RoboMenu on each call, so its titles and items reflect the table's current
     * state.
     */
    private static Menu OptionsMenu(DataTableFragment table)
    {
        RoboMenu menu = new RoboMenu(table.getActivity());
        table.onCreateOptionsMenu(menu, null);
        return menu;
    }

    @Test
    public void RowsComeInPagesOf500() throws Exception
    {
        final DataTableFragment table = OpenTable(activity, "shop.db", 0, "big");
        AssertShown(table);
        // 1002 cells are 2 header cells plus 500 rows of 2: one page of 500 rows.
        assertEquals(1002, Cells(table).size());
        assertEquals(Arrays.asList("ID", "label", "1", "row1"), Cells(table).subList(0, 4));
        Spinner pages = (Spinner)table.getView().findViewById(R.id.page_select);
        // 1001 rows in pages of 500 give pages starting at 1, 501 and 1001.
        assertEquals(3, pages.getCount());
        assertEquals("1001", OptionsMenu(table).findItem(R.string.total_rows).getTitle());

        View next = table.getView().findViewById(R.id.next_page);
        View prev = table.getView().findViewById(R.id.prev_page);
        pages.setSelection(1);
        Until(() -> FirstId(table).equals("501"));
        assertEquals(1002, Cells(table).size());
        next.performClick();
        Until(() -> FirstId(table).equals("1001"));
        // next on the last page wraps to the first and moves the spinner back to 0. prev on the
        // first page wraps to the last.
        next.performClick();
        Until(() -> FirstId(table).equals("1"));
        assertEquals(0, pages.getSelectedItemPosition());
        prev.performClick();
        Until(() -> FirstId(table).equals("1001"));
        prev.performClick();
        Until(() -> FirstId(table).equals("501"));
        pages.setSelection(2);
        Until(() -> FirstId(table).equals("1001"));
        // A typed query starts at its own first page, so prev wraps within its result.
        Find(table, "SELECT label FROM big WHERE ID < 3");
        prev.performClick();
        // The query's result has a single page, so prev leaves its two rows shown.
        AssertCells(table, "label", "row1", "row2");

        ConnectInfo info = new ConnectInfo();
        info.hostName = db;
        // Calls the SQLite layer directly. GetData returns the header row first, and a start of
        // 501 with a count of 2 yields the rows with IDs 501 and 502.
        SqliteOperation operation = new SqliteOperation(activity, info);
        operation.Open(null);
        assertEquals(Arrays.asList(Arrays.asList("ID", "label"), Arrays.asList("501", "row501"), Arrays.asList("502", "row502")),
                operation.GetData("big", 501, 2));
    }

    @Test
    public void TypedSqlShowsItsResult() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "goods");
        Find(table, "SELECT name FROM goods WHERE price > 3");
        // Only ink costs more than 3.
        AssertCells(table, "name", "ink");
        AssertShown(table);
        Find(table, "SELECT name FROM goods WHERE 0");
        // A query with no rows still shows its header.
        AssertCells(table, "name");
        // A statement that returns no result set gives the empty_query toast instead of a grid.
        Find(table, "PRAGMA user_version = 3");
        assertEquals(activity.getString(R.string.empty_query), Toast());
    }

    @Test
    public void CellMenuWatchesAndCopies() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "goods");
        // With three header cells, pen is the cell at index 4.
        int pen = Cells(table).indexOf("pen");
        CellMenu(table, R.string.watch_data, pen);
        assertEquals("pen", shadowOf(Dialog()).getMessage().toString());
        CellMenu(table, R.string.copy_data, pen);
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pen", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The type shown for the price header cell is FLOAT.
        CellMenu(table, R.string.watch_type, Cells(table).indexOf("price"));
        assertEquals("FLOAT", shadowOf(Dialog()).getMessage().toString());
    }

    @Test
    public void AlterInsertAndDeleteRows() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "goods");
        // The alter dialog writes the new value to the file, which is checked with a direct read.
        CellMenu(table, R.string.alter_data, Cells(table).indexOf("pen"));
        Type(Dialog(), R.id.alter_data_edit, "pencil");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("pencil"), SqliteRows(db, "SELECT name FROM goods WHERE id = 1"));

        TableMenu(table, R.string.insert_row);
        // Insert adds a third row holding 3 in each column, both on screen and in the file.
        AssertCells(table, "id", "name", "price", "1", "pencil", "2.5", "2", "ink", "4.5", "3", "3", "3");
        assertEquals(Arrays.asList("1", "2", "3"), SqliteRows(db, "SELECT id FROM goods"));

        // Deleting through any cell of the ink row removes the row with id 2.
        CellMenu(table, R.string.delete_row, Cells(table).indexOf("ink"));
        AssertCells(table, "id", "name", "price", "1", "pencil", "2.5", "3", "3", "3");
        assertEquals(Arrays.asList("1", "3"), SqliteRows(db, "SELECT id FROM goods"));
    }

    @Test
    public void AlterAndDeleteMatchAQuotedValueInATableWithoutIntegers() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "notes");
        // notes has one TEXT column, so cell 1 is the only value, it's. The new value also
        // contains a quote, and both alter and delete must still find the row.
        CellMenu(table, R.string.alter_data, 1);
        Type(Dialog(), R.id.alter_data_edit, "she's");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("she's"), SqliteRows(db, "SELECT body FROM notes"));
        assertEquals("she's", Cells(table).get(1));
        CellMenu(table, R.string.delete_row, 1);
        AssertCells(table, "body");
        assertTrue(SqliteRows(db, "SELECT body FROM notes").isEmpty());
    }

    @Test
    public void AnEmptyNewTableShowsItsColumnAndTakesARow() throws Exception
    {
        // add_table on the database row asks for a name. The new table shows only its ID header,
        // has a single page, and takes an inserted row with ID 1.
        DatabaseMenu(activity, R.string.add_table, "shop.db");
        Type(Dialog(), R.id.alter_data_edit, "fresh");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "fresh");
        AssertCells(table, "ID");
        assertEquals(1, ((Spinner)table.getView().findViewById(R.id.page_select)).getCount());
        TableMenu(table, R.string.insert_row);
        AssertCells(table, "ID", "1");
        assertEquals(Arrays.asList("1"), SqliteRows(db, "SELECT ID FROM fresh"));
    }

    @Test
    public void InsertAColumnOfAChosenType() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "goods");
        // goods offers insert_column in the column submenu but no delete_column.
        Menu columns = OptionsMenu(table).findItem(R.string.column_operation).getSubMenu();
        assertNotNull(columns.findItem(R.string.insert_column));
        assertNull(columns.findItem(R.string.delete_column));

        TableMenu(table, R.string.insert_column);
        Type(Dialog(), R.id.alter_data_edit, "stock");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        Pick(Dialog(), 0);
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("INTEGER"), SqliteRows(db, "SELECT type FROM pragma_table_info('goods') WHERE name = 'stock'"));
    }

    @Test
    public void DeleteTheTableOnItsScreen() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "goods");
        TableMenu(table, R.string.delete_table);
        // After confirming, the database list is shown again without goods, and sqlite_master no
        // longer has it.
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.GetMainFragment().isHidden());
        assertFalse(Names(activity, "shop.db", 0).contains("goods"));
        assertTrue(SqliteRows(db, "SELECT name FROM sqlite_master WHERE name = 'goods'").isEmpty());
    }

    @Test
    public void ExportCsvAndItsLog() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "big");
        // The export starts once its progress dialog is laid out, so that a progress text of a new
        // width asks for a new layout.
        final List<Runnable> started = new ArrayList<>();
        // Collects the export task's runnable instead of running it. It then runs on a real
        // thread, while Until keeps running the main looper until the log file appears.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        TableMenu(table, R.string.export_csv);
        Thread export = new Thread(started.get(0));
        export.start();
        export.join();
        final File csv = new File(ShareData.GetExportFilePath(), "shop_shop.db_big_export.csv");
        final File log = new File(ShareData.GetExportLogPath(), "ExportLog.txt");
        Until(log::exists);
        List<String> rows = Files.readAllLines(csv.toPath(), Charset.forName("GBK"));
        // The export holds every row, not just one page: a header plus 1001 lines.
        assertEquals(1002, rows.size());
        assertEquals(Arrays.asList("ID,label", "1,row1"), rows.subList(0, 2));
        assertEquals("1001,row1001", rows.get(1001));
        List<String> lines = Files.readAllLines(log.toPath());
        // The last export log line ends with the CSV file's absolute path.
        assertTrue(lines.get(lines.size() - 1).endsWith("|" + csv.getAbsolutePath()));

        TableMenu(table, R.string.export_log);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LogActivity screen = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        assertTrue(((TextView)screen.findViewById(R.id.logTextView)).getText().toString().contains(csv.getAbsolutePath()));
        // Unlike the connection log screen, the export log screen has no up button.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
