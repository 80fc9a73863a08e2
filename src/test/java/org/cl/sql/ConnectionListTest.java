/*
 * Tests the connection list on the main screen, driven as a user would through AppDriver. Before
 * each test a fresh MainActivity starts with an SQLite file holding table t1. Tests add
 * connections through the form, or act on them from a row's context menu or by tapping the row.
 * They then check the row's state, its text and color, the per-connection log file, and what a
 * second StartApp call reloads from the saved records. The last tests cover the options menu
 * (theme, info, contact), leaving on a second back press and a denied permission.
 */
package org.cl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The connection list's jobs on SQLite connections. */
public class ConnectionListTest extends AppDriver
{
    /**
     * Path of list.db in the app's cache dir; it is the host name of every working SQLite
     * connection here.
     */
    private String db;

    @Before
    public void Start() throws Exception
    {
        db = SqliteDatabase("list.db", "CREATE TABLE t1(ID INTEGER PRIMARY KEY, name TEXT)");
        StartApp();
    }

    private List<String> Log(String name) throws Exception
    {
        return Files.readAllLines(ConnectLog(name).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * The state label inside the row's own item view, whose text and color follow the row's
     * ConnectState.
     */
    private TextView State(String name)
    {
        return (TextView)Row(name).GetItemView().findViewById(R.id.connectState);
    }

    @Test
    public void NewConnectionIsSavedListedAndTested() throws Exception
    {
        // Port and service stay null, so Type leaves those fields untouched. Pressing startConnect
        // tests the connection at once, so the row is OK as soon as the message queue has run.
        AddConnect(0, "local", db, null, "", "", null);
        assertEquals(ConnectState.OK, Row("local").GetConnectState());
        assertEquals(main.getString(R.string.connect_ok), State("local").getText().toString());
        assertEquals(main.getColor(android.R.color.holo_green_light), State("local").getCurrentTextColor());
        assertEquals(2, Log("local").size());
        // The result line names the type between bars and ends with the connect_ok text.
        assertTrue(Log("local").get(1).endsWith("|SQLite|: " + main.getString(R.string.connect_ok)));
    }

    @Test
    public void NewConnectionRefusesEmptyAndClashingNames()
    {
        // An empty name only raises a toast: no row is added and the form stays open for another
        // try.
        AlertDialog form = OpenForm(0);
        form.findViewById(R.id.startConnect).performClick();
        assertEquals(main.getString(R.string.name_empty), Toast());
        assertEquals(0, ConnectList().getCount());
        assertTrue(form.isShowing());
        form.dismiss();

        AddConnect(0, "local", db, null, "", "", null);
        form = OpenForm(0);
        EditText name = (EditText)form.findViewById(R.id.connectName);
        name.setText("local");
        // Cancelled while its name clashes: the next form has to find the clash again.
        form.onBackPressed();

        // Clears the toasts seen so far, so the assertion below can only match a toast that this
        // form's clash raised.
        ShadowToast.reset();
        form = OpenForm(0);
        name = (EditText)form.findViewById(R.id.connectName);
        name.setText("local");
        // A clashing name turns the text red and disables startConnect. Changing it to a free name
        // enables the button again.
        assertEquals(main.getColor(android.R.color.holo_red_light), name.getCurrentTextColor());
        assertFalse(form.findViewById(R.id.startConnect).isEnabled());
        assertEquals(main.getString(R.string.name_clash), Toast());
        name.setText("local2");
        assertTrue(form.findViewById(R.id.startConnect).isEnabled());
    }

    @Test
    public void TestingAConnectionSetsStateAndLogsOneLine() throws Exception
    {
        // An empty path fails the test, and the log line carries the sqlite_empty_file_path
        // message.
        AddConnect(0, "empty", "", null, "", "", null);
        assertEquals(ConnectState.Fail, Row("empty").GetConnectState());
        assertEquals(main.getColor(android.R.color.holo_red_light), State("empty").getCurrentTextColor());
        assertTrue(Log("empty").get(1).endsWith("|: " + main.getString(R.string.sqlite_empty_file_path)));

        AddConnect(0, "local", db, null, "", "", null);
        // close_connect puts the row back to Unknown. Tapping an Unknown row tests it and makes it
        // OK.
        RowMenu(R.string.close_connect, "local");
        assertEquals(ConnectState.Unknown, Row("local").GetConnectState());
        assertEquals(main.getString(R.string.connect_unknown), State("local").getText().toString());
        TapRow("local");
        assertEquals(ConnectState.OK, Row("local").GetConnectState());
        assertEquals(ConnectState.OK, TestConnect("local"));
        // Two lines more than right after adding, written by the steps that followed it.
        assertEquals(4, Log("local").size());
    }

    @Test
    public void TappingAnOkRowOpensItsDatabases()
    {
        AddConnect(0, "local", db, null, "", "", null);
        // A tap on a row that is already OK starts DatabaseActivity and passes the ConnectInfo as
        // the serializable extra "connect_info".
        TapRow("local");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(db, ((ConnectInfo)intent.getSerializableExtra("connect_info")).hostName);
    }

    @Test
    public void EditShowsSavedValuesAndSavesTheRecord() throws Exception
    {
        AddConnect(0, "local", db, null, "me", "", null);
        // The edit form shows the saved values with the name field disabled. Saving it changes the
        // record and resets the state to Unknown without testing.
        RowMenu(R.string.edit_connect, "local");
        Dialog form = ShadowDialog.getLatestDialog();
        assertFalse(form.findViewById(R.id.connectName).isEnabled());
        assertEquals("me", ((EditText)form.findViewById(R.id.userName)).getText().toString());
        assertEquals(db, ((EditText)form.findViewById(R.id.hostName)).getText().toString());
        Type(form, R.id.hostName, "");
        form.findViewById(R.id.startConnect).performClick();
        assertEquals(ConnectState.Unknown, Row("local").GetConnectState());

        // A new MainActivity from the launcher intent reads the records anew, so the empty host
        // must have been saved, and testing it now fails.
        StartApp();
        assertEquals("", Row("local").hostName);
        assertEquals(ConnectState.Fail, TestConnect("local"));
    }

    @Test
    public void SavedConnectionsComeBackAfterRestart() throws Exception
    {
        AddConnect(0, "local", db, null, "me", "pw", null);
        // A MySQL record whose name holds markup-special characters and quotes must come back
        // unchanged, along with its type and port.
        AddConnect(1, "a<b&\"c\"", "localhost", "3306", "root", "", null);
        StartApp();
        assertEquals(2, ConnectList().getCount());
        assertEquals(db, Row("local").hostName);
        assertEquals("pw", Row("local").password);
        assertEquals(SQLType.MYSQL, Row("a<b&\"c\"").connectType);
        assertEquals("3306", Row("a<b&\"c\"").portName);
    }

    @Test
    public void DeleteRemovesRecordRowAndLog() throws Exception
    {
        AddConnect(0, "local", db, null, "", "", null);
        // A second connection shows that delete removes only its own record: after restart exactly
        // one row is left.
        AddConnect(0, "other", db, null, "", "", null);
        assertTrue(ConnectLog("local").exists());
        RowMenu(R.string.delete_connect, "local");
        assertNull(Row("local"));
        assertFalse(ConnectLog("local").exists());
        StartApp();
        assertNull(Row("local"));
        assertEquals(1, ConnectList().getCount());
    }

    @Test
    public void LogScreenShowsTheLogAndClearLeavesItsHeader() throws Exception
    {
        AddConnect(0, "local", db, null, "", "", null);
        // The log screen shows the log file's lines, each followed by a newline. It has an up
        // button whose parent is MainActivity.
        RowMenu(R.string.connect_log, "local");
        Intent intent = shadowOf(main).getNextStartedActivity();
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        assertEquals(String.join("\n", Log("local")) + "\n",
                ((TextView)log.findViewById(R.id.logTextView)).getText().toString());
        assertTrue((log.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(log.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), log.getSupportParentActivityIntent().getComponent().getClassName());

        // Clearing keeps only the header line, which is the whole trimmed content of the file.
        RowMenu(R.string.clear_log, "local");
        assertEquals(1, Log("local").size());
        assertEquals(Log("local").get(0), new String(Files.readAllBytes(ConnectLog("local").toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void ThemeChoiceIsSavedAndAppliedOnRestart() throws Exception
    {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(main.getString(R.string.pink_theme), menu.findItem(R.string.theme).getSubMenu().findItem(R.string.pink_theme).getTitle());
        // Picking a theme finishes the activity and writes theme.xml with themeID set to the
        // style's resource id.
        main.onOptionsItemSelected(new RoboMenuItem(R.string.pink_theme));
        assertTrue(main.isFinishing());
        String saved = new String(Files.readAllBytes(new File(main.getFilesDir(), "theme.xml").toPath()));
        assertTrue(saved.contains("themeID=\"" + R.style.PinkTheme + "\""));

        // The static theme is set to green first, so a pink primary color after the restart cannot
        // come from that field.
        ThemeChange.currentTheme = R.style.GreenTheme;
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(again.getColor(R.color.colorPink), primary.data);
    }

    @Test
    public void InfoShowsVersionAndContactSendsView()
    {
        main.onOptionsItemSelected(new RoboMenuItem(R.string.info));
        assertTrue(shadowOf(Dialog()).getMessage().toString().contains("1.1"));
        main.onOptionsItemSelected(new RoboMenuItem(R.string.contact_me));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mqqwpa", intent.getData().getScheme());
        // With activity checking on, Robolectric fails to start an intent no activity resolves, so
        // the second contact attempt ends in a toast starting with unknown_error.
        shadowOf(main.getApplication()).checkActivities(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.string.contact_me));
        assertTrue(Toast().startsWith(main.getString(R.string.unknown_error)));
    }

    @Test
    public void BackTwiceLeavesAndDeniedPermissionFinishes() throws Exception
    {
        // The first back press only warns with a toast; the second one finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.repress_to_exit), Toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        StartApp();
        // Request code 1 with INTERNET denied makes the app toast and finish.
        main.onRequestPermissionsResult(1, new String[]{"android.permission.INTERNET"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied_with_never_remind), Toast());
        assertTrue(main.isFinishing());
    }
}
