/*
 * Drives the city chooser under Robolectric in two cases. In the first, the located city fills the
 * header and the cities load as a list; the test taps 上海 and checks the application's current
 * city, the activity started next, and that the chooser finishes. In the second, the chooser is
 * recreated while its list is still loading; the test waits for the list and checks that no
 * fragment, such as a loading dialog, is left attached.
 */
package com.gardano.yzw.older;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TabActivity;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.city.CityChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city chooser shows the located city over the lettered list; a city picked is kept. */
@RunWith(RobolectricTestRunner.class)
public class CityChooserTest {

    @Test
    public void aPickedCityIsKeptAndTheTabsOpenAgain() throws Exception {
        // As the old home tab (TabHomeFragment) opens it from its city button.
        CityChooseActivity chooser = Screens.open(CityChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityChooseActivity.class).putExtra("city", 0));
        // The location stand-in reports Beijing; the list is sorted by pinyin: 北京 (B) before 上海 (S).
        waitForText(chooser, "北京", view -> view.getId() == R.id.ch_tv_current_city);
        // The filter accepts any view, so the first view found showing 上海 is taken as its list
        // row.
        View shanghai = waitForText(chooser, "上海", view -> true);
        ListView list = (ListView) chooser.findViewById(R.id.listView);
        // The header also shows 北京, so the 北京 list row is found by excluding the header view.
        // Comparing the two adapter positions checks the pinyin order.
        assertTrue(list.getPositionForView(findText(screen(chooser), "北京", view -> view.getId() != R.id.ch_tv_current_city))
                < list.getPositionForView(shanghai));
        int position = list.getPositionForView(shanghai);
        // Passing the row's position as both position and id imitates a real tap on that row.
        list.performItemClick(shanghai, position, position);

        assertEquals("上海", YZApplication.getInstance().getCurrentCity());
        // The chooser starts TabActivity through a plain intent, which Robolectric records instead
        // of launching, and the shadow hands it back here.
        Intent tabs = shadowOf(chooser).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void turnedWhileLoadingTheListLoadsAndNoLoadingDialogStays() throws Exception {
        ActivityController<CityChooseActivity> chooser = Robolectric.buildActivity(CityChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityChooseActivity.class).putExtra("city", 0));
        // Only create and start run before the recreate, so the list is still loading when the
        // activity is rebuilt.
        chooser.create().start();
        chooser.recreate();
        waitForText(chooser.get(), "上海", view -> true);
        // After the list has loaded, an empty fragment list means no dialog fragment survived the
        // recreate.
        assertTrue(chooser.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
