/*
 * Checks under Robolectric that the app runs with YZApplication as its Application and that
 * MainActivity, once set up, shows "首页" in its title view.
 */
package com.gardano.yzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YZApplication);
        // setup() takes the activity through create, start and resume before the title is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.yzab_tv_title)).getText().toString());
    }
}
