/*
 * Checks that sharing a post to a class group sends it as a chat message. ShareToTeamActivity
 * receives a ShareInfo under SHARE_MSG, lists the user's groups, and after a group is tapped shows
 * a confirmation with the post's content. Once confirmed, the message is read back from the local
 * IM server's store for team_1, and its sender, content and type are compared with what was
 * shared.
 */
package com.gardano.yzw.groupchat;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.groupchat.attachment.ShareAttachment;
import com.gardano.yzw.model.ShareInfo;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A shared post goes to a class group as a message of its chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareToTeamTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        LocalImServer.reset();
        server = TestServer.start();
        TestServer.logInSeedUser();
        NIMClient.getService(AuthService.class).login(new LoginInfo("yzw_1", "nim-token-1"));
    }

    @After
    public void tearDown() {
        server.stop();
        LocalImServer.reset();
    }

    @Test
    public void aPostSharedToTheClassGroupArrivesInItsChat() throws Exception {
        ShareInfo post = new ShareInfo();
        post.setTitle("乐乐爸爸");
        post.setContent("乐乐第一次上台表演街舞，超开心！");
        post.setLink("http://127.0.0.1/community/1");
        // Type 10 must reach the sent attachment unchanged.
        post.setType(10);
        final ShareToTeamActivity share = Robolectric.buildActivity(ShareToTeamActivity.class,
                new Intent().putExtra("SHARE_MSG", post)).setup().get();

        TestServer.idleUntil(() -> findText(screen(share, 1920), "中国舞启蒙周六班") != null, 5000);
        // The tap goes to the name's parent, the group's row.
        View classGroup = findText(share.getWindow().getDecorView(), "中国舞启蒙周六班");
        ((View) classGroup.getParent()).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation repeats the post's content before anything is sent.
        assertNotNull(findText(confirm.getWindow().getDecorView(), "乐乐第一次上台表演街舞，超开心！"));
        clickInLatestDialog("确定");
        // Idling the main looper lets the send and its callback finish before the messages are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<IMMessage> messages = LocalImServer.messagesOf("team_1");
        // Exactly one message reached team_1, so the share was sent once.
        assertEquals(1, messages.size());
        assertEquals("yzw_1", messages.get(0).getFromAccount());
        ShareAttachment sent = (ShareAttachment) messages.get(0).getAttachment();
        assertEquals("乐乐第一次上台表演街舞，超开心！", sent.shareInfo.getContent());
        assertEquals(10, sent.getType());
        // A success dialog follows the send.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享成功"));
    }
}
