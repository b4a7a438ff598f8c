/*
 * Shares one news item from its detail page twice, each time through the title bar's share button
 * and the target grid in the dialog it opens. Target 0 is checked through the LocalWXAPI log
 * entries. Target 2 is checked through the intent it starts for ShareToTeamActivity and the
 * ShareInfo that intent carries.
 */
package com.gardano.yzw.news;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.groupchat.ShareToTeamActivity;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareNewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static com.gardano.yzw.news.NewsTestSupport.openSection;
import static com.gardano.yzw.news.NewsTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news item shared to a WeChat friend (the WeChat stand-in takes it) and to a class group. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the title bar's right icon, then the grid item at position target, which is also passed
     * as the item's id.
     */
    private static void choose(YZShareNewsDetailActivity detail, int target) {
        detail.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.db_gridView);
        targets.performItemClick(null, target, target);
    }

    @Test
    public void shareANewsItemToWeChatAndToAClassGroup() throws Exception {
        logInSeedUser();
        YZShareHomeActivity home = openSection();
        ((View) waitForText(home, "春季班开始报名").getParent()).performClick();
        YZShareNewsDetailActivity detail = next(home, YZShareNewsDetailActivity.class);

        // Clearing the log first keeps entries from earlier steps from matching the share check.
        ShadowLog.clear();
        choose(detail, 0);
        boolean taken = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalWXAPI")) {
            // Any one LocalWXAPI entry that names the title and scene 0 is enough; the full list
            // becomes the failure message.
            taken |= item.msg.contains("shares \"春季班开始报名\" to scene 0");
        }
        assertTrue(ShadowLog.getLogsForTag("LocalWXAPI").toString(), taken);

        choose(detail, 2);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareToTeamActivity.class.getName(), intent.getComponent().getClassName());
        ShareInfo shared = (ShareInfo) intent.getSerializableExtra("SHARE_MSG");
        assertEquals("春季班开始报名", shared.getTitle());
        // The shared link is the bare article URL, without the from=yizi suffix that the detail
        // page loads.
        assertEquals("http://h5.service.example/news/1.html", shared.getLink());
    }
}
