/*
 * Drives the bookings list end to end under Robolectric. setUp starts a local ApiServer, logs a
 * user in, walks from MainActivity through the user center into MyYuyueNewActivity and waits for
 * the ballet booking to be drawn, so each test starts on a loaded list. The tests read on-screen
 * texts, tap a row's cancel button, and check the outcome both as a toast and in the bespeaks
 * records of server.store(), which the app's requests and the assertions share.
 */
package com.gardano.yzw.dances;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.MyYuyueNewActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.dances.DanceTestSupport.findText;
import static com.gardano.yzw.Screens.row;
import static com.gardano.yzw.dances.DanceTestSupport.texts;
import static com.gardano.yzw.dances.DanceTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My trial bookings, newest first, and cancelling one still applying. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {

    /**
     * A new server per test, so a status changed by one test never leaks into the next.
     */
    private ApiServer server;
    private MyYuyueNewActivity bookings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_usercenter);
        UserCenterActivity center = next(main, UserCenterActivity.class);
        click(center, R.id.auc_itb_myyuyue);
        bookings = next(center, MyYuyueNewActivity.class);
        // Without this wait the tests could read the list before the server's answer has been
        // drawn.
        waitForText(bookings, "预约课程：芭蕾舞");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the stored status of one bespeak, so a test checks what the cancel request really
     * changed and not only what the screen shows.
     */
    private String status(String bespeakId) {
        return server.store().find("bespeaks", "bespeak_id", bespeakId).get("status").getAsString();
    }

    private void cancelTheBalletBooking() {
        // row() climbs from the ballet course text to its list row, so the cancel button tapped
        // belongs to that booking and not to another row.
        row(findText(screen(bookings), "预约课程：芭蕾舞")).findViewById(R.id.cancal).performClick();
        clickInLatestDialog("确定取消");
    }

    @Test
    public void viewMyBookingsAndCancelOneStillApplying() throws Exception {
        List<String> shown = texts(screen(bookings));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("陆家嘴校区", "申请中", "预约学员：小雨",
                "学员说明：想先体验芭蕾", "徐汇校区", "已预约", "意向班级：中国舞启蒙周六班",
                "试听时间：2026-12-20\t09:00-10:00", "教育顾问：021-64000011")));
        // texts() returns labels in screen order, so a smaller index means the 陆家嘴 booking is
        // listed above the 徐汇 one.
        assertTrue(shown.toString(), shown.indexOf("陆家嘴校区") < shown.indexOf("徐汇校区"));
        // Exactly one cancel label is shown across both bookings.
        assertEquals(1, texts(screen(bookings)).stream().filter("取消预约"::equals).count());

        cancelTheBalletBooking();
        TestServer.idleUntil(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // "5" is the same status the other test writes to mark a booking cancelled elsewhere; here
        // the app's request must have written it.
        assertEquals("5", status("1"));
        // The cancelled row has left the list, while the other booking is still shown below.
        assertTrue(findText(screen(bookings), "预约课程：芭蕾舞") == null);
        waitForText(bookings, "已预约");
    }

    @Test
    public void aBookingCancelledMeanwhileCannotBeCancelledAgain() throws Exception {
        // Cancelled elsewhere (another phone of the family) while this list was open.
        server.store().find("bespeaks", "bespeak_id", "1").addProperty("status", "5");

        // The list still shows the row, so the tap sends a cancel for a booking the store already
        // marks as cancelled.
        cancelTheBalletBooking();
        TestServer.idleUntil(() -> "该预约已取消".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The status is unchanged after the refused second cancel.
        assertEquals("5", status("1"));
    }
}
