/*
 * Checks the app's first start from its launcher intent. There must be no saved connections, the
 * add button must be shown, and the export-log, export-file and connect-log directories must
 * exist. The storage and network permissions must be requested in a fixed order.
 */
package org.cl.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.io.File;

/** Starts the app from its launcher intent, as README's start command does. */
public class StartTest extends AppDriver
{
    @Test
    public void LauncherIntentStartsMainActivity() throws Exception
    {
        StartApp();
        assertEquals(0, ConnectList().getCount());
        assertTrue(main.findViewById(R.id.add).isShown());
        assertTrue(new File(ShareData.GetExportLogPath()).isDirectory());
        assertTrue(new File(ShareData.GetExportFilePath()).isDirectory());
        assertTrue(new File(ShareData.GetConnectLogPath()).isDirectory());
        // Compares against the last permission request that Robolectric recorded for the main
        // activity, so the order of the four names matters.
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET",
                        "android.permission.ACCESS_NETWORK_STATE"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Prints a line such as "title: 0 connections shown, add button shown".
        System.out.println(main.getSupportActionBar().getTitle() + ": " + ConnectList().getCount()
                + " connections shown, add button shown");
    }
}
