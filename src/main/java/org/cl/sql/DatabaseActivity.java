/*
 * Screen that browses one connection, received as a ConnectInfo extra, by hosting a
 * DatabaseListFragment given that info. The action bar shows the connection name with an up
 * button; Hide swaps in another title without the button, Show restores both, and back press
 * restores them before the default handling.
 */
package org.cl.sql;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class DatabaseActivity extends AppCompatActivity
{
    private ConnectInfo info;
    private ActionBar actionBar;
    private DatabaseListFragment databaseListFragment;

    public DatabaseListFragment GetMainFragment() {return databaseListFragment;}

    public void Hide(String Title)
    {
        actionBar.setTitle(Title);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    public void Show()
    {
        actionBar.setTitle(info.connectName);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed()
    {
        // A title other than the connection name, as Hide sets, is reset through Show before the
        // usual back handling.
        if (!actionBar.getTitle().toString().equals(info.connectName))
        {
            Show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and setContentView, so any theme it sets applies to the
        // layout.
        ThemeChange.SetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        // Expects the ConnectInfo put under connect_info by DatabaseConnect.GotoDatabaseView.
        info = (ConnectInfo)getIntent().getSerializableExtra("connect_info");
        actionBar = getSupportActionBar();
        actionBar.setTitle(info.connectName);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        databaseListFragment = new DatabaseListFragment();
        // The fragment gets the info before the transaction adds it to data_table_fragment.
        databaseListFragment.SetConnectInfo(info);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(R.id.data_table_fragment, databaseListFragment);
        transaction.show(databaseListFragment);
        transaction.commit();
    }
}
