/*
 * Checks the wallet's coupon screens against the test server's seed data. The usable list must
 * show the valid coupon's period and the 可使用 status but not the 9折 coupon. The history screen,
 * opened from the list's bottom control, must show 9折 as 已过期 and nothing usable. A server is
 * started before each test and stopped after it.
 */
package com.gardano.yzw.wallet;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.conpons.CouponsHistoryActivity;
import com.gardano.yzw.ui.activity.usercenter.MyWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertNull;

/** My coupons in the wallet, the usable ones and, a click away, the expired and used ones. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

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
    public void theWalletShowsTheUsableCouponsAndTheHistory() throws Exception {
        MyWalletActivity wallet = WalletTest.openWallet().get();
        click(wallet, R.id.amw_tv_mycoupons);
        // The seed user's 50 yuan coupon is usable; the 9折 one ended in 2025.
        waitForText(wallet, "2025-01-01至2030-12-31", view -> true);
        waitForText(wallet, "可使用", view -> true);
        // findText returns null when no view on the screen shows the text, and this is checked
        // only after the waits, once the list has loaded.
        assertNull(findText(screen(wallet), "9折"));

        click(wallet, R.id.fc_bottom);
        // The bottom control starts CouponsHistoryActivity, which next builds from the wallet's
        // started intent.
        CouponsHistoryActivity history = next(wallet, CouponsHistoryActivity.class);
        waitForText(history, "9折", view -> true);
        waitForText(history, "已过期", view -> true);
        // The history lists only expired and used coupons, so no row may read 可使用.
        assertNull(findText(screen(history), "可使用"));
    }
}
