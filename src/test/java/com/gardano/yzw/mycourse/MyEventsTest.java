/*
 * Opens the user center's "my events" list against a fresh test server, checks the status, price
 * and place of one sign-up row, and taps the row to check the voucher page it starts. setUp starts
 * the server before each test and tearDown stops it, so each test reads the same seeded data.
 */
package com.gardano.yzw.mycourse;

import android.content.Intent;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.MyCollectionActivity;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.mycourse.MyCourseTestSupport.inRow;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openFromUserCenter;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "My events": the events I signed up for, and one's voucher page. */
@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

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
    public void myEventsListTheSignUpsAndOpenTheVoucher() throws Exception {
        MyCollectionActivity events = openFromUserCenter(R.id.auc_itb_mycollection, MyCollectionActivity.class);
        // Waiting for the title comes first because the list fills only after the server answers;
        // inRow then finds the status, price and place views inside that title's own row.
        TextView title = waitForText(events, "亲子舞蹈体验日");
        assertEquals("已结束", ((TextView) inRow(title, R.id.status)).getText().toString());
        assertEquals("免费", ((TextView) inRow(title, R.id.price)).getText().toString());
        assertEquals("徐汇校区", ((TextView) inRow(title, R.id.local)).getText().toString());

        inRow(title, R.id.fmhli_layout_item).performClick();
        Intent voucher = shadowOf(events).getNextStartedActivity();
        assertEquals(YZHuoDongDetailActivity.class.getName(), voucher.getComponent().getClassName());
        // The voucher URL carries both the event id and the enrolment id 51, so it points at this
        // user's sign-up and not at the event page in general.
        assertEquals("http://h5.service.example/activity/detail.html?activity_id=1&enroll_id=51",
                voucher.getStringExtra("LOAD_URL"));
    }
}
