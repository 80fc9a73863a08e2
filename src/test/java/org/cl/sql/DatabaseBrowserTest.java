/*
 * Drives the database browser against a fresh SQLite file that Open builds from GOODS before each
 * test. Each test checks a UI action twice: once in the expandable list the activity shows, and
 * once straight in the file through SqliteRows, reading sqlite_master or the data. Open fills db
 * and activity, which every test then shares.
 */
package org.cl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** The database browser's jobs on an SQLite connection. */
public class DatabaseBrowserTest extends AppDriver
{
    /**
     * The string SqliteDatabase returns for shop.db. It goes to both BrowseSqlite and SqliteRows,
     * so the screen and the direct checks look at the same file.
     */
    private String db;
    private DatabaseActivity activity;

    @Before
    public void Open() throws Exception
    {
        db = SqliteDatabase("shop.db", GOODS);
        activity = BrowseSqlite(db);
    }

    @Test
    public void ListsTheFileWithItsTablesAndViews()
    {
        // There is one group, the shop.db file. Under it, child list 0 holds tables and child list
        // 1 holds views, as the next two asserts use.
        assertEquals(1, Databases(activity).getGroupCount());
        assertTrue(Names(activity, "shop.db", 0).contains("goods"));
        assertEquals(Arrays.asList("cheap"), Names(activity, "shop.db", 1));
        NestedExpandableListViewAdapter databases = Databases(activity);
        // Removing the only group must report success and leave the adapter empty.
        assertTrue(databases.RemoveGroup((ExpandableListGroup)databases.getGroup(0)));
        assertEquals(0, databases.getGroupCount());
    }

    @Test
    public void AddAndDeleteATable()
    {
        DatabaseMenu(activity, R.string.add_table, "shop.db");
        // The name box is left untouched, so creation is refused and the toast joins create_error
        // and name_empty with a colon.
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.create_error) + ":" + activity.getString(R.string.name_empty), Toast());

        DatabaseMenu(activity, R.string.add_table, "shop.db");
        Type(Dialog(), R.id.alter_data_edit, "orders");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Names(activity, "shop.db", 0).contains("orders"));
        // Reads sqlite_master directly, so the table must exist in the file and not only in the
        // list.
        assertEquals(Arrays.asList("orders"), SqliteRows(db, "SELECT name FROM sqlite_master WHERE name='orders'"));

        DatabaseMenu(activity, R.string.delete_table, "shop.db");
        // Delete table picks by name from a list, while delete view below picks by index and then
        // confirms.
        Choose("orders");
        assertFalse(Names(activity, "shop.db", 0).contains("orders"));
        assertTrue(SqliteRows(db, "SELECT name FROM sqlite_master WHERE name='orders'").isEmpty());
    }

    @Test
    public void AddAndDeleteAView()
    {
        // Adding a view runs four dialogs in turn: the name, the source table, the columns and the
        // condition.
        DatabaseMenu(activity, R.string.add_view, "shop.db");
        Type(Dialog(), R.id.alter_data_edit, "pens");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        Choose("goods");
        // The columns dialog is held in a local so the pick and the confirm both act on it.
        AlertDialog columns = Dialog();
        // Index 1 is the second column of goods, so the view's only row reads back as pen.
        Pick(columns, 1);
        Press(columns, AlertDialog.BUTTON_POSITIVE);
        Type(Dialog(), R.id.alter_data_edit, "id = 1");
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        // The list is expected to show cheap, then pens.
        assertEquals(Arrays.asList("cheap", "pens"), Names(activity, "shop.db", 1));
        assertEquals(Arrays.asList("pen"), SqliteRows(db, "SELECT * FROM pens"));

        DatabaseMenu(activity, R.string.delete_view, "shop.db");
        // Index 1 is pens, the second view in the list checked above.
        Pick(Dialog(), 1);
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("cheap"), Names(activity, "shop.db", 1));
        assertTrue(SqliteRows(db, "SELECT name FROM sqlite_master WHERE name='pens'").isEmpty());
    }

    @Test
    public void OpenATableGoBackAndDeleteAViewOnItsScreen() throws Exception
    {
        DataTableFragment table = OpenTable(activity, "shop.db", 0, "goods");
        assertEquals("goods", activity.getSupportActionBar().getTitle());
        assertTrue(activity.GetMainFragment().isHidden());
        table.getView().findViewById(R.id.fragment_back).performClick();
        // Idle runs before the checks so they see the state after the back click.
        Idle();
        assertFalse(activity.GetMainFragment().isHidden());
        // The title returns to shop, the file name without .db.
        assertEquals("shop", activity.getSupportActionBar().getTitle());

        DataTableFragment view = OpenTable(activity, "shop.db", 1, "cheap");
        AssertCells(view, "name", "pen");
        AssertShown(view);
        // Deleting a view from its own screen brings back the main list, which then shows no
        // views.
        TableMenu(view, R.string.delete_view);
        Press(Dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.GetMainFragment().isHidden());
        assertTrue(Names(activity, "shop.db", 1).isEmpty());
        assertTrue(SqliteRows(db, "SELECT name FROM sqlite_master WHERE name='cheap'").isEmpty());
    }
}
