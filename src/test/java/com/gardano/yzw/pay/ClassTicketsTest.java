/*
 * Tests the ticket class order with the seed user's ticket account cut to 10, which is too few for
 * the chosen class, so the app offers to buy tickets. The helper buyTicketsForAClass goes through
 * that offer, the ticket package screen and the payment screen, up to the SMS code dialog. The
 * tests then pay with the right code or a wrong one and check the ticket account, the wallet and
 * the newest order in the store.
 */
package com.gardano.yzw.pay;

import android.widget.GridView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.BuySuccessActivity;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassOrderActivity;
import com.gardano.yzw.ui.activity.usercenter.ClassCouponsBuyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.pay.PayTestSupport.payWithCode;
import static com.gardano.yzw.Screens.row;
import static com.gardano.yzw.pay.PayTestSupport.started;
import static com.gardano.yzw.pay.PayTestSupport.waitForPart;
import static com.gardano.yzw.pay.PayTestSupport.waitForText;
import static org.junit.Assert.assertEquals;

/**
 * Too few class tickets (code 213), buying class tickets and paying them from the wallet with the
 * SMS code, and the wrong SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassTicketsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // 10 tickets are fewer than the class needs, so submitting the order gets the
        // too-few-tickets answer.
        server.store().find("ticket_accounts", "user_id", "1").addProperty("total", "10");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Joining with too few tickets offers to buy them; the ticket order's payment screen. */
    private PaymentActivity buyTicketsForAClass() throws Exception {
        SubmitClassOrderActivity order = PayTestSupport.buy(PayTestSupport.classes("中国舞启蒙", "徐汇校区"),
                "中国舞启蒙周六班", SubmitClassOrderActivity.class);
        waitForPart(order, "2025-03-15");
        GridView starts = (GridView) order.findViewById(R.id.asco_gv_lessonstarttime);
        starts.performItemClick(starts.getChildAt(2), 2, 2);
        click(order, R.id.asco_tv_submitorder);
        // The offer to buy tickets comes from the server's answer, so the wait lasts until a
        // dialog is showing with its 确定 button.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null, 10000);
        Screens.clickInLatestDialog("确定");
        ClassCouponsBuyActivity tickets = started(order, ClassCouponsBuyActivity.class);
        row(waitForText(tickets, "10张课次券")).performClick();
        click(tickets, R.id.accb_btn_submit);
        PaymentActivity payment = started(tickets, PaymentActivity.class);
        waitForPart(payment, "徐汇校区");
        click(payment, R.id.ap_tv_submit);
        // Returns once the SMS code exists and the pay dialog with its code field is shown.
        PayTestSupport.waitForSmsCode(server);
        return payment;
    }

    @Test
    public void tooFewTicketsLeadToBuyingTicketsPaidFromTheWallet() throws Exception {
        PaymentActivity payment = buyTicketsForAClass();
        // The pay dialog names the seed phone in masked form.
        assertEquals("验证码已发送到138xxxx0001手机", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dpe_tv_des)).getText().toString());
        payWithCode(server.store().smsCode(TestServer.SEED_PHONE));
        BuySuccessActivity success = started(payment, BuySuccessActivity.class);
        waitForPart(success, "成功购买10张课次券");
        // The 10 tickets set in setUp become 22 after the purchase, and the wallet drops from
        // 20000 to 5000, so 150 yuan was taken.
        assertEquals("22", server.store().find("ticket_accounts", "user_id", "1").get("total").getAsString());
        assertEquals("5000", server.store().find("users", "user_id", "1").get("yue").getAsString());

        // The success screen's button leads back to the class order screen.
        click(success, R.id.abs_btn_ok);
        next(success, SubmitClassOrderActivity.class);
    }

    @Test
    public void aWrongSmsCodeLeavesTheOrderUnpaid() throws Exception {
        buyTicketsForAClass();
        String code = server.store().smsCode(TestServer.SEED_PHONE);
        // Swapping the first digit always gives a code that differs: 1234 becomes 2234, and a code
        // starting with any other digit gets 1 as its first digit.
        payWithCode((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("0", PayTestSupport.newestOrder(server).get("status").getAsString());
        assertEquals("20000", server.store().find("users", "user_id", "1").get("yue").getAsString());
    }
}
