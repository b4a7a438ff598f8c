/*
 * Books a free trial class for the seed child through two routes. One route starts on the home
 * screen and goes through a course's detail and the branch list. The other goes straight to one
 * branch's trial slots. setUp writes a saved position in Shanghai to the location preferences,
 * then starts the server and logs in. Both routes end in bookForXiaoyu, which fills the form,
 * waits for the success dialog and checks the last stored booking. A third test leaves the child
 * unchosen and expects no booking.
 */
package com.gardano.yzw.dances;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.BranchHomeActivity;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;
import com.gardano.yzw.ui.yuyue.YuYueCourseActivity;
import com.gardano.yzw.ui.yuyue.YuyueListActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.open;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.Screens.row;
import static com.gardano.yzw.dances.DanceTestSupport.waitForText;
import static org.junit.Assert.assertEquals;

/**
 * A free trial class booked for a child, from a course's detail (via the branches that
 * offer it) and from the trial slots of a branch; booking needs a child chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The saved latitude, longitude and city are written before any screen opens, so the
        // branch screens have a position and city to read.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", "31.2397").putString("longitude", "121.4998").putString("city", "上海").commit();
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * All bookings of user 1; the seed data already holds two, as the last test asserts.
     */
    private List<JsonObject> bookings() {
        return server.store().findAll("bespeaks", "user_id", "1");
    }

    /** Chooses the child 小雨, gives a phone number and sends the booking; returns home. */
    private void bookForXiaoyu(YuYueCourseActivity booking) throws InterruptedException {
        ((View) waitForText(booking, "小雨").getParent()).performClick();
        type(booking, R.id.input_phone, "13800000001");
        type(booking, R.id.input_des, "第一次学跳舞");
        click(booking, R.id.ayc_tv_submit);
        // Waits up to 10 s for a dialog whose text is the full success message, then confirms it,
        // which returns to the home screen.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && findText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您预约的中国舞试听，已申请成功。教育顾问会尽快与您联系。您可以到我的预约中查看预约信息。") != null, 10000);
        clickInLatestDialog("确定");
        next(booking, MainActivity.class);

        // The newest booking is the third, so its id is "3".
        JsonObject booked = bookings().get(bookings().size() - 1);
        assertEquals("3", booked.get("bespeak_id").getAsString());
        // The fields are joined into one string so one assertion checks them all: type 0, dance 1,
        // branch 1, students 1, status 0 and the remark typed above.
        assertEquals("0 1 1 1 0 第一次学跳舞", booked.get("type").getAsString() + " " + booked.get("dance_id").getAsString()
                + " " + booked.get("branch_id").getAsString() + " " + booked.get("student_ids").getAsString()
                + " " + booked.get("status").getAsString() + " " + booked.get("remark").getAsString());
    }

    /** The trial slots of 中国舞 at the Xuhui branch, as the booking list shows them. */
    private YuyueListActivity trialSlots() {
        // Builds the branch and dance extras by hand (both id 1) with course id "1", so the slot
        // list opens without the catalogue screens.
        Branch branch = new Branch();
        branch.setBranch_id("1");
        branch.setName("徐汇校区");
        Dance dance = new Dance();
        dance.setDance_id("1");
        dance.setName("中国舞");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YuyueListActivity.class)
                .putExtra("branch_info", branch).putExtra("courseid", "1").putExtra("dancebean", dance);
        return open(YuyueListActivity.class, intent);
    }

    @Test
    public void bookATrialFromACoursesDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_dances).performClick();
        DancesHomeActivity home = next(main, DancesHomeActivity.class);
        row(waitForText(home, "中国舞启蒙")).performClick();
        CourseDetailActivity course = next(home, CourseDetailActivity.class);
        waitForText(course, "预约试听").performClick();
        BranchHomeActivity branches = next(course, BranchHomeActivity.class);
        row(waitForText(branches, "徐汇校区")).performClick();

        bookForXiaoyu(next(branches, YuYueCourseActivity.class));
    }

    @Test
    public void bookATrialFromTheTrialSlotsOfABranch() throws Exception {
        YuyueListActivity slots = trialSlots();
        // The second slot is full: it offers no booking.
        waitForText(slots, "预约人数：6/6");
        waitForText(slots, "已约满");
        row(waitForText(slots, "预约人数：3/8")).findViewById(R.id.ayli_tv_submit).performClick();

        bookForXiaoyu(next(slots, YuYueCourseActivity.class));
    }

    @Test
    public void aBookingWithoutAChildChosenIsNotSent() throws Exception {
        YuyueListActivity slots = trialSlots();
        row(waitForText(slots, "预约人数：3/8")).findViewById(R.id.ayli_tv_submit).performClick();
        YuYueCourseActivity booking = next(slots, YuYueCourseActivity.class);
        waitForText(booking, "小雨");
        type(booking, R.id.input_phone, "13800000001");
        click(booking, R.id.ayc_tv_submit);
        // A short real wait and one idle pass give any request time to reach the server before the
        // toast and the booking count are read.
        Thread.sleep(300);
        TestServer.idleUntil(() -> true, 1000);

        assertEquals("请先选择学员", ShadowToast.getTextOfLatestToast());
        // The count is still the two seeded bookings, so the booking was not sent.
        assertEquals(2, bookings().size());
    }
}
