/*
 * Places orders for a 12-lesson course at 150 yuan a lesson and pays them through the wallet, a
 * coupon, Alipay and WeChat. Each test then checks the order status, the wallet balance and the
 * coupon rows kept in the test server's store. The helper order walks from the class list to the
 * payment screen for a chosen first lesson. Each test sets what Alipay or WeChat will answer
 * before paying. Store amounts are in cents: a yue of 20000 is a 200 yuan balance.
 */
package com.gardano.yzw.pay;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.server.Store;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.conpons.CouponsSelectActivity;
import com.gardano.yzw.model.LessonArrayBean;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.ui.activity.dancesnew.BenefitLinnerlayout;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassCashOrderActivity;
import com.gardano.yzw.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.LocalWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.pay.PayTestSupport.payWithCode;
import static com.gardano.yzw.pay.PayTestSupport.started;
import static com.gardano.yzw.pay.PayTestSupport.waitForPart;
import static com.gardano.yzw.pay.PayTestSupport.waitForSmsCode;
import static com.gardano.yzw.pay.PayTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a special course (12 lessons of 150 yuan) and paying it: wallet with the SMS code, a
 * coupon, Alipay and WeChat, whose stand-ins answer unpaid unless a test says otherwise; the rules:
 * a balance too low leaves the rest to the third party, a coupon below its minimum spend can't be
 * chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class CashCourseTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Both answers go back to their unpaid values after each test, because tests change these
        // static fields to make a payment go through or fail.
        PayTask.resultStatus = "6001";
        LocalWXAPI.payErrCode = -2;
        server.stop();
    }

    /** The payment screen of an order from the start date of the index (0: all 12 lessons). */
    private PaymentClassActivity order(int start) throws Exception {
        SubmitClassCashOrderActivity order = PayTestSupport.buy(PayTestSupport.classes(1, "少儿芭蕾", "陆家嘴校区"),
                "少儿芭蕾周日班", SubmitClassCashOrderActivity.class);
        // Waiting for this date makes sure the start times have loaded before the grid is read.
        waitForPart(order, "2025-05-18");
        GridView starts = (GridView) order.findViewById(R.id.ascco_gv_lessonstarttime);
        // The item at index start makes the order run from that lesson to the last one: 0 gives
        // all 12 lessons for 1800, and 11 gives only the last one for 150.
        starts.performItemClick(starts.getChildAt(start), start, start);
        Screens.screen(order);
        click(order, R.id.ascco_tv_submitorder);
        return started(order, PaymentClassActivity.class);
    }

    private String orderStatus() {
        return PayTestSupport.newestOrder(server).get("status").getAsString();
    }

    @Test
    public void aFixedReductionIsTakenBeforeAPercentageDiscount() {
        Student student = new Gson().fromJson("{\"student_id\":\"51\",\"name\":\"小雨\",\"benefit\":["
                + "{\"type\":1,\"number\":85,\"title\":\"八五折\"},{\"type\":2,\"number\":500,\"title\":\"立减5元\"}]}", Student.class);
        // Price and the 500 of the reduction are in cents. Taking the 5 yuan off 200 before the 85
        // % gives 165.75, while the other order gives 200 * 85 % - 5 = 165.00, so the assertion
        // tells the two orders apart.
        LessonArrayBean lesson = new Gson().fromJson("{\"quantity\":\"1\",\"price\":\"20000\",\"money\":\"20000\"}", LessonArrayBean.class);
        BenefitLinnerlayout rows = new BenefitLinnerlayout(RuntimeEnvironment.getApplication());
        // One lesson at 200.00: (200 - 5) * 85 %
        assertEquals(165.75f, rows.addStudent(student, lesson, 0, 0), 0.001f);
    }

    @Test
    public void theLastLessonIsPaidFromTheWallet() throws Exception {
        PaymentClassActivity payment = order(11);
        // Only the last lesson, 150 yuan, is left, and the 200 in the wallet covers it, so the SMS
        // code is all this payment needs.
        waitForText(payment, "合计金额：￥150元");
        click(payment, R.id.apc_tv_submit);
        payWithCode(waitForSmsCode(server));
        CourseBuySuccessActivity success = started(payment, CourseBuySuccessActivity.class);
        waitForPart(success, "陆家嘴校区");
        assertEquals("1", orderStatus());
        // 200 - 150 leaves 50 yuan, which is 5000 in cents.
        assertEquals("5000", server.store().find("users", "user_id", "1").get("yue").getAsString());
        assertEquals("1", server.store().find("user_courses", "class_id", "2").get("all_lesson").getAsString());
    }

    @Test
    public void aBalanceTooLowLeavesTheRestToAlipayWhichAnswersUnpaid() throws Exception {
        PaymentClassActivity payment = order(0);
        waitForText(payment, "合计金额：￥1800元");
        // The wallet's 200 is taken off the 1800, leaving 1600 for Alipay.
        waitForText(payment, "￥1600.00");
        click(payment, R.id.apc_tv_submit);
        payWithCode(waitForSmsCode(server));
        TestServer.idleUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Alipay answered 6001, so the order stays unpaid and the wallet keeps its 20000.
        assertEquals("0", orderStatus());
        assertEquals("20000", server.store().find("users", "user_id", "1").get("yue").getAsString());
    }

    @Test
    public void alipayPaidByTheTestTakesTheWalletToo() throws Exception {
        PayTask.resultStatus = "9000";
        PaymentClassActivity payment = order(0);
        waitForText(payment, "￥1600.00");
        click(payment, R.id.apc_tv_submit);
        payWithCode(waitForSmsCode(server));
        started(payment, CourseBuySuccessActivity.class);
        // With Alipay answering 9000 the success screen opens. Once the payment row is marked
        // paid, the order is paid and the whole wallet is used up.
        server.store().markPaid(server.store().table("payments").get(0).get("payment_id").getAsString());
        assertEquals("1", orderStatus());
        assertEquals("0", server.store().find("users", "user_id", "1").get("yue").getAsString());
    }

    @Test
    public void aCouponBelowItsMinimumSpendCantBeChosenAndWeChatPaysTheRest() throws Exception {
        LocalWXAPI.payErrCode = 0;
        PaymentClassActivity payment = order(0);
        waitForText(payment, "未选择");
        click(payment, R.id.apc_layout_couponsline);
        CouponsSelectActivity coupons = next(payment, CouponsSelectActivity.class);
        waitForText(coupons, "此订单不可用优惠券");
        // Tapping the 100 yuan coupon, which is below its minimum spend, chooses nothing; the 30
        // yuan coupon is then chosen.
        Screens.row(waitForText(coupons, "￥100")).performClick();
        Screens.row(waitForText(coupons, "￥30")).performClick();
        click(coupons, R.id.acps_tv_submit);
        // Robolectric does not pass one activity's result to another by itself, so the coupon
        // screen's result code and intent are fed to the payment screen here.
        shadowOf(payment).receiveResult(new Intent(payment, CouponsSelectActivity.class),
                shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        waitForText(payment, "抵扣30.0元");

        click(payment, R.id.apc_layout_yueline);
        // Unticking the wallet and picking the view tagged 2 leaves the whole sum to WeChat: 1800
        // - 30 = 1770.
        payment.getWindow().getDecorView().findViewWithTag("2").performClick();
        waitForText(payment, "￥1770.00");
        click(payment, R.id.apc_tv_submit);
        Intent answer = PayTestSupport.answerOfWeChat();
        // The intent the app started is opened as WXPayEntryActivity, which takes in WeChat's
        // answer before the test waits for the success screen.
        Screens.open(WXPayEntryActivity.class, answer);
        started(payment, CourseBuySuccessActivity.class);
        Store store = server.store();
        store.markPaid(store.table("payments").get(0).get("payment_id").getAsString());
        assertEquals("1", orderStatus());
        assertEquals("1", store.find("coupons", "coupon_id", "101").get("status").getAsString());
        assertEquals("0", store.find("coupons", "coupon_id", "102").get("status").getAsString());
    }

    @Test
    public void aWeChatPayThatCouldNotBeSentShowsTheFailureAndLeavesItsScreen() throws Exception {
        // -3 makes WeChat answer that the payment could not be sent.
        LocalWXAPI.payErrCode = -3;
        PaymentClassActivity payment = order(0);
        waitForText(payment, "合计金额：￥1800元");
        click(payment, R.id.apc_layout_yueline);
        payment.getWindow().getDecorView().findViewWithTag("2").performClick();
        click(payment, R.id.apc_tv_submit);
        WXPayEntryActivity result = Screens.open(WXPayEntryActivity.class, PayTestSupport.answerOfWeChat());
        Screens.clickInLatestDialog("确定");
        // Idling the main looper lets the dialog's button take effect before the screen is checked
        // for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
        assertEquals("0", orderStatus());
    }
}
