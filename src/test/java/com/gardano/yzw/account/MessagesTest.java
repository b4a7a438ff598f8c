/*
 * Checks the logged-in seed user's notice list against a fresh server. The list loads
 * asynchronously and is awaited by its text. Tapping a row opens the detail screen. Long-pressing
 * a row and confirming the dialog deletes that notice from the list and from the server's store.
 * The row helper walks up from a text view to its clickable ancestor, because that ancestor is the
 * view that takes the tap and the long press.
 */
package com.gardano.yzw.account;

import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.MyNoticeAcitivity;
import com.gardano.yzw.ui.activity.usercenter.NoticeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user's messages listed, one opened, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list row that shows the text. */
    private static View row(View text) {
        // The walk relies on some ancestor of the text having a click listener; the first one
        // found is returned.
        View view = text;
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void messagesAreListedOpenedAndDeleted() throws Exception {
        final MyNoticeAcitivity notices = Robolectric.buildActivity(MyNoticeAcitivity.class).setup().get();
        final View list = notices.findViewById(R.id.xrecycler_view);
        // Waits for the list reply to arrive and bind before reading any rows.
        TestServer.idleUntil(() -> findText(list, "上课提醒") != null, 10000);
        // Newest first.
        assertTrue(row(findText(list, "优惠券到账")).getTop() < row(findText(list, "上课提醒")).getTop());

        row(findText(list, "上课提醒")).performClick();
        NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class);
        assertEquals("上课提醒", text(detail, R.id.yzab_tv_title));
        assertEquals("中国舞启蒙周六班本周六9:00上课", text(detail, R.id.ande_tv_content));

        // The long press opens a confirmation dialog, whose button with that label is then
        // clicked.
        row(findText(list, "系统消息")).performLongClick();
        clickInLatestDialog("确定");
        // The wait covers both the success toast and the row's removal, since the list redraws
        // after the reply.
        TestServer.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && findText(list, "系统消息") == null, 10000);
        TextView remaining = findText(list, "上课提醒");
        assertEquals("上课提醒", remaining.getText().toString());
        // Of the seed user's three notices, one was deleted, which leaves 2 in the server's store.
        // The deleted one is notice_id 1, the one the long-pressed row showed.
        assertEquals(2, server.store().findAll("notices", "user_id", "1").size());
        assertNull(server.store().find("notices", "notice_id", "1"));
    }
}
