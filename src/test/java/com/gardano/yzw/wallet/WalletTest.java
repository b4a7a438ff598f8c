/*
 * Checks the wallet's balance tab and its ledger rows against the seed data. openWallet is shared
 * with the coupon and recharge tests. It logs in the seed user, sets up the home screen, moves to
 * the user centre, and builds the wallet from the intent the centre started. It returns the
 * controller so callers can drive the wallet's lifecycle. Each test gets a fresh server in setUp,
 * stopped in tearDown.
 */
package com.gardano.yzw.wallet;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.MyWalletActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.texts;
import static com.gardano.yzw.Screens.waitForText;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, reached from 我的, shows the balance and its ledger, newest first. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The seed user's wallet, opened from the home screen through 我的 and 我的钱包. */
    static ActivityController<MyWalletActivity> openWallet() {
        logInSeedUser();
        // setup() takes the activity through create, start and resume, so its views and clicks are
        // live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_usercenter);
        UserCenterActivity center = next(main, UserCenterActivity.class);
        click(center, R.id.auc_itb_mywallet);
        // Robolectric does not launch started activities, so the wallet is built from the intent
        // the centre started; getNextStartedActivity takes that intent off the shadow's queue.
        return Robolectric.buildActivity(MyWalletActivity.class, shadowOf(center).getNextStartedActivity()).setup();
    }

    @Test
    public void theWalletShowsTheBalanceAndTheLedger() throws Exception {
        MyWalletActivity wallet = openWallet().get();
        click(wallet, R.id.amw_tv_myyue);
        // The seed user has 200 yuan (20000 fen); the payment of order 3 is the newest row.
        waitForText(wallet, " ￥200", view -> true);
        List<String> texts = texts(screen(wallet));
        // indexOf gives -1 if the row is missing, and then subList(-1, 7) throws rather than
        // comparing.
        int payment = texts.indexOf("支付订单3");
        // Each ledger row is four texts: title, time, change and balance after it. The newest row,
        // order 3's payment, took the balance from 300 to 200 (300 − 100), and the +300 recharge
        // row comes after it.
        assertEquals(Arrays.asList("支付订单3", "2025-04-02 15:30:00", "-100", "余额：200",
                "充值", "2025-03-01 10:00:00", "+300", "余额：300"), texts.subList(payment, payment + 8));
    }
}
