package org.cl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: started from the launcher intent, with taps, dialogs and menu
 * items that reach the app's own listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppDriver
{
    protected MainActivity main;

    protected MainActivity StartApp() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        main = (MainActivity)Robolectric.buildActivity(type, launch).setup().get();
        return main;
    }

    /** Runs the main looper, moving its clock, until done holds; background work runs meanwhile. */
    protected static void Until(BooleanSupplier done) throws InterruptedException
    {
        assertTrue("timed out", Wait(done));
    }

    private static boolean Wait(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    protected static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String Toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog Dialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void Type(android.app.Dialog dialog, int id, String text)
    {
        if (text != null) ((EditText)dialog.findViewById(id)).setText(text);
    }

    /** Presses a dialog button and lets its message run. */
    protected static void Press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        Idle();
    }

    /** Picks row i of a dialog's single or multiple choice list. */
    protected static void Pick(AlertDialog dialog, int i)
    {
        dialog.getListView().performItemClick(null, i, i);
    }

    /** Picks the entry with this text in the latest dialog's choice list, then presses OK. */
    protected static void Choose(String entry)
    {
        AlertDialog dialog = Dialog();
        Pick(dialog, Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
        Press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** A menu item as Android hands it to onContextItemSelected. */
    protected static MenuItem Item(int id, final ContextMenu.ContextMenuInfo info)
    {
        return new RoboMenuItem(id)
        {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {return info;}
        };
    }

    /** The add button and the type dialog (0 SQLite, 1 MySQL, 2 Oracle): the new connection's form. */
    protected AlertDialog OpenForm(int type)
    {
        main.findViewById(R.id.add).performClick();
        AlertDialog typeDialog = Dialog();
        ((RadioGroup)typeDialog.findViewById(R.id.sqlite).getParent()).getChildAt(type).performClick();
        typeDialog.findViewById(R.id.selectOk).performClick();
        return Dialog();
    }

    /** Fills the new connection's form and presses OK. */
    protected void AddConnect(int type, String name, String host, String port, String user,
                              String password, String service)
    {
        AlertDialog form = OpenForm(type);
        Type(form, R.id.connectName, name);
        Type(form, R.id.hostName, host);
        Type(form, R.id.portName, port);
        Type(form, R.id.userName, user);
        Type(form, R.id.password, password);
        Type(form, R.id.serviceName, service);
        form.findViewById(R.id.startConnect).performClick();
        Idle();
    }

    /** goods(id, name, price) with two rows, and the view cheap. */
    protected static final String[] GOODS = {
            "CREATE TABLE goods(id INTEGER PRIMARY KEY, name VARCHAR(20), price DOUBLE PRECISION)",
            "INSERT INTO goods VALUES(1, 'pen', 2.5)",
            "INSERT INTO goods VALUES(2, 'ink', 4.5)",
            "CREATE VIEW cheap AS SELECT name FROM goods WHERE price < 3"};

    /** Starts the app, adds the SQLite connection "shop" to this file and opens its databases. */
    protected DatabaseActivity BrowseSqlite(String path) throws Exception
    {
        StartApp();
        AddConnect(0, "shop", path, null, "", "", null);
        return OpenDatabase("shop");
    }

    /** An SQLite database file made with the given statements. */
    protected static String SqliteDatabase(String name, String... sql)
    {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql) database.execSQL(statement);
        database.close();
        return file.getPath();
    }

    /** The first column of each row that the SQL gives, read from the database file itself. */
    protected static List<String> SqliteRows(String path, String sql)
    {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, 0);
        Cursor cursor = database.rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) rows.add(cursor.getString(0));
        cursor.close();
        database.close();
        return rows;
    }

    protected ListView ConnectList()
    {
        return (ListView)main.findViewById(R.id.connectList);
    }

    protected ListItem Row(String name)
    {
        for (int i = 0; i < ConnectList().getCount(); i++)
        {
            ListItem item = (ListItem)ConnectList().getAdapter().getItem(i);
            if (item.connectName.equals(name)) return item;
        }
        return null;
    }

    protected void TapRow(String name)
    {
        ListItem item = Row(name);
        ListView list = ConnectList();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getAdapter().getItem(i) == item) list.performItemClick(item.GetItemView(), i, i);
        Idle();
    }

    /** A connection list row's context menu item. */
    protected void RowMenu(int id, String name)
    {
        main.onContextItemSelected(Item(id, new AdapterView.AdapterContextMenuInfo(Row(name).GetItemView(), 0, 0)));
        Idle();
    }

    protected static File ConnectLog(String name)
    {
        return new File(ShareData.GetConnectLogPath(), "connect_log_" + name + ".txt");
    }

    /** Tests the connection through the row's context menu and waits for the state it reaches. */
    protected ConnectState TestConnect(final String name) throws InterruptedException
    {
        RowMenu(R.string.connect, name);
        Until(() -> Row(name).GetConnectState() != ConnectState.Unknown);
        return Row(name).GetConnectState();
    }

    /** Opens the connection ("open_connect") and waits until its database list is loaded. */
    protected DatabaseActivity OpenDatabase(String name) throws InterruptedException
    {
        RowMenu(R.string.open_connect, name);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final DatabaseActivity activity = Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
        Until(() -> Databases(activity).getGroupCount() > 0);
        return activity;
    }

    protected static NestedExpandableListViewAdapter Databases(DatabaseActivity activity)
    {
        View view = activity.GetMainFragment().getView().findViewById(R.id.database_content_list);
        return (NestedExpandableListViewAdapter)((ExpandableListView)view).getExpandableListAdapter();
    }

    protected static int DatabaseIndex(DatabaseActivity activity, String db)
    {
        NestedExpandableListViewAdapter adapter = Databases(activity);
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (((ExpandableListGroup)adapter.getGroup(i)).GetTitle().equals(db)) return i;
        throw new AssertionError("no database " + db);
    }

    /** kind 0 is the database's table list, 1 its view list. */
    protected static ExpandableList Entries(DatabaseActivity activity, String db, int kind)
    {
        return (ExpandableList)Databases(activity).getChild(DatabaseIndex(activity, db), kind);
    }

    protected static List<String> Names(DatabaseActivity activity, String db, int kind)
    {
        ExpandableListViewAdapter adapter = Entries(activity, db, kind).GetAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++)
            names.add(((ExpandableListItem)adapter.getChild(0, i)).GetTitle());
        return names;
    }

    /** A context menu item long-pressed on a database row. */
    protected static void DatabaseMenu(DatabaseActivity activity, int id, String db)
    {
        int group = DatabaseIndex(activity, db);
        View view = ((ExpandableListGroup)Databases(activity).getGroup(group)).GetView();
        activity.GetMainFragment().onContextItemSelected(Item(id, new ExpandableListView.ExpandableListContextMenuInfo(
                view, ExpandableListView.getPackedPositionForGroup(group), group)));
        Idle();
    }

    /** Taps a table (kind 0) or view (kind 1) and waits for its rows. */
    protected static DataTableFragment OpenTable(DatabaseActivity activity, String db, int kind, String name)
            throws InterruptedException
    {
        ExpandableListView list = Entries(activity, db, kind).GetListView();
        list.expandGroup(0);
        list.performItemClick(null, Names(activity, db, kind).indexOf(name) + 1, 0);
        Idle();
        DataTableFragment table = null;
        for (Object fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DataTableFragment) table = (DataTableFragment)fragment;
        final DataTableFragment shown = table;
        Until(() -> Grid(shown).getAdapter() != null && !Grid(shown).getAdapter().isEmpty()
                && Grid(shown).getNumColumns() > 0);
        return shown;
    }

    protected static GridView Grid(DataTableFragment table)
    {
        return (GridView)table.getView().findViewById(R.id.dataTable);
    }

    /** The window is laid out: the grid is as wide as AdjustLayout makes its container, and its first cells have a width. */
    protected static void AssertShown(DataTableFragment table)
    {
        Idle();
        View container = table.getView().findViewById(R.id.horizontal_container);
        assertEquals(container.getLayoutParams().width, Grid(table).getWidth());
        assertTrue(Grid(table).getChildCount() > 0 && Grid(table).getChildAt(0).getWidth() > 0);
    }

    protected static List<String> Cells(DataTableFragment table)
    {
        List<String> cells = new ArrayList<>();
        for (TableItem item : ((TableItemAdapter)Grid(table).getAdapter()).GetItemList())
            cells.add(item.GetText());
        return cells;
    }

    /** Waits until the grid shows these cells, header first. */
    protected static void AssertCells(final DataTableFragment table, String... cells) throws InterruptedException
    {
        final List<String> expected = Arrays.asList(cells);
        Wait(() -> Cells(table).equals(expected));
        assertEquals(expected, Cells(table));
    }

    /** Typed SQL in the find field, then Enter. */
    protected static void Find(DataTableFragment table, String sql)
    {
        TextView input = (TextView)table.getView().findViewById(R.id.fragment_find_input);
        input.setText(sql);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Idle();
    }

    /** A cell's context menu item; position is the cell's flat place in the grid. */
    protected static void CellMenu(DataTableFragment table, int id, int position)
    {
        View cell = ((TableItemAdapter)Grid(table).getAdapter()).GetItemByPosition(position).GetView();
        table.onContextItemSelected(Item(id, new AdapterView.AdapterContextMenuInfo(cell, position, position)));
        Idle();
    }

    protected static void TableMenu(DataTableFragment table, int id)
    {
        table.onOptionsItemSelected(new RoboMenuItem(id));
        Idle();
    }
}
