/*
 * Reaches the user center from the home screen as the logged-in seed user and waits for the
 * notices entry to show an unread count. It then checks the shown name and that the avatar and
 * notices entries open the profile and notice screens. A fresh server is started for each test and
 * stopped after it.
 */
package com.gardano.yzw.account;

import android.view.View;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.MyNoticeAcitivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.gardano.yzw.ui.activity.usercenter.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static org.junit.Assert.assertEquals;

/** The user center, reached from the home screen, shows the profile and the unread count. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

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
    public void theUserCenterShowsTheProfileAndTheUnreadMessages() throws Exception {
        logInSeedUser();
        // The user center is opened from MainActivity's entry, not built directly, so the
        // navigation is covered too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_usercenter);
        final UserCenterActivity center = next(main, UserCenterActivity.class);
        final View notices = center.findViewById(R.id.auc_itb_mynotice);
        // Two of the seed user's three messages are unread.
        TestServer.idleUntil(() -> findText(notices, "2") != null, 10000);
        // The name shown comes from the locally saved seed user.
        assertEquals("小雨妈妈", text(center, R.id.iui_iv_user_name));

        // Each entry click is followed by next on the same center, checking the screen that the
        // click started.
        click(center, R.id.iui_iv_user_logo);
        next(center, UserInfoActivity.class);
        click(center, R.id.auc_itb_mynotice);
        next(center, MyNoticeAcitivity.class);
    }
}
