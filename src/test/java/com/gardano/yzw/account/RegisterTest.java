/*
 * Drives registration from the login screen against a fresh server. setUp opens the register
 * screen, types the phone and requests an SMS code. It waits until the server holds the code and
 * the send button shows a countdown, then fills in the password, the nickname and the agreement.
 * Each test then supplies a code and submits. The cases are the valid code, a long nickname, a
 * wrong code and a nickname equal to the phone, each checked against the app's saved user and the
 * server's users table.
 */
package com.gardano.yzw.account;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.activity.usercenter.RegisterActivity;
import com.gardano.yzw.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Registering from the login screen with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A phone different from the seed user's, so registering it creates a new record.
     */
    private static final String PHONE = "13900000002";

    private ApiServer server;
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.al_tv_user_register);
        register = next(login, RegisterActivity.class);

        type(register, R.id.ar_et_phone, PHONE);
        click(register, R.id.ar_tv_send_vcode);
        // Waits for both the stored code and the send button's label ending in s, the countdown
        // that follows a sent code.
        TestServer.idleUntil(() -> server.store().smsCode(PHONE) != null
                && text(register, R.id.ar_tv_send_vcode).endsWith("s"), 10000);
        type(register, R.id.ar_et_pwd, "abc123");
        // The field with id ar_et_pwd_again takes the nickname here; the tests read it back as the
        // user's name.
        type(register, R.id.ar_et_pwd_again, "小明妈妈");
        // The agreement button is clicked so the submit is not refused for that reason.
        click(register, R.id.ar_rb_agree);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeringWithTheSmsCodeLogsTheNewUserIn() throws Exception {
        type(register, R.id.ar_et_vcode, server.store().smsCode(PHONE));
        click(register, R.id.ar_register_submit);
        TestServer.idleUntil(register::isFinishing, 10000);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明妈妈", YZApplication.getInstance().getLoggedInUser().getName());
        // The saved phone is encrypted, and SignUtil.decrypt gives back the typed number.
        assertEquals(PHONE, SignUtil.decrypt(YZApplication.getInstance().getLoggedInUser().getPhone()));
        // The server's stored password is exactly the one typed.
        assertEquals("abc123", server.store().find("users", "phone", PHONE).get("password").getAsString());
    }

    @Test
    public void aNicknameLongerThanTwelveCharactersIsTakenAsTyped() throws Exception {
        // Replaces setUp's nickname with a 14-character one, longer than twelve, and the saved
        // name is still the whole string.
        type(register, R.id.ar_et_pwd_again, "DancingMom2024");
        type(register, R.id.ar_et_vcode, server.store().smsCode(PHONE));
        click(register, R.id.ar_register_submit);
        TestServer.idleUntil(register::isFinishing, 10000);

        assertEquals("DancingMom2024", YZApplication.getInstance().getLoggedInUser().getName());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        // Picks a code that cannot match: 000000, unless the server's code happens to be 000000,
        // in which case 111111.
        type(register, R.id.ar_et_vcode, "000000".equals(server.store().smsCode(PHONE)) ? "111111" : "000000");
        click(register, R.id.ar_register_submit);
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

        assertFalse(register.isFinishing());
        assertFalse(YZApplication.getInstance().isLoggedIn());
        // No users record exists for the phone after the refusal.
        assertEquals(null, server.store().find("users", "phone", PHONE));
    }

    @Test
    public void theNicknameCannotBeThePhoneBeingRegistered() throws Exception {
        type(register, R.id.ar_et_vcode, server.store().smsCode(PHONE));
        type(register, R.id.ar_et_pwd_again, PHONE);
        // The toast is read with no idling, so this refusal happens on the device before any
        // request.
        click(register, R.id.ar_register_submit);

        assertEquals("昵称不能是手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertEquals(null, server.store().find("users", "phone", PHONE));
    }
}
