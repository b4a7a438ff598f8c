/*
 * Covers the branches offering a course and one branch's classes of that course. setUp writes a
 * saved position and city to the location preferences, starts the server, then goes from the home
 * screen through the dance catalogue and course detail to the branch list. The branch tests check
 * the default order, the nearest-first sort, the area filter and the empty state of an area. The
 * class test filters a branch's classes by weekday.
 */
package com.gardano.yzw.dances;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.LocationClient;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.BranchHomeActivity;
import com.gardano.yzw.ui.activity.dances.ClassesHomeActivity;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.dances.DanceTestSupport.findText;
import static com.gardano.yzw.Screens.row;
import static com.gardano.yzw.dances.DanceTestSupport.texts;
import static com.gardano.yzw.dances.DanceTestSupport.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From a course, the branches of the city by area (the position from the Baidu
 * stand-in: by the Lujiazui branch in Shanghai), then a branch's classes of the course by weekday.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchesTest {

    private ApiServer server;
    private BranchHomeActivity branches;

    @Before
    public void setUp() throws Exception {
        // The saved position must be written before the branch screen loads, since the
        // nearest-first order below depends on it.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "31.2397").putString("longitude", "121.4998").putString("city", "上海").commit();
        server = TestServer.start();
        // visible() attaches the window, so the shown-on-screen filter in DanceTestSupport can see
        // the views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_dances).performClick();
        DancesHomeActivity home = next(main, DancesHomeActivity.class);
        row(waitForText(home, "中国舞启蒙")).performClick();
        CourseDetailActivity course = next(home, CourseDetailActivity.class);
        waitForText(course, "我要报名").performClick();
        branches = next(course, BranchHomeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void findABranchByAreaAndTheNearestFirst() throws Exception {
        waitForText(branches, "陆家嘴校区");
        List<String> shown = texts(screen(branches));
        // By default Xuhui is listed before Lujiazui; the area tabs are listed too, and one branch
        // is marked as not offering the course.
        assertTrue(shown.toString(), shown.indexOf("徐汇校区") < shown.indexOf("陆家嘴校区"));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("全部", "徐汇区", "浦东新区", "静安区", "暂无此课程")));

        waitForText(branches, "离我最近").performClick();
        // After choosing nearest first, Lujiazui, closest to the saved position, must come before
        // Xuhui; the poll waits until both are listed again in the new order.
        TestServer.idleUntil(() -> {
            List<String> now = texts(screen(branches));
            return now.contains("徐汇校区") && now.indexOf("陆家嘴校区") < now.indexOf("徐汇校区");
        }, 10000);

        // Filtering by the Xuhui district shows the Xuhui branch's address and drops the Lujiazui
        // branch.
        waitForText(branches, "徐汇区").performClick();
        waitForText(branches, "上海市徐汇区漕溪北路88号3楼");
        assertNull(findText(screen(branches), "陆家嘴校区"));
    }

    @Test
    public void anAreaWithoutBranchesShowsTheEmptyState() throws Exception {
        waitForText(branches, "陆家嘴校区");
        // An area with no branch offering the course shows the empty-state text and no branch
        // rows.
        waitForText(branches, "静安区").performClick();
        waitForText(branches, "没有开设此课程的网点");
        assertNull(findText(screen(branches), "徐汇校区"));
    }

    @Test
    public void aBranchsClassesOfTheCourseByWeekday() throws Exception {
        row(waitForText(branches, "徐汇校区")).performClick();
        ClassesHomeActivity classes = next(branches, ClassesHomeActivity.class);
        // With every weekday selected, both the Saturday and the Wednesday classes are listed.
        waitForText(classes, "中国舞启蒙周六班");
        assertTrue(texts(screen(classes)).contains("中国舞启蒙周三班"));

        // The weekday buttons: every day first, then Monday (1) to Sunday (7).
        RadioGroup week = (RadioGroup) classes.findViewById(R.id.hcbt_rg_week_items);
        ((RadioButton) week.getChildAt(3)).performClick();
        // Child 3 is Wednesday (0 every day, 1 Monday, 2 Tuesday, 3 Wednesday), so the Saturday
        // class disappears and the Wednesday class stays.
        TestServer.idleUntil(() -> findText(screen(classes), "中国舞启蒙周六班") == null, 10000);
        waitForText(classes, "中国舞启蒙周三班");
        assertFalse(texts(screen(classes)).contains("中国舞启蒙周六班"));
    }
}
