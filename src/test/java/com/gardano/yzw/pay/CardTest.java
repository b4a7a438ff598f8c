/*
 * Drives the card purchase under Robolectric against a test API server that is started fresh for
 * each test and stopped afterwards. Both tests start from a user located in Shanghai and go from
 * the home screen to a branch's card order screen. The first unticks the wallet, pays the whole
 * sum through Alipay and checks the card row the store gained. The second ticks and unticks
 * students, then checks the total and the student recorded on the order.
 */
package com.gardano.yzw.pay;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.ui.activity.dancesnew.CardBranchDetailActivity;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitCardOrderActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.pay.PayTestSupport.started;
import static com.gardano.yzw.pay.PayTestSupport.waitForText;
import static org.junit.Assert.assertEquals;

/**
 * A membership card (a season card for the student) is bought and paid by Alipay; of two
 * students both are ticked (the price doubles), then one is left and ordered for.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Puts Alipay's answer back to 6001, so a test that set the paid answer 9000 does not
        // carry it into the next one.
        PayTask.resultStatus = "6001";
        server.stop();
    }

    @Test
    public void aSeasonCardIsBoughtAndPaidByAlipay() throws Exception {
        PayTestSupport.locateAt("上海", "31.2397", "121.4998");
        SubmitCardOrderActivity order = PayTestSupport.fromBranch(2, "少儿街舞会员课", "徐汇校区", SubmitCardOrderActivity.class);
        waitForText(order, "街舞季卡");
        click(order, R.id.ascao_layout_cardbranchdetail);
        waitForText(next(order, CardBranchDetailActivity.class), "街舞周五班(A教室)");

        click(order, R.id.ascao_tv_submitcardorder);
        Screens.clickInLatestDialog("同意");
        PaymentClassActivity payment = started(order, PaymentClassActivity.class);
        waitForText(payment, "合计金额：￥2400元");
        // Tapping the wallet line unticks it and leaves the whole 2400 to Alipay, so no SMS code
        // dialog comes before the pay task.
        click(payment, R.id.apc_layout_yueline);
        PayTask.resultStatus = "9000";
        click(payment, R.id.apc_tv_submit);
        started(payment, CourseBuySuccessActivity.class);
        // The first payment row is marked paid in the store before the card is looked up; the card
        // must then belong to student 1.
        server.store().markPaid(server.store().table("payments").get(0).get("payment_id").getAsString());
        JsonObject card = server.store().find("user_cards", "user_id", "1");
        assertEquals("1", card.get("card_id").getAsString());
        assertEquals("1", card.get("student_id").getAsString());
    }

    @Test
    public void ofTwoStudentsBothAreTickedThenOneIsLeftAndOrdered() throws Exception {
        // deepCopy gives the second student its own JSON, so changing its id and name leaves
        // student 1 as it was.
        JsonObject second = server.store().find("students", "student_id", "1").deepCopy();
        second.addProperty("student_id", "2");
        second.addProperty("name", "小雪");
        server.store().table("students").add(second);
        PayTestSupport.locateAt("上海", "31.2397", "121.4998");
        SubmitCardOrderActivity order = PayTestSupport.fromBranch(2, "少儿街舞会员课", "徐汇校区", SubmitCardOrderActivity.class);
        // The name's parent is the row that toggles the student; it is kept so 小雨 can be unticked
        // again later.
        View xiaoyu = (View) waitForText(order, "小雨").getParent();
        xiaoyu.performClick();
        ((View) waitForText(order, "小雪").getParent()).performClick();
        // Each ticked student costs the card price of 2400, so both ticked gives 4800 and
        // unticking 小雨 leaves 2400 for 小雪 alone.
        assertEquals("￥4800.00", Screens.text(order, R.id.ascao_tv_totalmoney));
        xiaoyu.performClick();
        assertEquals("￥2400.00", Screens.text(order, R.id.ascao_tv_totalmoney));

        click(order, R.id.ascao_tv_submitcardorder);
        Screens.clickInLatestDialog("同意");
        waitForText(started(order, PaymentClassActivity.class), "合计金额：￥2400元");
        // Only 小雪, whose id was set to 2, is left on the order.
        assertEquals("2", PayTestSupport.newestOrder(server).get("student_ids").getAsString());
    }
}
