package com.gardano.yzw.pay;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassXuFeiOrderActivity;
import com.gardano.yzw.ui.activity.usercenter.MycourseDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openCourse;
import static com.gardano.yzw.pay.PayTestSupport.started;
import static com.gardano.yzw.pay.PayTestSupport.waitForText;
import static org.junit.Assert.assertEquals;

/**
 * Seed user 2 opens his son's cash course from 我的 → 我的课程, renews it from the course's
 * detail and pays by Alipay; the enrolment gets another term of lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewCourseTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // resultStatus is a static field that every test in the JVM shares, so it goes back to
        // "6001" (not paid) to keep a paid answer from reaching later tests.
        PayTask.resultStatus = "6001";
        server.stop();
    }

    @Test
    public void aCashCourseIsRenewedForATerm() throws Exception {
        MycourseDetailActivity detail = openCourse("少儿芭蕾周六班(周老师)").get();
        View renewButton = Screens.waitForView(detail, R.id.hcd_btn_xufei);
        // The click is made only after the detail has set the button's tag to 1, polled for up to
        // 10000 ms.
        TestServer.idleUntil(() -> Integer.valueOf(1).equals(renewButton.getTag()), 10000);
        click(detail, R.id.hcd_btn_xufei);
        SubmitClassXuFeiOrderActivity renew = next(detail, SubmitClassXuFeiOrderActivity.class);
        waitForText(renew, "￥1800.00");
        click(renew, R.id.ascxfo_tv_submitxufeiorder);
        Screens.clickInLatestDialog("同意");
        PaymentClassActivity payment = started(renew, PaymentClassActivity.class);
        waitForText(payment, "合计金额：￥1800元");
        click(payment, R.id.apc_layout_yueline);
        PayTask.resultStatus = "9000";
        click(payment, R.id.apc_tv_submit);
        CourseBuySuccessActivity success = started(payment, CourseBuySuccessActivity.class);
        assertEquals("12", Screens.text(success, R.id.acbs_tv_startlesson));
        // The first row of the payments table is marked paid directly on the store, not through
        // the app, and only after that is user course 52's all_lesson expected to read "24".
        server.store().markPaid(server.store().table("payments").get(0).get("payment_id").getAsString());
        assertEquals("24", server.store().find("user_courses", "user_course_id", "52").get("all_lesson").getAsString());
    }
}
