/*
 * Walks from 我的 into the wallet's class-ticket list and then into one branch's usage log, all as
 * the second seed user that openFromUserCenter saves. Each check finds a row by its visible text
 * with waitForText and reads a sibling view through inRow. Rows come from the server, so every
 * lookup waits for its text first.
 */
package com.gardano.yzw.mycourse;

import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.ClassCouponsUsedListActivity;
import com.gardano.yzw.ui.activity.usercenter.MyWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.inRow;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openFromUserCenter;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** My class tickets per branch in the wallet, and one branch's usage log. */
@RunWith(RobolectricTestRunner.class)
public class ClassTicketsTest {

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
    public void myClassTicketsAndTheirUsageLog() throws Exception {
        MyWalletActivity wallet = openFromUserCenter(R.id.auc_itb_mywallet, MyWalletActivity.class);
        // This tab lists tickets per branch; the 徐汇校区 row is kept for the log click below.
        click(wallet, R.id.amw_tv_myclasscoupons);
        TextView xuhui = waitForText(wallet, "徐汇校区");
        assertEquals("12", ((TextView) inRow(xuhui, R.id.icc_tv_count)).getText().toString());
        assertEquals("有效期至：2029-12-31", ((TextView) inRow(xuhui, R.id.icc_tv_time)).getText().toString());
        // An expired branch shows 已过期 in the time field in place of a 有效期至 date.
        assertEquals("已过期", ((TextView) inRow(waitForText(wallet, "陆家嘴校区"), R.id.icc_tv_time)).getText().toString());

        // The usage-record link of the 徐汇校区 row starts ClassCouponsUsedListActivity, which next
        // then builds.
        inRow(xuhui, R.id.icc_tv_usedrecord).performClick();
        ClassCouponsUsedListActivity log = next(wallet, ClassCouponsUsedListActivity.class);
        // Newest first: the eighth lesson's ticket, down to the purchase of twenty.
        TextView lesson = waitForText(log, "中国舞启蒙周三班 第8节课");
        // A lesson uses one ticket, shown as -1 with type 划课, while the purchase row adds +20.
        assertEquals("-1", ((TextView) inRow(lesson, R.id.iccul_tv_couponnum)).getText().toString());
        assertEquals("划课", ((TextView) inRow(lesson, R.id.iccul_tv_type)).getText().toString());
        TextView bought = waitForText(log, "购买课次券20张");
        assertEquals("+20", ((TextView) inRow(bought, R.id.iccul_tv_couponnum)).getText().toString());
        // 购买 must also appear, as the type shown for the purchase row.
        assertNotNull(waitForText(log, "购买"));
    }
}
