/*
 * Walks the dance catalogue reached from the home screen, with a server started for each test.
 * setUp waits until the first dance's page shows a course. One test switches between dance tabs
 * and opens a course's detail. The other goes to each dance's banner through the banner helper,
 * which waits until the first banner shows its picture, identified by the colour of that picture.
 * That test checks where each banner leads, the height of the banner pager, its automatic turn and
 * the image viewer.
 */
package com.gardano.yzw.dances;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;
import com.gardano.yzw.ui.activity.dances.YZHtmlFiveActivity;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.telratix.lib.widget.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.showsColour;
import static com.gardano.yzw.dances.DanceTestSupport.findText;
import static com.gardano.yzw.Screens.row;
import static com.gardano.yzw.dances.DanceTestSupport.texts;
import static com.gardano.yzw.dances.DanceTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the home screen, the dance categories, their courses and banners, and a course's detail. */
@RunWith(RobolectricTestRunner.class)
public class DancesTest {

    private ApiServer server;
    private DancesHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // visible() attaches the window, so the shown-on-screen filter can see laid-out views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_dances).performClick();
        home = next(main, DancesHomeActivity.class);
        waitForText(home, "4-6岁中国舞基础训练");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browseTheDancesTheirCoursesAndACourse() throws Exception {
        // One tab per dance; each dance's page lists its courses.
        List<String> shown = texts(screen(home));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("舞蹈选课", "中国舞", "芭蕾舞", "街舞", "中国舞启蒙")));
        HorizontalListView tabs = (HorizontalListView) home.findViewById(R.id.adl_hlv_dances);
        // Tab 1 switches the pager to the second dance; that dance's course appears and the first
        // dance's course is no longer on screen, then tab 0 switches back.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        waitForText(home, "芭蕾基本功与小组合");
        assertNull(findText(screen(home), "中国舞启蒙"));
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);

        row(waitForText(home, "中国舞启蒙")).performClick();
        CourseDetailActivity detail = next(home, CourseDetailActivity.class);
        waitForText(detail, "4-6岁中国舞基础训练");
        shown = texts(screen(detail));
        // The detail shows the course's name, age range, goals and both the trial-booking and
        // sign-up actions.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "中国舞启蒙", "适合4-6岁", "课程目标", "软开度与身韵基础", "预约试听", "我要报名")));
    }

    @Test
    @Config(qualifiers = "w1080dp-h6000dp") // the window as screen() lays it out, so the turning pager keeps its width
    public void eachDancesBannerShowsItsPictureAndOpensItsPage() throws Exception {
        // 芭蕾舞's banner is an event: its page opens.
        banner(1, 0xFFE7C300).performClick();
        WebView event = next(home, YZHuoDongDetailActivity.class).findViewById(R.id.web_details);
        // The event detail page loads its page for activity 1; only the start of the address is
        // compared, because more query parameters follow it.
        assertTrue(shadowOf(event).getLastLoadedUrl().startsWith("http://h5.service.example/activity/detail.html?activity_id=1&"));
        // 街舞's is an H5 page.
        banner(2, 0xFF00C3E7).performClick();
        WebView page = next(home, YZHtmlFiveActivity.class).findViewById(R.id.and_webview);
        assertEquals("http://h5.service.example/banner/3.html?&from=yizi", shadowOf(page).getLastLoadedUrl());
        // 中国舞's first is a picture: the image viewer shows it.
        View picture = banner(0, 0xFFE72021);
        View pager = (View) picture.getParent();
        // The banner pager is 160 dp tall in pixels, for example 320 at density 2.
        assertEquals(Math.round(160 * home.getResources().getDisplayMetrics().density), pager.getHeight());
        // Its second, an H5 page, is turned to after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServer.idleUntil(() -> {
            // computeScroll advances the pager's scroll the way drawing a frame would, so scrollX
            // reaches the turned page.
            pager.computeScroll(); // as a drawn frame does
            for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
                View shown = ((ViewGroup) pager).getChildAt(i);
                // The child whose left edge equals scrollX is the page in view; it must show the
                // second banner's colour.
                if (shown.getLeft() == pager.getScrollX() && showsColour(shown, 0xFF21A03C)) {
                    return true;
                }
            }
            return false;
        }, 10000);
        // Tapping the first banner picture opens the image viewer fragment; the wait lasts until
        // its first child shows that picture's colour.
        picture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup viewer = (ViewGroup) home.getSupportFragmentManager().findFragmentByTag("ViewPagerFragment").getView();
        TestServer.idleUntil(() -> viewer.getChildCount() > 0 && showsColour(viewer.getChildAt(0), 0xFFE72021), 10000);
    }

    /** The banner of the dance's page, once it shows its picture (of the colour). */
    private View banner(int dance, int colour) throws InterruptedException {
        HorizontalListView tabs = (HorizontalListView) home.findViewById(R.id.adl_hlv_dances);
        // Selecting the tab moves the pager, and the page's fragment is read from the adapter at
        // the same index.
        tabs.performItemClick(tabs.getChildAt(dance), dance, dance);
        Fragment page = ((FragmentListAdapter) ((ViewPager) home.findViewById(R.id.adl_vp)).getAdapter()).getItem(dance);
        // Each poll lays out the screen again; the page's view or its banner pager may not exist
        // yet, so both are checked before the first banner's colour is tested.
        TestServer.idleUntil(() -> {
            screen(home);
            View banners = page.getView() == null ? null : page.getView().findViewById(R.id.viewpager_banner);
            return banners != null && ((ViewGroup) banners).getChildCount() > 0
                    && showsColour(((ViewGroup) banners).getChildAt(0), colour);
        }, 10000);
        // Returns the first banner child once it shows the given colour.
        return ((ViewGroup) page.getView().findViewById(R.id.viewpager_banner)).getChildAt(0);
    }
}
