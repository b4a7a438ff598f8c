/*
 * Joins a class of a ticket course with the seed user's class tickets and checks the lessons
 * recorded, against a test API server started and stopped around the test.
 */
package com.gardano.yzw.pay;

import android.widget.GridView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.BuySuccessActivity;
import com.gardano.yzw.ui.activity.dances.ClassesHomeActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.pay.PayTestSupport.waitForPart;
import static org.junit.Assert.assertEquals;

/** A class of a ticket course is joined with the branch's class tickets. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassTest {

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
    public void aStudentJoinsAClassWithClassTickets() throws Exception {
        ClassesHomeActivity classes = PayTestSupport.classes("中国舞启蒙", "徐汇校区");
        SubmitClassOrderActivity order = PayTestSupport.buy(classes, "中国舞启蒙周六班", SubmitClassOrderActivity.class);
        waitForPart(order, "2025-03-15");
        GridView starts = (GridView) order.findViewById(R.id.asco_gv_lessonstarttime);
        // The start time at index 2 is picked; afterwards the user course holds 18 lessons and the
        // success screen names the date charging starts.
        starts.performItemClick(starts.getChildAt(2), 2, 2);
        click(order, R.id.asco_tv_submitorder);
        // With enough tickets, no payment screen comes in between and the order screen leads
        // straight to the success screen.
        BuySuccessActivity success = PayTestSupport.started(order, BuySuccessActivity.class);
        waitForPart(success, "从2025-03-15开始扣费");
        assertEquals("18", server.store().find("user_courses", "class_id", "1").get("all_lesson").getAsString());
    }
}
