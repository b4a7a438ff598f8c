/*
 * Checks that a share message in a class group chat is shown as a row that opens the shared page.
 * setUp resets the local IM server, starts the ApiServer and logs in to both. The test sends a
 * custom message carrying a ShareAttachment to team_1 before any screen opens, then goes from the
 * group list into TeamMessageActivity, taps the row and checks the Intent it starts.
 */
package com.gardano.yzw.groupchat;

import android.content.Intent;
import android.view.View;

import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.groupchat.attachment.ShareAttachment;
import com.gardano.yzw.model.ShareInfo;
import com.netease.nim.uikit.session.TeamMessageActivity;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A shared page in a class group's chat is shown as a share row that opens the page. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRowTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        LocalImServer.reset();
        server = TestServer.start();
        TestServer.logInSeedUser();
        // The IM login is needed for sendMessage below and for the chat to load the team's
        // messages.
        NIMClient.getService(AuthService.class).login(new LoginInfo("yzw_1", "nim-token-1"));
    }

    @After
    public void tearDown() {
        server.stop();
        LocalImServer.reset();
    }

    @Test
    public void aSharedPageInTheClassGroupChatOpensItsDetail() throws Exception {
        ShareInfo news = new ShareInfo();
        news.setTitle("春季汇演报名开始");
        news.setContent("四月十二日在徐汇校区");
        news.setLink("http://127.0.0.1/news/1");
        // The type is given both to the ShareInfo and to the ShareAttachment built from it.
        news.setType(3);
        // The message is sent before the chat opens, so the chat must show it from stored history.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage("team_1",
                SessionTypeEnum.Team, new ShareAttachment(news, news.getType())), false);

        final ClassChatListActivity chats = Robolectric.buildActivity(ClassChatListActivity.class).setup().get();
        // The group list loads asynchronously, so the group name is polled.
        TestServer.idleUntil(() -> findText(screen(chats, 1920), "中国舞启蒙周六班") != null, 5000);
        View group = findText(chats.getWindow().getDecorView(), "中国舞启蒙周六班");
        android.widget.ListView list = (android.widget.ListView) chats.findViewById(com.gardano.app.R.id.fccl_lv_groups);
        // The class group is at position 0 of the list.
        list.performItemClick(group, 0, 0);

        TeamMessageActivity chat = next(chats, TeamMessageActivity.class);
        // The click is sent to the view two levels above the title text.
        View row = findText(screen(chat, 1920), "春季汇演报名开始");
        ((View) row.getParent().getParent()).performClick();

        Intent toDetail = shadowOf(chat).getNextStartedActivity();
        // The row opens ShareTeamDetailActivity with the ShareInfo passed as a Serializable under
        // SHARE_INFO.
        assertEquals(ShareTeamDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("四月十二日在徐汇校区", ((ShareInfo) toDetail.getSerializableExtra("SHARE_INFO")).getContent());
    }
}
