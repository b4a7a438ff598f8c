/*
 * Reaches the order list through the user center as the seed user and acts on the seeded unpaid
 * ticket order. The tests continue its payment, cancel it, or let it expire before paying. The
 * order's store row is kept in a field. setUp stamps it with the current time, and the tests read
 * its status after the app has acted.
 */
package com.gardano.yzw.pay;

import android.view.View;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.gardano.yzw.ui.fragment.usercenter.MyOrderActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.pay.PayTestSupport.started;
import static com.gardano.yzw.pay.PayTestSupport.waitForText;
import static org.junit.Assert.assertEquals;

/**
 * My orders, from the user center: an unpaid order is paid later or cancelled; an order
 * whose time ran out can no longer be paid (536).
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    private ApiServer server;
    private JsonObject order;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The seed user's ticket order, placed just now.
        order = server.store().find("orders", "order_id", "10001");
        // A fresh addtime keeps the order within its time to pay, so it is listed as unpaid and
        // can still be paid.
        order.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MyOrderActivity myOrders() throws Exception {
        TestServer.logInSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_usercenter);
        UserCenterActivity center = next(main, UserCenterActivity.class);
        click(center, R.id.auc_itb_myorder);
        return next(center, MyOrderActivity.class);
    }

    private static View unpaidRow(MyOrderActivity orders) throws InterruptedException {
        // This is the row holding the 未支付 text, where the continue and cancel buttons are looked
        // up.
        return Screens.row(waitForText(orders, "未支付"));
    }

    @Test
    public void anUnpaidOrderIsPaidLater() throws Exception {
        MyOrderActivity orders = myOrders();
        unpaidRow(orders).findViewById(R.id.btn_continue_pay).performClick();
        PaymentActivity payment = next(orders, PaymentActivity.class);
        waitForText(payment, "购买课次券");
        // The payment screen shows the ticket order, a purchase of 10 tickets.
        waitForText(payment, "10张");
    }

    @Test
    public void anUnpaidOrderIsCancelled() throws Exception {
        MyOrderActivity orders = myOrders();
        unpaidRow(orders).findViewById(R.id.btn_cancel_pay).performClick();
        Screens.clickInLatestDialog("是");
        waitForText(orders, "已取消");
        // Cancelling sets the order's status to 2.
        assertEquals("2", order.get("status").getAsString());
    }

    @Test
    public void anOrderPastItsTimeCantBePaid() throws Exception {
        MyOrderActivity orders = myOrders();
        View row = unpaidRow(orders);
        // The time is moved back only after the row is shown, so the list still offers payment
        // while the payment screen finds the order expired.
        order.addProperty("addtime", "2025-06-01 10:00:00");
        row.findViewById(R.id.btn_continue_pay).performClick();
        PaymentActivity payment = next(orders, PaymentActivity.class);
        TestServer.idleUntil(payment::isFinishing, 10000);
        assertEquals("订单已过期，请重新下单", ShadowToast.getTextOfLatestToast());
        // The payment screen closes with the 536 message, and the order's status becomes 3.
        assertEquals("3", order.get("status").getAsString());
    }
}
