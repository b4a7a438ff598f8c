/*
 * Drives leaving a class from a course page, through the reason screens, down to the server's
 * store, and then withdrawing the request. Each test opens a course with openCourse, waits until
 * the header button reads 退班 and taps it. That tap starts RefundReasonActivity, or
 * ClassCashRefundReasonActivity for a cash course. Results are checked in the store: the
 * user_courses record's status and refund_id, and the refunds record that refund_id names. A fresh
 * server per test keeps those records from carrying over between tests.
 */
package com.gardano.yzw.mycourse;

import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.ClassCashRefundReasonActivity;
import com.gardano.yzw.ui.activity.usercenter.MycourseDetailActivity;
import com.gardano.yzw.ui.activity.usercenter.RefundReasonActivity;
import com.gardano.yzw.ui.activity.usercenter.RefundReasonAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openCourse;
import static com.gardano.yzw.Screens.row;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Leaving a class with a reason, withdrawing the request, and a cash course's refund. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    private ApiServer server;
    /**
     * Kept as a controller rather than just the activity, so the withdrawal test can run it
     * through pause, stop and restart.
     */
    private ActivityController<MycourseDetailActivity> detail;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The adapter holds the selected reasons statically, so they outlive an activity; clearing
        // them makes each test start with no reason chosen, which the no-reason test relies on.
        RefundReasonAdapter.getSelectedReasons().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the course's leave button (in the list's header, once laid out) reads the text. */
    private void waitForButton(final String text) throws InterruptedException {
        TestServer.idleUntil(() -> {
            TextView button = (TextView) screen(detail.get()).findViewById(R.id.hcd_btn_tuikuan);
            // The button is null until the list's header is laid out, so the null check comes
            // before its text is read.
            return button != null && text.equals(button.getText().toString());
        }, 10000);
    }

    /** Opens the course and, once it offers to leave the class, taps 退班. */
    private void leave(String course) throws InterruptedException {
        detail = openCourse(course);
        waitForButton("退班");
        click(detail.get(), R.id.hcd_btn_tuikuan);
    }

    private JsonObject enrolment(String id) {
        return server.store().find("user_courses", "user_course_id", id);
    }

    @Test
    public void leaveAClassWithAReasonThenWithdrawTheRequest() throws Exception {
        leave("中国舞启蒙周三班(林老师)");
        RefundReasonActivity reasons = next(detail.get(), RefundReasonActivity.class);
        row(waitForText(reasons, "孩子兴趣改变")).performClick();
        click(reasons, R.id.arr_btn_submit);
        clickInLatestDialog("是");
        // Status 2 on enrolment 51 marks the request as sent; its refund_id then names the refunds
        // record that holds the chosen reason.
        TestServer.idleUntil(() -> "2".equals(enrolment("51").get("status").getAsString()), 10000);
        JsonObject refund = server.store().find("refunds", "refund_id", enrolment("51").get("refund_id").getAsString());
        assertEquals("孩子兴趣改变", refund.get("reason").getAsString());

        // Back on the course: the request is pending and can be withdrawn.
        detail.pause().stop().restart().start().resume();
        waitForText(detail.get(), "退班中");
        waitForButton("取消申请");
        click(detail.get(), R.id.hcd_btn_tuikuan);
        clickInLatestDialog("确定");
        waitForButton("退班");
        assertEquals("已取消申请", ShadowToast.getTextOfLatestToast());
        // Withdrawing puts the enrolment back to status 0, the same value the no-reason test
        // expects for an untouched enrolment.
        assertEquals("0", enrolment("51").get("status").getAsString());
    }

    @Test
    public void aCashCourseIsRefundedToTheOriginalChannel() throws Exception {
        leave("少儿芭蕾周六班(周老师)");
        ClassCashRefundReasonActivity refund = next(detail.get(), ClassCashRefundReasonActivity.class);
        // Eight lessons left at 150 yuan, 300 of them paid from the wallet.
        waitForText(refund, "退还至星禾账户：1200.00元");
        click(refund, R.id.ccarr_cb_zf);
        // Once ccarr_cb_zf is ticked, the 1200 is split by where it came from: 1200 − 300 from the
        // wallet = 900 back to the cash channel, and 300 back to the account.
        waitForText(refund, "退还至原现金支付渠道：900.00元\n退还至星禾账户：300.00元");
        row(waitForText(refund, "上课时间冲突")).performClick();
        click(refund, R.id.arr_btn_submit);
        clickInLatestDialog("是");
        TestServer.idleUntil(() -> "2".equals(enrolment("52").get("status").getAsString()), 10000);
        JsonObject request = server.store().find("refunds", "refund_id", enrolment("52").get("refund_id").getAsString());
        assertEquals("2", request.get("type").getAsString());
        assertEquals("上课时间冲突", request.get("reason").getAsString());
    }

    @Test
    public void aRequestWithoutAReasonIsNotSent() throws Exception {
        leave("中国舞启蒙周三班(林老师)");
        RefundReasonActivity reasons = next(detail.get(), RefundReasonActivity.class);
        waitForText(reasons, "孩子兴趣改变");
        click(reasons, R.id.arr_btn_submit);
        assertEquals("请选择退还原因", ShadowToast.getTextOfLatestToast());
        // Passes when no dialog was shown at all, or when the latest dialog lacks the 确定要退班吗？
        // question, so a request without a reason never reaches that confirmation.
        assertNull(ShadowDialog.getLatestDialog() == null ? null
                : Screens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要退班吗？"));
        assertEquals("0", enrolment("51").get("status").getAsString());
    }
}
