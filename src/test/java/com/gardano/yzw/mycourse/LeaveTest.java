/*
 * Tests asking and cancelling leave for lessons of user course 51 of the second seed user, against
 * a local ApiServer. Each test opens the course detail through openCourse and waits until the
 * application holds the leave protocol text before touching the lesson table. A leave request
 * passes a confirm dialog, then the protocol dialog and its agreement. The outcome is read from
 * the first lesson's status button, the course status label, toasts, and the lesson_records and
 * user_courses tables, where a record with status 1 counts as a leave. Some tests swap an endpoint
 * with server.on or change store rows mid-test to reach failure and version cases.
 */
package com.gardano.yzw.mycourse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.MycourseDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openCourse;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leave for a coming lesson, after accepting the leave protocol, and its cancelling. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    private ApiServer server;
    /**
     * Set by openTheCourse, which must run before firstLesson or askLeave read it.
     */
    private MycourseDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The status button of the first coming lesson, once it reads the text. */
    private TextView firstLesson(final String text) throws InterruptedException {
        TestServer.idleUntil(() -> {
            // The table may be missing or empty until the lessons arrive, so both are checked
            // before its first row's status is compared.
            LinearLayout table = (LinearLayout) screen(detail).findViewById(R.id.hcd_layout_leavetable);
            return table != null && table.getChildCount() > 0 && text.equals(
                    ((TextView) table.getChildAt(0).findViewById(R.id.ihlt_tv_leavestatus)).getText().toString());
        }, 10000);
        LinearLayout table = (LinearLayout) detail.findViewById(R.id.hcd_layout_leavetable);
        return (TextView) table.getChildAt(0).findViewById(R.id.ihlt_tv_leavestatus);
    }

    /** Opens the course once the app's start has stored the protocol texts. */
    private void openTheCourse() throws InterruptedException {
        detail = openCourse("中国舞启蒙周三班(林老师)").get();
        // qj_protocol stays null until the app's start has filled it, so the tests wait for it
        // before asking leave.
        TestServer.idleUntil(() -> YZApplication.getInstance().getProtocolVersionConfig().qj_protocol != null, 10000);
    }

    /** Asks leave for the first coming lesson and agrees to the protocol shown. */
    private String askLeave() throws InterruptedException {
        TextView lesson = firstLesson("请假");
        // The lesson number is read from the same row before the click, so it can later be found
        // in the success toast.
        String lessonNo = ((TextView) ((View) lesson.getParent()).findViewById(R.id.ihlt_tv_lessonno)).getText().toString();
        lesson.performClick();
        // Order matters: confirm the leave, wait for the protocol dialog with its two rules, click
        // 我已阅读并同意, then 同意.
        clickInLatestDialog("确定");
        waitForDialog("1.请假需在上课前24小时申请\n2.每期课程最多请假2次");
        clickInLatestDialog("我已阅读并同意");
        clickInLatestDialog("同意");
        return lessonNo;
    }

    private int leaves() {
        int count = 0;
        // Counts records of user course 51 whose status is 1; a cancelled leave brings the count
        // back to 0.
        for (JsonObject record : server.store().findAll("lesson_records", "user_course_id", "51")) {
            count += "1".equals(record.get("status").getAsString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void askLeaveAfterAcceptingTheProtocolThenCancelIt() throws Exception {
        openTheCourse();
        String lessonNo = askLeave();
        TextView lesson = firstLesson("取消请假");
        assertEquals("请假中", ((TextView) screen(detail).findViewById(R.id.hcd_tv_status)).getText().toString());
        assertEquals(1, leaves());
        // While leave is pending, the enrolment's status in the store is 3, and it returns to 0
        // after cancelling.
        assertEquals("3", server.store().find("user_courses", "user_course_id", "51").get("status").getAsString());
        // The toast text is passed as the failure message, so a mismatch shows what it said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(lessonNo));

        lesson.performClick();
        clickInLatestDialog("确定");
        firstLesson("请假");
        assertEquals("已取消请假", ShadowToast.getTextOfLatestToast());
        assertEquals(0, leaves());
        assertEquals("0", server.store().find("user_courses", "user_course_id", "51").get("status").getAsString());
    }

    @Test
    public void retryAfterTheLogFailedShowsEachComingLessonOnce() throws Exception {
        // Every request to class/getClassTablesp24 throws, so the log fails and the retry view
        // appears.
        server.on("class/getClassTablesp24", request -> {
            throw new IllegalStateException("the log is down");
        });
        openTheCourse();
        // The grandparent of the 重试 text is the area that gets clicked; the lesson count is taken
        // before retrying.
        View retry = (View) Screens.waitForText(detail, "重试", view -> true).getParent().getParent();
        int lessons = ((LinearLayout) detail.findViewById(R.id.hcd_layout_leavetable)).getChildCount();
        // An empty answer lets the retry succeed; the lesson table must keep its count rather than
        // add the coming lessons a second time.
        server.on("class/getClassTablesp24", request -> new JsonArray());
        retry.performClick();
        TestServer.idleUntil(() -> Screens.findText(screen(detail), "重试") == null, 10000);
        assertEquals(lessons, ((LinearLayout) detail.findViewById(R.id.hcd_layout_leavetable)).getChildCount());
    }

    @Test
    public void theActiveOnlyFilterKeepsThePageLoadedWhileItWasOn() throws Exception {
        // Four more lessons in the log make two pages; lesson 11 was a leave.
        for (int no = 9; no <= 12; no++) {
            // Lessons 9 to 12 get dates 2025-04-19 to 2025-04-22 from no + 10, and only lesson 11
            // gets status 1.
            JsonObject record = new JsonObject();
            record.addProperty("user_course_id", "51");
            record.addProperty("lesson_no", String.valueOf(no));
            record.addProperty("lesson_date", "2025-04-" + (no + 10));
            record.addProperty("lesson_time", "16:30-17:30");
            record.addProperty("status", no == 11 ? "1" : "0");
            server.store().table("lesson_records").add(record);
        }
        openTheCourse();
        RecyclerView log = (RecyclerView) detail.findViewById(R.id.amcd_rv_courselog);
        // Waits until 第12节课 is on screen, so the added lessons have loaded into the log.
        TestServer.idleUntil(() -> Screens.findText(screen(detail, 4000), "第12节课") != null, 10000);
        int others = log.getAdapter().getItemCount() - 10;

        ((CheckBox) detail.findViewById(R.id.hcd_cb_leavehistory)).performClick();
        screen(detail, 4000);
        // An idle scroll state is fired by hand so the list may ask for more while the filter is
        // on.
        log.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Idles for 1.5 seconds of clock time so any page request can land before the count is
        // taken.
        long until = System.currentTimeMillis() + 1500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > until, 5000);
        // With the filter on, only lesson 11 remains of the twelve lessons, giving others + 1
        // items.
        assertEquals(others + 1, log.getAdapter().getItemCount());

        ((CheckBox) detail.findViewById(R.id.hcd_cb_leavehistory)).performClick();
        // Turned off, the filter must show all twelve lessons again at once, others + 12 items,
        // with no wait.
        assertEquals(others + 12, log.getAdapter().getItemCount());
    }

    @Test
    public void closingTheProtocolWithoutAgreeingSendsNoAcceptance() throws Exception {
        openTheCourse();
        // protocol_version 0 on user 2 in the store marks the protocol as not accepted; closing
        // the dialog must leave it at 0.
        JsonObject user = server.store().find("users", "user_id", "2");
        user.addProperty("protocol_version", "0");
        firstLesson("请假").performClick();
        clickInLatestDialog("确定");
        waitForDialog("1.请假需在上课前24小时申请\n2.每期课程最多请假2次");
        // The close button carries its text as a tag.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        // The same 1.5-second idle gives any acceptance or leave request time to reach the store
        // before the checks.
        long until = System.currentTimeMillis() + 1500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > until, 5000);
        assertEquals("0", user.get("protocol_version").getAsString());
        assertEquals(0, leaves());
    }

    @Test
    public void leaveIsRefusedWhileTheLatestProtocolIsNotAccepted() throws Exception {
        // The app keeps the protocol it loaded at its start; the school has since published version 2.
        openTheCourse();
        // Both versions in the server's config are raised to 2 after the app has loaded its copy,
        // so the app's protocol is out of date.
        JsonObject protocol = server.store().config().getAsJsonObject("protocol");
        protocol.addProperty("protocol_version", "2");
        protocol.addProperty("qj_protocol_version", "2");

        askLeave();
        // The refusal arrives as this toast; no leave is stored and the first lesson still offers
        // 请假.
        TestServer.idleUntil(() -> "请先阅读并同意最新的请假须知".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, leaves());
        assertEquals("请假", firstLesson("请假").getText().toString());
    }
}
