package com.gardano.yzw.pay;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.MyCourses;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassXuFeiOrderActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.pay.PayTestSupport.started;
import static com.gardano.yzw.pay.PayTestSupport.waitForText;
import static org.junit.Assert.assertEquals;

/**
 * Job 18: a student's special course is renewed from the course's detail (which hands over the
 * enrolment as "xf_mycourse") and paid by Alipay.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewCourseTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        PayTask.resultStatus = "6001";
        server.stop();
    }

    @Test
    public void aSpecialCourseIsRenewedForATerm() throws Exception {
        JsonObject enrolment = JsonParser.parseString("{\"user_course_id\": \"1\", \"user_id\": \"1\", \"student_id\": \"1\","
                + " \"class_id\": \"2\", \"course_id\": \"2\", \"order_id\": \"0\", \"status\": \"0\", \"all_lesson\": \"12\"}")
                .getAsJsonObject();
        server.store().table("user_courses").add(enrolment);
        MyCourses course = new Gson().fromJson("{\"user_course_id\": \"1\", \"order_id\": \"0\", \"ticket_num\": \"0\","
                + " \"class_info\": {\"id\": \"2\", \"name\": \"少儿芭蕾周日班\"}, \"student\": {\"id\": \"1\", \"name\": \"小雨\"},"
                + " \"branch\": {\"branch_id\": \"2\", \"name\": \"陆家嘴校区\"},"
                + " \"course\": {\"course_id\": \"2\", \"name\": \"少儿芭蕾\", \"course_type\": \"3\", \"is_use_ticket\": \"0\"}}",
                MyCourses.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitClassXuFeiOrderActivity.class)
                .putExtra("xf_mycourse", course);
        SubmitClassXuFeiOrderActivity renew = Screens.open(SubmitClassXuFeiOrderActivity.class, intent);
        waitForText(renew, "￥1800.00");
        click(renew, R.id.ascxfo_tv_submitxufeiorder);
        Screens.clickInLatestDialog("同意");
        PaymentClassActivity payment = started(renew, PaymentClassActivity.class);
        waitForText(payment, "合计金额：￥1800元");
        click(payment, R.id.apc_layout_yueline);
        PayTask.resultStatus = "9000";
        click(payment, R.id.apc_tv_submit);
        started(payment, CourseBuySuccessActivity.class);
        server.store().markPaid(server.store().table("payments").get(0).get("payment_id").getAsString());
        assertEquals("24", enrolment.get("all_lesson").getAsString());
    }
}
