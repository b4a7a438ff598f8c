/*
 * Covers server endpoints that only older screens call, by acting through those screens and then
 * reading rows from the server's store. setUp starts the server, clears Config's shared instance,
 * logs in the seed user and reassigns seed enrolment 51 to user 1, so every test sees that
 * enrolment as the logged-in user's. The tests cover listing my classes, sharing honor 1 to the
 * communities table, and cancelling a pending refund. The cancel resets the enrolment and refund
 * statuses and brings back the quit button.
 */
package com.gardano.yzw.older;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.gardano.server.ApiServer;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ryq.RYQDetailActivity;
import com.gardano.yzw.ui.activity.usercenter.RefundReasonActivity;
import com.gardano.yzw.user.MyClassAcitivity;
import com.gardano.yzw.user.MyCoursesActivity;
import com.gardano.yzw.util.Config;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The endpoints only older screens request: my classes, sharing an honor, cancelling a refund by refund_id. */
@RunWith(RobolectricTestRunner.class)
public class OldEndpointsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Config's shared instance is cleared before logging in, so no value set by an earlier
        // test reaches the screens.
        Config.setInstance(null);
        TestServer.logInSeedUser();
        // The seed enrolment of 乐乐 in 中国舞启蒙周三班 becomes the logged-in user's.
        server.store().find("user_courses", "user_course_id", "51").addProperty("user_id", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an explicit intent for a screen class in the test application's context.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void myClassesListTheLessonsOfMyEnrolments() throws Exception {
        MyClassAcitivity classes = Screens.open(MyClassAcitivity.class, intent(MyClassAcitivity.class));
        waitForText(classes, "中国舞启蒙周三班", view -> true);
        assertNotNull(Screens.findText(Screens.screen(classes), "乐乐"));
    }

    @Test
    public void anHonorIsSharedToTheCommunity() throws Exception {
        // The honor row is edited in the store before the screen opens, so the detail request
        // returns the changed image field.
        server.store().find("honors", "honor_id", "1").addProperty("prize_img", "http://img.example/p1_100x100.jpg");
        RYQDetailActivity detail = Screens.open(RYQDetailActivity.class,
                intent(RYQDetailActivity.class).putExtra("honor_id", "1").putExtra("honor_prize_name", "少儿舞蹈大赛"));
        // Waiting for the content view makes sure the honor has loaded before sharing is tried.
        waitForText(detail, "第一次参赛", view -> view.getId() == R.id.aryqd_tv_content);
        click(detail, R.id.ab_rl_right_iv);
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.db_gridView);
        // Item 0 of the share dialog's grid is tapped with a null view; the toast and the new
        // communities row show that it posts to the community.
        targets.performItemClick(null, 0, 0);
        // Waits, within the 10000 limit, for the success toast before the store is read.
        TestServer.idleUntil(() -> "已分享到艺籽圈".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The post is looked up by honor_id, and its content must equal the honor's text that the
        // detail screen showed.
        JsonObject post = server.store().find("communities", "honor_id", "1");
        assertNotNull(post);
        assertEquals("第一次参赛", post.get("content").getAsString());
    }

    @Test
    public void aPendingRefundIsCancelledAndTheCourseRunsAgain() throws Exception {
        // Puts enrolment 51 into status 2 and links it by refund_id 91 to a refund row in status
        // 0, the state in which the screen offers 取消申请.
        JsonObject enrolment = server.store().find("user_courses", "user_course_id", "51");
        enrolment.addProperty("status", "2");
        enrolment.addProperty("refund_id", "91");
        JsonObject refund = new JsonObject();
        refund.addProperty("refund_id", "91");
        refund.addProperty("status", "0");
        server.store().table("refunds").add(refund);
        MyCoursesActivity courses = Screens.open(MyCoursesActivity.class, intent(MyCoursesActivity.class));
        waitForText(courses, "正在退班中", view -> view.getId() == R.id.amc_i_tv_des);
        Screens.findText(Screens.screen(courses), "取消申请").performClick();
        // Cancelling asks for confirmation in a dialog first, and 确定 in it sends the request.
        clickInLatestDialog("确定");
        TestServer.idleUntil(() -> "已取消申请".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After the cancel, the enrolment is back at status 0 and the refund has moved to status
        // 3.
        assertEquals("0", enrolment.get("status").getAsString());
        assertEquals("3", refund.get("status").getAsString());
        // The quit button showing again, with no 已完结 text, means the course counts as running;
        // tapping it opens the refund reason screen.
        TextView quit = waitForText(courses, "退班", view -> view.getId() == R.id.amc_i_tv_quit);
        assertNull(Screens.findText(Screens.screen(courses), "已完结"));
        quit.performClick();
        next(courses, RefundReasonActivity.class);
    }
}
