/*
 * Main screen listing saved database connections. On create it asks for storage and network
 * permissions, makes the app folders and wires a DatabaseList to a ConnectManager, which the add
 * button and the long-press menu then drive. The add dialog picks SQLite, MySQL or Oracle for a
 * new connection. Each context menu entry looks up the connection behind the pressed row and
 * opens, connects, closes, edits or deletes it, or shows or clears its log. The options menu
 * switches themes or shows the about box or a contact link, and a second back press within two
 * seconds leaves the activity.
 */
package org.cl.sql;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
{
    private ConnectManager connectManager;
    private Context currentContext = null;
    private FloatingActionButton add;
    private DatabaseList connectList;
    /**
     * Set on the UI thread and cleared on the Timer's thread, hence volatile.
     */
    private volatile boolean isPressedBack = false;
    /**
     * Matched in onRequestPermissionsResult to tell this activity's permission answer apart from
     * other requests.
     */
    private int requestCode = 1;
    private String[] permissionSet = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",};

    public ConnectManager GetConnectManager() {return connectManager;}

    private void ShowInfo()
    {
        // The text is the version plus an author line, shown in a plain hint dialog.
        String infostr = "版本:" + VersionInfo.version + "\n作者-酷安:ExampleDev";
        HintDialog dialog = new HintDialog(this, R.string.info, getDrawable(R.drawable.info_icon), infostr);
        dialog.Show();
    }

    /**
     * Opens a custom URI scheme. If no installed app handles it, a toast says so.
     */
    private void ContactMe() {
        //用于通过QQ联系我
        String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.unknown_error) + ":" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode != this.requestCode){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else {
            // State turns false on any denial. hint turns false when some denied permission no
            // longer gets a rationale, as happens after the user chose not to be asked again.
            boolean State = true, hint = true;
            // i walks permissions in step with grantResults, since the two arrays are parallel.
            int i = 0;
            for(int result : grantResults){
                if(result == PackageManager.PERMISSION_DENIED){
                    State = false;

                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        hint = false;
                    }
                }
                i++;
            }
            // Any denial ends the activity. For example, storage refused while a rationale is
            // still allowed gives the short toast, while storage refused for good gives the long
            // one. Only full approval runs CreateDir again.
            if(!State){
                if(hint){
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, getString(R.string.permission_denied_with_never_remind), Toast.LENGTH_LONG).show();
                }
                finish();
            }
            else {
                CreateDir();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press arms a two-second window. Pressing again at 1.5 s closes the activity;
        // waiting 2.5 s means the next press only shows the toast again.
        if (!isPressedBack)
        {
            isPressedBack = true;
            Toast.makeText(this, getString(R.string.repress_to_exit), Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    isPressedBack = false;
                    // Cancelling from inside the task lets the Timer's thread end, so each first
                    // press leaves no thread running.
                    timer.cancel();
                }
            }, 2000L);
        }
        else
        {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout is inflated
        // with it.
        ThemeChange.SetTheme(this);
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.main_layout);
        // requestPermissions returns before the user answers, so CreateDir runs before storage
        // access may have been granted, and its mkdir calls can fail on first launch; it runs
        // again once the permissions are granted.
        requestPermissions(permissionSet, requestCode);
        CreateDir();
        add = findViewById(R.id.add);
        add.setBackgroundColor(ThemeChange.GetThemeColor(this));
        // The list is built first because ConnectManager is handed it.
        connectList = new DatabaseList(this, R.id.connectList);
        connectManager = new ConnectManager(this, connectList);
        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final HintDialog connectDialog = new HintDialog(currentContext, R.string.connect_type, android.R.color.holo_blue_dark, R.layout.connect_type);
                View layout = connectDialog.GetView();
                Button select = layout.findViewById(R.id.selectOk);
                final RadioButton sqlite = layout.findViewById(R.id.sqlite);
                // SQLite is preselected; if neither SQLite nor MySQL is checked, the choice falls
                // to Oracle.
                sqlite.setChecked(true);
                final RadioButton mysql = layout.findViewById(R.id.mysql);
                select.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(sqlite.isChecked())
                        {
                            connectManager.CreateNewConnect(SQLType.SQLite);
                        }
                        else
                        {
                            if (mysql.isChecked())
                            {
                                connectManager.CreateNewConnect(SQLType.MYSQL);
                            }
                            else
                            {
                                connectManager.CreateNewConnect(SQLType.Oracle);
                            }
                        }
                        // The dialog closes only after the new connection has been requested.
                        connectDialog.Close();
                    }
                });
                connectDialog.Show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as menu item ids, so onOptionsItemSelected and
        // onContextItemSelected switch on the same R.string constants.
        SubMenu thememenu = menu.addSubMenu(Menu.NONE, R.string.theme, Menu.NONE, getString(R.string.theme));
        thememenu.add(Menu.NONE, R.string.blue_theme, Menu.NONE, getString(R.string.blue_theme)).setIcon(R.drawable.color_blue);
        thememenu.add(Menu.NONE, R.string.green_theme, Menu.NONE, getString(R.string.green_theme)).setIcon(R.drawable.color_green);
        thememenu.add(Menu.NONE, R.string.gray_theme, Menu.NONE, getString(R.string.gray_theme)).setIcon(R.drawable.color_gray);
        thememenu.add(Menu.NONE, R.string.pink_theme, Menu.NONE, getString(R.string.pink_theme)).setIcon(R.drawable.color_pink);
        SubMenu moremenu = menu.addSubMenu(Menu.NONE, R.string.other, Menu.NONE, getString(R.string.other));
        moremenu.add(Menu.NONE, R.string.info, Menu.NONE, getString(R.string.info)).setIcon(R.drawable.info_icon);
        MenuItem contactItem = moremenu.add(Menu.NONE, R.string.contact_me, Menu.NONE, getString(R.string.contact_me));
        // The contact icon is a platform drawable tinted green at runtime.
        Drawable img = getDrawable(android.R.drawable.sym_action_email);
        img.setTint(getColor(android.R.color.holo_green_dark));
        contactItem.setIcon(img);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Unknown ids fall through to the superclass, so framework items such as home keep their
        // default handling.
        switch (item.getItemId())
        {
            case R.string.pink_theme:
                ThemeChange.ChangeTheme(this, R.style.PinkTheme);
                break;
            case R.string.green_theme:
                ThemeChange.ChangeTheme(this, R.style.GreenTheme);
                break;
            case R.string.blue_theme:
                ThemeChange.ChangeTheme(this, R.style.BlueTheme);
                break;
            case R.string.gray_theme:
                ThemeChange.ChangeTheme(this, R.style.GrayTheme);
                break;
            case R.string.info:
                ShowInfo();
                break;
            case R.string.contact_me:
                ContactMe();
                break;
            default: handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // targetView is the long-pressed row. GetItemByView maps it back to its ListItem, and
        // GetConnectByItem maps that to the connection that carries out the action.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId())
        {
            case R.string.open_connect:
                connectManager.GetConnectByItem(connectManager.GetItemByView(menuInfo.targetView)).GotoDatabaseView();
                break;
            case R.string.connect:
                connectManager.GetConnectByItem(connectManager.GetItemByView(menuInfo.targetView)).Connect();
                break;
            case R.string.close_connect:
                connectManager.GetConnectByItem(connectManager.GetItemByView(menuInfo.targetView)).Close();
                break;
            case R.string.delete_connect:
                // Delete is the one entry handled by the manager itself rather than by the
                // connection.
                connectManager.DeleteConnect(connectManager.GetItemByView(menuInfo.targetView));
                break;
            case R.string.edit_connect:
                connectManager.GetConnectByItem(connectManager.GetItemByView(menuInfo.targetView)).EditConnect();
                break;
            case R.string.connect_log:
                connectManager.GetConnectByItem(connectManager.GetItemByView(menuInfo.targetView)).CheckConnectLog();
                break;
            case R.string.clear_log:
                connectManager.GetConnectByItem(connectManager.GetItemByView(menuInfo.targetView)).ClearConnectLog();
                break;
            default: return super.onContextItemSelected(item);
        }
        return false;
    }
    /**
     * Creates the app folder and then three more paths from ShareData, skipping any that exist.
     * mkdir makes only one level, so each parent must already be there, and each path that fails
     * gets its own error toast.
     */
    private void CreateDir()
    {
        File file = new File(ShareData.GetAppPath());
        if (!file.exists())
        {
            if (!file.mkdir())
            {
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        }
        File file1 = new File(ShareData.GetExportLogPath());
        if (!file1.exists())
        {
            if (!file1.mkdir())
            {
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        }
        File file2 = new File(ShareData.GetExportFilePath());
        if (!file2.exists())
        {
            if (!file2.mkdir())
            {
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        }
        File file3 = new File(ShareData.GetConnectLogPath());
        if (!file3.exists())
        {
            if (!file3.mkdir())
            {
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
