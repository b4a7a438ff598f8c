/*
 * Covers three password paths against a fresh server for each test. The first resets a forgotten
 * password through the SMS code the server stores. The second is a change made from the profile by
 * the logged-in seed user. The third is a change sent with a token the server rejects. Server-side
 * results are read straight from server.store(), and each asynchronous step is awaited with
 * TestServer.idleUntil before the next screen is driven.
 */
package com.gardano.yzw.account;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.activity.usercenter.PassFindActivity;
import com.gardano.yzw.ui.activity.usercenter.PassResetActivity;
import com.gardano.yzw.ui.activity.usercenter.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.TestServer.SEED_PASSWORD;
import static com.gardano.yzw.TestServer.SEED_PHONE;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password reset by SMS code, a password changed; a rejected token. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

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
     * Reads the seed user's stored password by phone, as a plain string, for direct comparison
     * with what was typed.
     */
    private String seedPassword() {
        return server.store().find("users", "phone", SEED_PHONE).get("password").getAsString();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.al_et_phone, SEED_PHONE);
        // The phone is typed before tapping the forgot-password link, and the next screen is
        // expected to arrive with it already filled in.
        click(login, R.id.al_tv_forget_pass);
        final PassFindActivity find = next(login, PassFindActivity.class);
        assertEquals(SEED_PHONE, text(find, R.id.apf_et_phone));

        click(find, R.id.apf_tv_send_vcode);
        // The code is taken from the server's store instead of an SMS, once the send request has
        // reached it.
        TestServer.idleUntil(() -> server.store().smsCode(SEED_PHONE) != null, 10000);
        type(find, R.id.apf_et_vcode, server.store().smsCode(SEED_PHONE));
        type(find, R.id.apf_et_pwd, "newpass1");
        type(find, R.id.apf_et_pwd_again, "newpass1");
        click(find, R.id.apf_submit);
        TestServer.idleUntil(find::isFinishing, 10000);

        // A second login screen comes up with the phone already filled in, which shows the phone
        // was remembered after the reset.
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SEED_PHONE, text(again, R.id.al_et_phone));
        type(again, R.id.al_et_pwd, "newpass1");
        click(again, R.id.al_btn_login);
        TestServer.idleUntil(again::isFinishing, 10000);
        // The token is still the seed one, so the new password logged into the same account.
        assertEquals("seed-token-1", YZApplication.getInstance().getToken());
    }

    @Test
    public void theLoggedInUserChangesThePasswordFromTheProfile() throws Exception {
        // Saves the session locally; no login request is made.
        logInSeedUser();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.aui_layout_pwdreset);
        final PassResetActivity reset = next(info, PassResetActivity.class);
        type(reset, R.id.ap_et_old_pass, SEED_PASSWORD);
        type(reset, R.id.ap_et_new_pass, "654321");
        type(reset, R.id.ap_et_pass_again, "654321");
        // The save action is the title bar's right-hand text.
        click(reset, R.id.yzab_rl_right_text);
        TestServer.idleUntil(reset::isFinishing, 10000);

        // The stored password now equals the new one exactly as typed.
        assertEquals("654321", seedPassword());
        assertEquals("1", YZApplication.getInstance().getLoggedInUser().getUser_id());
    }

    @Test
    public void aTokenTheServerRejectsLogsOutAndOffersTheLogin() throws Exception {
        // A user saved with a token the server does not know makes the next signed request fail.
        UserBean user = new UserBean();
        user.setUser_id("1");
        user.setToken("expired-token");
        YZApplication.getInstance().saveUser(user);
        final PassResetActivity reset = Robolectric.buildActivity(PassResetActivity.class).setup().get();
        type(reset, R.id.ap_et_old_pass, SEED_PASSWORD);
        type(reset, R.id.ap_et_new_pass, "654321");
        type(reset, R.id.ap_et_pass_again, "654321");
        click(reset, R.id.yzab_rl_right_text);
        // A rejected token shows a dialog, not a toast, so the wait is on the latest alert dialog.
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);

        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("账号已失效，请重新登录", message.getText().toString());
        assertFalse(YZApplication.getInstance().isLoggedIn());
        // The unchanged stored password shows that the change request was refused.
        assertEquals(SEED_PASSWORD, seedPassword());
        // Confirming the dialog must start the login screen, which the wait and next() check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> shadowOf(reset).peekNextStartedActivity() != null, 10000);
        next(reset, LoginActivity.class);
    }
}
