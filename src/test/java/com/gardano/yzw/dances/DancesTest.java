package com.gardano.yzw.dances;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;
import com.telratix.lib.widget.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.dances.DanceTestSupport.findText;
import static com.gardano.yzw.dances.DanceTestSupport.row;
import static com.gardano.yzw.dances.DanceTestSupport.texts;
import static com.gardano.yzw.dances.DanceTestSupport.waitForText;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: from the home screen, the dance categories, their courses and a course's detail. */
@RunWith(RobolectricTestRunner.class)
public class DancesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browseTheDancesTheirCoursesAndACourse() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_dances).performClick();
        DancesHomeActivity home = next(main, DancesHomeActivity.class);

        // One tab per dance; each dance's page lists its courses.
        waitForText(home, "4-6岁中国舞基础训练");
        List<String> shown = texts(screen(home));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("舞蹈选课", "中国舞", "芭蕾舞", "街舞", "中国舞启蒙")));
        HorizontalListView tabs = (HorizontalListView) home.findViewById(R.id.adl_hlv_dances);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        waitForText(home, "芭蕾基本功与小组合");
        assertNull(findText(screen(home), "中国舞启蒙"));
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);

        row(waitForText(home, "中国舞启蒙")).performClick();
        CourseDetailActivity detail = next(home, CourseDetailActivity.class);
        waitForText(detail, "4-6岁中国舞基础训练");
        shown = texts(screen(detail));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "中国舞启蒙", "适合4-6岁", "课程目标", "软开度与身韵基础", "预约试听", "我要报名")));
    }
}
