package com.gardano.yzw.community;

import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 38: the feed tells of new likes and comments on my posts; their list marks them read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        FeedTestSupport.logIn("1", "seed-token-1", "小雨妈妈");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> texts(YZQLineNoticeListActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return FeedTestSupport.texts(root);
    }

    @Test
    public void theFeedCountsNewNoticesAndTheirListShowsThemAndMarksThemRead() throws Exception {
        YZQLineActivity feed = Robolectric.buildActivity(YZQLineActivity.class).setup().get();
        final TextView notice = (TextView) feed.findViewById(R.id.yzqh_tv_new_notice);
        TestServer.idleUntil(() -> notice.getVisibility() == View.VISIBLE, 5000);
        assertEquals("2条新消息", notice.getText().toString());

        notice.performClick();
        final YZQLineNoticeListActivity list = Robolectric.buildActivity(YZQLineNoticeListActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        TestServer.idleUntil(() -> texts(list).contains("真棒，继续加油"), 5000);
        assertTrue(texts(list).contains("乐乐爸爸"));
        assertTrue(texts(list).contains("查看更早的消息"));

        assertEquals("2", server.store().find("users", "user_id", "1").get("community_lastmsg_id").getAsString());
    }
}
