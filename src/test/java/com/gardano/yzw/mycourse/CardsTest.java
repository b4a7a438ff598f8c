/*
 * Checks the membership-card list, reached through 我的 and the course home, and what a card opens.
 * It waits for card rows by their visible text, then reads branch, validity and remaining uses
 * from views in the same row. Clicking a card starts the branch card page, and the test inspects
 * the intent that was started, not the page itself. No login happens in setUp, because
 * openFromUserCenter saves the second seed user itself.
 */
package com.gardano.yzw.mycourse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.dancesnew.CardBranchDetailActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCourseHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.inRow;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openFromUserCenter;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** My membership cards, where each is valid, and the branch's card page. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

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
    public void myCardsShowTheirBranchAndOpenItsCardPage() throws Exception {
        MyCourseHomeActivity home = openFromUserCenter(R.id.auc_itb_mycourses, MyCourseHomeActivity.class);
        // amch_tv_myrecharge switches the course home to the card list, whose rows load from the
        // server.
        click(home, R.id.amch_tv_myrecharge);
        // The time card names its student; the expired count card its uses left.
        View timeCard = waitForText(home, "乐乐");
        // inRow climbs to the row holding 乐乐, so location and duration are read from that same
        // time card.
        assertEquals("望京校区", ((TextView) inRow(timeCard, R.id.ilmc_tv_location)).getText().toString());
        assertEquals("2026-11-01至2029-12-31", ((TextView) inRow(timeCard, R.id.ilmc_tv_duration)).getText().toString());
        // The text 6 finds the count card, whose label must read 剩余次数; the expired period is still
        // listed after it.
        assertEquals("剩余次数", ((TextView) inRow(waitForText(home, "6"), R.id.ilmc_tv_nameornum)).getText().toString());
        assertNotNull(waitForText(home, "2025-03-01至2025-08-31"));

        // The card's branch page (its timetable comes from card/getcardbybranch).
        inRow(timeCard, R.id.ilmc_layout_main).performClick();
        // getNextStartedActivity only returns the intent and nothing is launched, so just the
        // target class and its extras are checked; branch_id and COURSE_ID both carry 3 here.
        Intent branch = shadowOf(home).getNextStartedActivity();
        assertEquals(CardBranchDetailActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals("3", branch.getStringExtra("branch_id"));
        assertEquals("望京校区", branch.getStringExtra("branch_name"));
        assertEquals("3", branch.getStringExtra("COURSE_ID"));
    }
}
