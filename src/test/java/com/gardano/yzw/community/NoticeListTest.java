/*
 * Checks the feed's new-notice counter and the notice list it opens, against a server started and
 * logged into for each test. The feed shows a count of two new notices; tapping the counter opens
 * the list. The list shows a comment's text, its author and an entry for older messages.
 * Afterwards the server has recorded the last notice id the user has read.
 */
package com.gardano.yzw.community;

import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.yzqnew.YZQLineActivity;
import com.gardano.yzw.yzqnew.YZQLineNoticeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed tells of new likes and comments on my posts; their list marks them read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the texts under the activity's screen laid out by screen; it is called on each
     * poll, so newly loaded rows are included.
     */
    private static List<String> texts(YZQLineNoticeListActivity activity) {
        return Screens.texts(screen(activity, 4000));
    }

    @Test
    public void theFeedCountsNewNoticesAndTheirListShowsThemAndMarksThemRead() throws Exception {
        YZQLineActivity feed = Robolectric.buildActivity(YZQLineActivity.class).setup().get();
        // waitForView waits for the counter to exist before its text is read.
        TextView notice = (TextView) Screens.waitForView(feed, R.id.yzqh_tv_new_notice);
        assertEquals("2条新消息", notice.getText().toString());

        notice.performClick();
        final YZQLineNoticeListActivity list = next(feed, YZQLineNoticeListActivity.class);
        TestServer.idleUntil(() -> texts(list).contains("真棒，继续加油"), 5000);
        assertTrue(texts(list).contains("乐乐爸爸"));
        assertTrue(texts(list).contains("查看更早的消息"));

        // Loading the list moves the user's community_lastmsg_id to "2", the newest notice, which
        // is how the notices count as read.
        assertEquals("2", server.store().find("users", "user_id", "1").get("community_lastmsg_id").getAsString());
    }
}
