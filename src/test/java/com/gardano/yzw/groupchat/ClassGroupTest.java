/*
 * Tests the class group screens and the kick-out notice against a local IM server and the
 * ApiServer. LocalImServer is reset in both setUp and tearDown, so logins and messages from one
 * test never reach another. One test opens the group list from MainActivity and waits for group
 * names and the badge; one drives the member search and checks the result it returns; one logs the
 * same account in elsewhere and checks that confirming the notice logs the user out.
 */
package com.gardano.yzw.groupchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My class groups from the home screen, the member search, the kick-out notice. */
@RunWith(RobolectricTestRunner.class)
public class ClassGroupTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        LocalImServer.reset();
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
        LocalImServer.reset();
    }

    @Test
    public void myGroupsAndTheCommunityBadgeAreShownFromTheHomeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_chat).performClick();
        final ClassChatListActivity chats = next(main, ClassChatListActivity.class);

        // Waits for one group name to appear; the other labels are then checked at once.
        TestServer.idleUntil(() -> findText(chats.getWindow().getDecorView(), "小雨的家庭群") != null, 5000);
        assertNotNull(findText(chats.getWindow().getDecorView(), "中国舞启蒙周六班"));
        assertNotNull(findText(chats.getWindow().getDecorView(), "班级群"));
        final TextView badge = (TextView) chats.findViewById(R.id.yzq_msg_count);
        // The badge stays hidden until its count arrives, so visibility is polled before its text
        // is read.
        TestServer.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 5000);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void aMemberIsFoundByPhoneAndChosen() throws Exception {
        // The search is limited to the team whose id is passed as NET_TEAM_ID.
        Intent intent = new Intent().putExtra("NET_TEAM_ID", "team_1");
        final SearchTeamMemberAcyivity search = Robolectric.buildActivity(SearchTeamMemberAcyivity.class, intent)
                .setup().get();
        SearchView searchView = (SearchView) search.findViewById(R.id.search_view);

        // setQuery with submit true runs the search; an unknown phone leads to the no-data text.
        searchView.setQuery("13999999999", true);
        final TextView noData = (TextView) search.findViewById(R.id.no_data);
        TestServer.idleUntil(() -> "该用户不存在，请重新搜索".equals(noData.getText().toString()), 5000);

        searchView.setQuery("13800000002", true);
        final TextView name = (TextView) search.findViewById(R.id.name);
        TestServer.idleUntil(() -> "乐乐爸爸".equals(name.getText().toString()), 5000);
        // The phone label includes its exact prefix and two spaces.
        assertEquals("手机号：  13800000002", ((TextView) search.findViewById(R.id.phone)).getText().toString());

        search.findViewById(R.id.search_item).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The chosen member is returned as a one-entry list of IM accounts under RESULT_DATA.
        assertEquals(Collections.singletonList("yzw_2"),
                shadowOf(search).getResultIntent().getStringArrayListExtra("RESULT_DATA"));
    }

    @Test
    public void beingPutOutByAnotherDeviceShowsTheNoticeAndLogsOut() throws Exception {
        // The IM login comes before MainActivity is built, and the looper is idled so the activity
        // is set up when the other login arrives.
        NIMClient.getService(AuthService.class).login(new LoginInfo("yzw_1", "nim-token-1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Logs the same account in on another device, which puts this client out.
        LocalImServer.loginOnOtherDevice("yzw_1");
        ShadowLooper.idleMainLooper();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNotNull(findText(notice.getWindow().getDecorView(), "您的启星账户在其他的设备上已登录，请退出重新登录"));
        clickInLatestDialog("确定");

        // Confirming the notice clears the logged-in user and resets the token to "0".
        assertNull(YZApplication.getInstance().getLoggedInUser());
        assertEquals("0", YZApplication.getInstance().getToken());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The app returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
