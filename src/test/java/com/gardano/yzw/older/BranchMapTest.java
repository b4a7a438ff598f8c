package com.gardano.yzw.older;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.branch.BranchMapActivity;
import com.gardano.yzw.dances.ClassesListActivity;
import com.gardano.yzw.model.Branch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.gardano.yzw.Screens.screen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The branch map shows the city's branches; a tapped branch shows its address and leads to its classes. */
@RunWith(RobolectricTestRunner.class)
public class BranchMapTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBranchOnTheMapShowsItsAddressAndOpensItsClasses() throws Exception {
        // As the old branch list (dances/FragmentPoint) opens the map for a course.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BranchMapActivity.class)
                .putExtra("course_id", "0").putExtra("is_yuyue", false);
        BranchMapActivity map = Screens.open(BranchMapActivity.class, open);
        final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.am_mapview);
        // The map's city is Beijing, where the seed has one branch: one marker besides the user's own
        // (there once the location stand-in has reported), which comes first.
        TestServer.idleUntil(() -> screen(map, 1920) != null
                && mapView.getChildCount() == (YZApplication.getCurrentBDLocation() == null ? 1 : 2), 10000);
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        TextView bubble = (TextView) map.findViewById(R.id.tv_map_branch_name);
        screen(map, 1920);
        assertEquals("望京校区\n北京市朝阳区望京街10号", bubble.getText().toString());

        ((View) bubble.getParent()).performClick();
        Intent classes = shadowOf(map).getNextStartedActivity();
        assertEquals(ClassesListActivity.class.getName(), classes.getComponent().getClassName());
        assertEquals("3", ((Branch) classes.getSerializableExtra("branch_info")).getBranch_id());
    }
}
