/*
 * Reads the news side of the 资讯活动 section without logging in. The list groups articles under a
 * date header, an item opens a detail page whose WebView loads the article's URL, and an emptied
 * news table leads to the empty-list notice. Visibility checks go through NewsTestSupport, so only
 * views on the pager's shown page count.
 */
package com.gardano.yzw.news;

import android.view.View;
import android.webkit.WebView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareNewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.news.NewsTestSupport.findText;
import static com.gardano.yzw.news.NewsTestSupport.openSection;
import static com.gardano.yzw.news.NewsTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The news of the "资讯活动" section, grouped by day, and one news item's page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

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
    public void readTheNewsListAndANewsItem() throws Exception {
        YZShareHomeActivity home = openSection();

        // The newest day first: its first article big, the other one as a line.
        waitForText(home, "考级曲目公布");
        View root = screen(home);
        assertNotNull(findText(root, "2025-02-18"));
        assertNotNull(findText(root, "少儿舞蹈考级通知"));

        ((View) findText(root, "少儿舞蹈考级通知").getParent()).performClick();
        // Tapping the row around 少儿舞蹈考级通知 starts the detail screen, which is titled 资讯播报.
        YZShareNewsDetailActivity detail = next(home, YZShareNewsDetailActivity.class);
        assertEquals("资讯播报", ((android.widget.TextView) detail.findViewById(R.id.yzab_tv_title)).getText().toString());
        WebView page = detail.findViewById(R.id.and_webview);
        // The loaded URL is the article's page with &from=yizi appended after the ?, and it is
        // matched exactly.
        assertEquals("http://h5.service.example/news/2.html?&from=yizi", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anEmptyFirstPageSaysThereIsNoNews() throws Exception {
        // Emptying the news table before the section opens makes the first page come back empty.
        server.store().table("news").clear();
        YZShareHomeActivity home = openSection();

        waitForText(home, "没有资讯");
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Once the list is empty, no date header is drawn.
        assertNull(findText(screen(home), "2025-02-18"));
    }
}
