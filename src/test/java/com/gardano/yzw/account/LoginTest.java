/*
 * Drives the login screen against a fresh in-process server for each test. setUp starts the
 * server, clears LocalImServer's account and builds a LoginActivity through setup. Each test types
 * into the phone and password fields, clicks login and, where a request goes out, pumps the main
 * looper with TestServer.idleUntil until the reply has been handled. The success case checks the
 * saved session, the chat account and the push alias and registration. The failure cases check
 * that the screen stays open and no user is saved.
 */
package com.gardano.yzw.account;

import android.content.Context;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.netease.nimlib.sdk.LocalImServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.TestServer.SEED_PASSWORD;
import static com.gardano.yzw.TestServer.SEED_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Logging in with phone and password, and the login's rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ApiServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // LocalImServer is reset through a static call, so its account outlives a single test;
        // clearing it keeps a login from an earlier test from satisfying the account checks here.
        LocalImServer.reset();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggingInSavesTheSessionAndSignsIntoChatAndPush() throws Exception {
        type(login, R.id.al_et_phone, SEED_PHONE);
        type(login, R.id.al_et_pwd, SEED_PASSWORD);
        click(login, R.id.al_btn_login);
        // The wait covers both the screen finishing and the chat account being set, because the
        // assertions below read both.
        TestServer.idleUntil(() -> login.isFinishing() && LocalImServer.account() != null, 10000);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("seed-token-1", YZApplication.getInstance().getToken());
        assertEquals("小雨妈妈", YZApplication.getInstance().getLoggedInUser().getName());
        // The chat account is the seed user's id, 1, with the prefix yzw_.
        assertEquals("yzw_1", LocalImServer.account());
        // The push alias is the bare user id, 1, read from the jpush_standin preferences.
        assertEquals("1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
        assertFalse(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()).isEmpty());
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        type(login, R.id.al_et_phone, SEED_PHONE);
        type(login, R.id.al_et_pwd, "wrong-password");
        click(login, R.id.al_btn_login);
        TestServer.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

        assertFalse(login.isFinishing());
        assertFalse(YZApplication.getInstance().isLoggedIn());
        assertNull(LocalImServer.account());
    }

    @Test
    public void anEmptyPhoneFieldSendsNothing() {
        type(login, R.id.al_et_pwd, SEED_PASSWORD);
        // With the phone field empty, the refusal toast is read right after the click with no
        // idleUntil, so the check happens on the device before any request.
        click(login, R.id.al_btn_login);

        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(YZApplication.getInstance().isLoggedIn());
    }
}
