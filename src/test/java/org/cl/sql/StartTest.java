package org.cl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherIntentStartsMainActivity() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activity = Class.forName(launch.getComponent().getClassName());
        MainActivity main = (MainActivity)Robolectric.buildActivity(activity.asSubclass(MainActivity.class), launch).setup().get();
        assertEquals(0, ((ListView)main.findViewById(R.id.connectList)).getCount());
        assertTrue(main.findViewById(R.id.add).isShown());
    }
}
